/*
 * Wizard page that builds one face template, either from a live camera or from an image file, and
 * hands it to the shared wizard data. Background SwingWorkers do the capture and extraction, while
 * the page's Swing listeners drive them. The source radio buttons and the device combo start or
 * stop a DeviceWorker. The action button either sets a flag that the running DeviceWorker picks up
 * to begin multi-frame extraction, or launches an ExtractionWorker for a chosen file. Both workers
 * report progress as SwingWorker property changes that this page shows on its progress bar, and
 * both leave their result in newRecord, which updateSettings copies into the wizard's face list
 * only when it is enrolled.
 */
package com.pelnenor.samples.faces;

import com.pelnenor.biometrics.NLEDetectionDetails;
import com.pelnenor.biometrics.NLEExtractionStatus;
import com.pelnenor.biometrics.NLEFace;
import com.pelnenor.biometrics.NLETemplateSize;
import com.pelnenor.biometrics.NLExtractor;
import com.pelnenor.biometrics.NLTemplate;
import com.pelnenor.devices.NCamera;
import com.pelnenor.devices.NDevice;
import com.pelnenor.devices.NDeviceManager;
import com.pelnenor.devices.event.NDeviceEvent;
import com.pelnenor.devices.event.NDevicesChangeListener;
import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImages;
import com.pelnenor.images.NPixelFormat;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.samples.ActionCommands;
import com.pelnenor.samples.Devices;
import com.pelnenor.samples.swing.ImageFileFilter;
import com.pelnenor.samples.util.MessageUtils;
import com.pelnenor.samples.wizard.NWizardPage;
import com.pelnenor.samples.wizard.WizardData;
import com.pelnenor.samples.wizard.WizardScenario;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;
import org.jdesktop.swingworker.SwingWorker;

public final class FacesPage extends NWizardPage implements ActionListener, NDevicesChangeListener, PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	/*
	 * GUI variables
	 */
	private JPanel settingsPanel;
	private JPanel sourcePanel;
	private JPanel optionsPanel;
	private JPanel centerPanel;
	private JPanel messagePanel;
	private JPanel southPanel;

	private JScrollPane scrollPane;

	private JLabel formatLabel;
	private JLabel statusLabel;
	private JLabel templateCreationInfoLabel;

	private JRadioButton fileRadioButton;
	private JRadioButton cameraRadioButton;

	private JComboBox devicesComboBox;
	private JComboBox formatsComboBox;

	private ButtonGroup sourceButtons;

	private JButton actionButton;

	private JProgressBar progressBar;
	/**
	 * Serves as a built-once marker: initGUI constructs the components only while this is null and
	 * sets it to the page at the end.
	 */
	private FacesPage instance = null;

	private Image defaultIcon;

	/*
	 * Other variables
	 */
	private Face face;
	/**
	 * Result of the latest capture or file extraction; written by the workers and read by
	 * updateSettings, openFile and the live status text.
	 */
	private FaceRecord newRecord;
	private NLExtractor extractor = null;
	private DeviceWorker deviceWorker;
	private ExtractionWorker extractionWorker;
	/**
	 * Set on the event thread by the Capture button and read and cleared by the DeviceWorker loop,
	 * which starts multi-frame extraction while it is true.
	 */
	private boolean createFaceRecord = false;
	/**
	 * Raised while updateDeviceList refills the device combo, so the combo's item listener does
	 * not start or stop capture for those programmatic changes.
	 */
	private boolean isUpdating = false;
	/**
	 * Format chosen in the combo, waiting for the capture thread to apply it; it is handed over
	 * under the page's monitor so that each choice is applied once.
	 */
	private NVideoFormat pendingFormat = null;
	private NCamera camera = null;
	/**
	 * Saves last selected camera's display name.
	 */
	private static String lastSelectedCamera = null;
	/**
	 * Cloned camera frames kept during one live extraction so that the frame at the extractor's
	 * base index can become the record image; each entry owns its native image.
	 */
	private List<ImageData> capturedImages = new ArrayList<ImageData>();

	public FacesPage() {
		this("Add face", "Add face to template");
	}

	public FacesPage(String title, String description) {
		super(title, description);
	}

	/*
	 * Methods
	 */
	private synchronized void startCapturing() {
		if ((deviceWorker != null) && deviceWorker.getState().equals(SwingWorker.StateValue.STARTED)) {
			return;
		}

		// start capturing
		if (cameraRadioButton.isSelected()) {
			deviceWorker = new DeviceWorker(camera);
			deviceWorker.addPropertyChangeListener(this);
			deviceWorker.execute();
		}
	}

	/**
	 * Cancels both workers and resets the action button to match the selected source; it is also
	 * the common exit that re-enables the controls after a file extraction finishes.
	 */
	private synchronized void stopCapturing() {
		if (deviceWorker != null) {
			deviceWorker.cancel(true);
			deviceWorker = null;
		}
		if (extractionWorker != null) {
			extractionWorker.cancel(true);
			extractionWorker = null;
		}

		// update view
		enableControls(true);

		ActionCommands command = fileRadioButton.isSelected() ? ActionCommands.OPEN : ActionCommands.CAPTURE;
		actionButton.setActionCommand(command.getValue());
		actionButton.setText(command.getValue());
	}

	/**
	 * Replacing an enrolled record needs confirmation, because clearRecord discards both the new
	 * record and the preview's data before a new file is read. The controls stay disabled until
	 * ExtractionWorker.done calls stopCapturing.
	 */
	private void openFile() {
		if ((newRecord != null) && newRecord.isEnrolled()) {
			boolean ok = MessageUtils.showQuestion(this, "Information", "The enrolled face record will be deleted. Are you sure you want to continue?");
			if (!ok) {
				return;
			}
			clearRecord();
		}

		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(new File(FacesSettings.getInstance().getLastOpenedPath()));
		fc.setFileFilter(new ImageFileFilter(NImages.getOpenFileFilter()));
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// The chosen directory is saved right away, so the next chooser opens there even if
			// extraction fails.
			FacesSettings.getInstance().setLastOpenedPath(fc.getCurrentDirectory().getAbsolutePath());
			FacesSettings.getInstance().save();

			extractionWorker = new ExtractionWorker(fc.getSelectedFile().getAbsolutePath());
			extractionWorker.addPropertyChangeListener(this);
			enableControls(false);
			extractionWorker.execute();
		}
	}

	/**
	 * Clears the preview record's content but keeps the object, since the Face component and later
	 * workers keep writing into it.
	 */
	private void clearRecord() {
		if (newRecord != null) {
			newRecord.clear();
			newRecord = null;
		}
		if (face != null) {
			if (face.getRecord() != null)
				face.getRecord().clear();
		}
	}

	private void clearCapturedImages() {
		for (ImageData img : capturedImages) {
			img.dispose();
		}
		capturedImages.clear();
	}

	/**
	 * Enrollment and other scenarios read different template sizes from the settings; if reading
	 * the setting or applying it throws, the extractor falls back to the large size.
	 */
	private void updateExtractorTemplateSize() {
		if (WizardData.getInstance().getScenario().equals(WizardScenario.ENROLLMENT)) {
			try {
				extractor.setTemplateSize(FacesSettings.getInstance().getEnrollmentTemplateSize());
			} catch (Exception e) {
				extractor.setTemplateSize(NLETemplateSize.LARGE);
			}
		} else {
			try {
				extractor.setTemplateSize(FacesSettings.getInstance().getIdentificationTemplateSize());
			} catch (Exception e) {
				extractor.setTemplateSize(NLETemplateSize.LARGE);
			}
		}
	}

	/**
	 * The device and format combos are touched only when Camera is selected, so with Files
	 * selected they keep whatever state updateOptions gave them. Wizard navigation follows the
	 * same flag, so the user cannot leave mid-extraction.
	 */
	private void enableControls(boolean enabled) {
		actionButton.setEnabled(enabled);
		cameraRadioButton.setEnabled(enabled);
		fileRadioButton.setEnabled(enabled);
		if (cameraRadioButton.isSelected()) {
			devicesComboBox.setEnabled(enabled);
			formatsComboBox.setEnabled(enabled);
		}
		setNextEnabled(enabled);
		setPrevEnabled(enabled);
	}

	@SuppressWarnings("unchecked")
	private void updateDeviceList() {
		isUpdating = true;
		NDeviceManager.DeviceCollection devices = Devices.getInstance().getCameras().getDevices();
		DefaultComboBoxModel model = (DefaultComboBoxModel) devicesComboBox.getModel();
		String selectedName = lastSelectedCamera;
		model.removeAllElements();
		NDevice selectedDevice = null;

		if (devices.size() == 0) {
			fileRadioButton.setSelected(true);
		} else {
			for (NDevice device : devices) {
				model.addElement(device);
				if (device.getDisplayName().equals(selectedName)) {
					selectedDevice = device;
				}
			}
			if (selectedDevice != null) {
				devicesComboBox.setSelectedItem(selectedDevice);
			} else {
				if (devicesComboBox.getItemCount() > 0) {
					devicesComboBox.setSelectedIndex(0);
				}
			}
		}
		isUpdating = false;
	}

	@SuppressWarnings("unchecked")
	private void updateFormatList() {
		pendingFormat = null;
		DefaultComboBoxModel model = (DefaultComboBoxModel) formatsComboBox.getModel();
		model.removeAllElements();

		if (camera != null) {
			for (NMediaFormat format : camera.getFormats()) {
				model.addElement(format);
			}
			NMediaFormat currentFormat = camera.getCurrentFormat();
			if (currentFormat != null) {
				if (model.getIndexOf(currentFormat) == -1) {
					model.addElement(currentFormat);
				}
				model.setSelectedItem(currentFormat);
			}
		}
		formatsComboBox.setEnabled(formatsComboBox.getItemCount() > 0);
	}

	/**
	 * Brings capture in line with the selected source. Camera with at least one device starts
	 * capture and shows Capture. Camera with no devices falls back to Files and shows Open. Files
	 * stops capture.
	 */
	private void updateOptions() {
		ActionCommands actionCommand = null;

		if (cameraRadioButton.isSelected()) {
			if (Devices.getInstance().getCameras().getDevices().size() > 0) {
				// start capturing
				startCapturing();
				devicesComboBox.setEnabled(true);
				actionCommand = ActionCommands.CAPTURE;
			} else {
				// select Files if no cameras
				sourceButtons.setSelected(fileRadioButton.getModel(), true);
				devicesComboBox.setEnabled(false);
				actionCommand = ActionCommands.OPEN;
			}
		} else {
			// stop capturing
			stopCapturing();
			devicesComboBox.setEnabled(false);
			actionCommand = ActionCommands.OPEN;
		}

		actionButton.setActionCommand(actionCommand.getValue());
		actionButton.setText(actionCommand.getValue());
	}

	private void resetLabel(JLabel label) {
		label.setText("");
	}

	/**
	 * Builds the component tree once, on the first rendering; later calls only reload the default
	 * icon. The device listener registered here is removed in dispose.
	 */
	private void initGUI() {
		defaultIcon = new ImageIcon(getClass().getClassLoader().getResource("Face.png")).getImage();
		if (instance == null) {
			setPreferredSize(new Dimension(650, 600));
			setLayout(new BorderLayout());
			{
				settingsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				add(settingsPanel, BorderLayout.NORTH);
				settingsPanel.setOpaque(false);
				{
					sourcePanel = new JPanel();
					settingsPanel.add(sourcePanel);
					sourcePanel.setPreferredSize(new Dimension(300, 76));
					sourcePanel.setOpaque(false);
					sourcePanel.setBorder(BorderFactory.createTitledBorder("Source"));
					sourcePanel.setLayout(null);
					{
						sourcePanel.setLayout(null);
						{
							sourceButtons = new ButtonGroup();
							{
								cameraRadioButton = new JRadioButton("Camera", true);
								sourcePanel.add(cameraRadioButton);
								sourceButtons.add(cameraRadioButton);
								cameraRadioButton.setOpaque(false);
								cameraRadioButton.setBounds(6, 20, 82, 23);
								cameraRadioButton.addActionListener(this);
							}
							{
								devicesComboBox = new JComboBox(new DefaultComboBoxModel());
								sourcePanel.add(devicesComboBox);
								devicesComboBox.setBounds(87, 20, 202, 23);
								devicesComboBox.addItemListener(new ItemListener() {
									// Deselecting the old camera stops its worker and selecting a
									// new one starts a worker. The camera field is assigned after
									// that, so the new worker may still see the old camera until
									// the next selection event.
									public void itemStateChanged(ItemEvent e) {
										// release old device
										if (!isUpdating) {
											if (e.getStateChange() == ItemEvent.DESELECTED) {
												stopCapturing();
											} else {
												startCapturing();
											}
										}
										if (devicesComboBox.getItemCount() == 0) {
											camera = null;
											lastSelectedCamera = "";
											return;
										}
										// set new device
										camera = (NCamera) devicesComboBox.getSelectedItem();
										// The display name, not the device object, is remembered,
										// so the static field can reselect the same camera after
										// the list is rebuilt or the page is recreated.
										lastSelectedCamera = camera != null ? camera.getDisplayName() : "";
										updateFormatList();
									}
								});
							}
							{
								fileRadioButton = new JRadioButton("Files");
								sourcePanel.add(fileRadioButton);
								sourceButtons.add(fileRadioButton);
								fileRadioButton.setOpaque(false);
								fileRadioButton.setBounds(6, 48, 194, 23);
								fileRadioButton.addActionListener(this);
							}
						}
					}
				}
				{
					optionsPanel = new JPanel();
					settingsPanel.add(optionsPanel);
					optionsPanel.setPreferredSize(new Dimension(200, 77));
					optionsPanel.setOpaque(false);
					optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));
					optionsPanel.setLayout(null);
					{
						formatLabel = new JLabel();
						optionsPanel.add(formatLabel);
						formatLabel.setText("Format:");
						formatLabel.setBounds(11, 29, 71, 14);
					}
					{
						formatsComboBox = new JComboBox(new DefaultComboBoxModel());
						optionsPanel.add(formatsComboBox);
						formatsComboBox.setMaximumSize(new Dimension(100, 22));
						formatsComboBox.setBounds(60, 25, 132, 22);
						formatsComboBox.addItemListener(new ItemListener() {
							public void itemStateChanged(ItemEvent e) {
								synchronized (FacesPage.this) {
									// Only records the choice; the DeviceWorker applies it on its
									// own thread before reading the next frame.
									pendingFormat = (NVideoFormat) formatsComboBox.getSelectedItem();
								}
							}
						});
					}
				}
				{
					actionButton = new JButton();
					settingsPanel.add(actionButton);
					actionButton.setPreferredSize(new Dimension(73, 23));
					actionButton.setText(ActionCommands.CAPTURE.getValue());
					actionButton.setActionCommand(ActionCommands.CAPTURE.getValue());
					actionButton.addActionListener(this);
				}
			}
			{
				centerPanel = new JPanel(new BorderLayout());
				add(centerPanel, BorderLayout.CENTER);
				centerPanel.setOpaque(false);
				{
					scrollPane = new JScrollPane();
					centerPanel.add(scrollPane);
					{
						face = new Face();
						face.setPreferredSize(new Dimension(200, 200));
						face.setImage(defaultIcon);
						scrollPane.setViewportView(face);
					}
				}
			}
			{
				southPanel = new JPanel(new BorderLayout());
				add(southPanel, BorderLayout.SOUTH);
				southPanel.setPreferredSize(new Dimension(100, 20));
				{
					messagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
					messagePanel.setOpaque(false);
					southPanel.add(messagePanel, BorderLayout.WEST);
					{
						statusLabel = new JLabel("0 face(s) detected");
						messagePanel.add(statusLabel);
					}
				}
				{
					JPanel progressBarPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
					progressBarPanel.setOpaque(false);
					southPanel.add(progressBarPanel, BorderLayout.EAST);
					templateCreationInfoLabel = new JLabel("");
					templateCreationInfoLabel.setForeground(Color.red);
					progressBarPanel.add(templateCreationInfoLabel);
					progressBar = new JProgressBar();
					progressBarPanel.add(progressBar);
					progressBar.setVisible(false);
					progressBar.setMinimum(0);
				}
			}

			// The device list is read while holding the collection's monitor, so it is not changed
			// mid-iteration during the first fill.
			synchronized (Devices.getInstance().getCameras().getDevices()) {
				updateDeviceList();
			}
			Devices.getInstance().getCameras().addDevicesChangeListener(this);
			extractor = FaceTools.getInstance().getExtractor();

			instance = this;
		}
	}

	/*
	 * NWizardPage/WizardPage methods
	 */

	@Override
	public void rendering(List<WizardPage> path, final WizardSettings synchronizedProperties) {
		// Runs each time the page is shown: the GUI is built only the first time, any previous
		// result is dropped, and the preview is reset to the default icon when the wizard holds no
		// faces yet.
		initGUI();
		resetLabel(templateCreationInfoLabel);

		newRecord = null;
		if (WizardData.getInstance().getFaces().size() == 0) {
			face.getRecord().clear();
			face.getRecord().setImage(defaultIcon);
		}

		updateOptions();
		super.rendering(path, synchronizedProperties);
	}

	@Override
	public void updateSettings(final WizardSettings synchronizedProperties) {
		// Only an enrolled record replaces the wizard's faces; otherwise the existing list is left
		// as it was.
		if ((newRecord != null) && newRecord.isEnrolled()) {
			WizardData.getInstance().getFaces().clear();
			WizardData.getInstance().getFaces().add(newRecord);
		}
		super.updateSettings(synchronizedProperties);
	}

	@Override
	public boolean validatePage() {
		// Stopping capture here releases the camera worker before the wizard leaves the page.
		stopCapturing();
		return super.validatePage();
	}

	/**
	 * Stops workers, clears records and unregisters from device events; after this the page no
	 * longer tracks camera changes.
	 */
	public void dispose() {
		stopCapturing();
		clearRecord();
		Devices.getInstance().getCameras().removeDevicesChangeListener(this);
	}

	/*
	 * ActionListener implementer
	 */

	public void actionPerformed(ActionEvent e) {
		resetLabel(templateCreationInfoLabel);

		if (e.getSource() == actionButton) { // Open or Capture button
			// Capture does not grab a frame itself: it raises createFaceRecord for the running
			// DeviceWorker and disables the controls until that worker ends the extraction and
			// re-enables them.
			if (ActionCommands.CAPTURE.getValue().equals(actionButton.getActionCommand())) {
				createFaceRecord = true;
				enableControls(false);
			} else {
				openFile();
			}
		} else if ((e.getSource() == fileRadioButton) || (e.getSource() == cameraRadioButton)) {
			updateOptions();
		}
	}

	/*
	 * NDevicesChangeListener implementers
	 */

	@SuppressWarnings("unchecked")
	public void deviceAdded(NDeviceEvent event) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) devicesComboBox.getModel();
		model.addElement(event.getDevice());
	}

	@SuppressWarnings("unchecked")
	public void deviceRemoved(NDeviceEvent event) {
		// Removing the camera in use stops its capture, and removing the last camera switches the
		// page to file input.
		DefaultComboBoxModel model = (DefaultComboBoxModel) devicesComboBox.getModel();
		// remove device
		model.removeElement(event.getDevice());

		// handle capture if active
		if (event.getDevice().equals(camera)) {
			stopCapturing();
		}

		// update view
		if (model.getSize() == 0) {
			fileRadioButton.setSelected(true);
			updateOptions();
		}
	}

	public void devicesRefreshed(EventObject event) {
		updateDeviceList();
	}

	public void changed(EventObject event) {
		enableControls(true);
	}

	/**
	 * Controls stay disabled between changing and changed, so nothing is started while the device
	 * set is in flux.
	 */
	public void changing(EventObject event) {
		enableControls(false);
	}

	/*
	 * PropertyChangeListener implementer
	 */

	public void propertyChange(PropertyChangeEvent evt) {
		// Hides the bar at both ends of its range. With an extraction worker (0 to 100),
		// setProgress(1) shows it and setProgress(100) hides it; with live capture and a frame
		// count of 10, values 1 to 9 show it and 0 hides it.
		if ("progress".equals(evt.getPropertyName())) {
			int value = (Integer) evt.getNewValue();
			progressBar.setVisible(!((progressBar.getMinimum() == value) || (progressBar.getMaximum() == value)));
			progressBar.setValue(value);
		}
	}

	/**
	 * Carries one frame's image, detection details and status from a worker to the event thread.
	 */
	private final class WorkerRecord {

		private Image image;
		private NLEDetectionDetails[] detectionDetails;
		private NLEExtractionStatus status;
		private NLTemplate template;

		/**
		 * Wraps a single extraction result as a one-element details array. A null result leaves
		 * the details and template null and the status NONE.
		 */
		WorkerRecord(Image image, NLExtractor.ExtractResult result) {
			this.image = image;
			if (result != null) {
				this.detectionDetails = new NLEDetectionDetails[] { result.getDetectionDetails() };
				this.status = result.getStatus();
				this.template = result.getTemplate();
			} else {
				this.status = NLEExtractionStatus.NONE;
			}
		}

		/**
		 * Used for plain detection frames, which have many details and no template.
		 */
		WorkerRecord(Image image, NLEDetectionDetails[] detectionDetails, NLEExtractionStatus status) {
			this.image = image;
			this.detectionDetails = detectionDetails;
			this.status = status;
		}

		final Image getImage() {
			return this.image;
		}

		final NLEDetectionDetails[] getDetectionDetails() {
			return this.detectionDetails;
		}

		final NLEExtractionStatus getStatus() {
			return this.status;
		}

		final NLTemplate getTemplate() {
			return this.template;
		}
	}

	/**
	 * Loops over camera frames until cancelled, publishing each frame with detection data, and
	 * runs a multi-frame extraction while createFaceRecord is set.
	 */
	private final class DeviceWorker extends SwingWorker<String, WorkerRecord> {

		private NCamera camera;

		DeviceWorker(NCamera camera) {
			this.camera = camera;
			// Live capture uses a determinate bar whose maximum is set to the frame count once the
			// loop starts.
			progressBar.setIndeterminate(false);
		}

		@Override
		protected String doInBackground() throws Exception {
			if (camera == null) {
				return null;
			}
			NImage cameraFrame = null;
			NGrayscaleImage grayscaleImage = null;
			try {
				camera.startCapturing();

				NLExtractor.ExtractResult status = null;
				NLExtractor.ExtractResult result = null;
				boolean extractionStarted = false;
				int frameNumber = 0;
				// Upper bound on frames per extraction; extraction also ends earlier as soon as
				// extractNext returns a status other than NONE.
				int frameCount = FacesSettings.getInstance().getExtractorLiveEnrollFrameCount();

				progressBar.setMaximum(frameCount);
				extractor.setDetectAllFeaturePoints(false);

				while (!isCancelled()) {
					try {
						// A queued format is taken from the queue and applied on the capture
						// thread before the next frame is read.
						NVideoFormat format;
						synchronized (FacesPage.this) {
							format = pendingFormat;
							pendingFormat = null;
						}
						if (format != null) {
							camera.setCurrentFormat(format);
						}
						// get frame
						cameraFrame = camera.getFrame();
						if (isCancelled()) {
							break;
						}
						// A null frame ends the loop and publishes an empty record, so the preview
						// shows no image and the live count drops to zero.
						if (cameraFrame == null) {
							newRecord = null;
							createFaceRecord = false;
							publish(new WorkerRecord(null, null));
							break;
						}
						grayscaleImage = cameraFrame.toGrayscale();
						if (createFaceRecord) {
							// The extraction session starts on the first frame after Capture is
							// pressed, resetting the counter and the kept frames.
							if (!extractionStarted) {
								updateExtractorTemplateSize();
								extractor.extractStart();
								extractionStarted = true;
								frameNumber = 0;
								clearCapturedImages();
							}
							// Progress is the frame index before the increment: with a frame count
							// of 10 it reports 0 to 9, and after the tenth frame frameNumber is
							// 10, which ends the extraction.
							setProgress(frameNumber++);

							status = extractor.extractNext(grayscaleImage);

							// The frame is cloned because cameraFrame is disposed in the finally
							// block below, while the kept copy must survive until extractEnd
							// chooses a base image.
							ImageData bestImage = new ImageData((NImage) cameraFrame.clone(), status.getDetectionDetails());
							capturedImages.add(bestImage);

							if (!status.getStatus().equals(NLEExtractionStatus.NONE) || frameNumber >= frameCount) {
								result = extractor.extractEnd();
								extractionStarted = false;
								setProgress(0);
								if (result.getStatus().equals(NLEExtractionStatus.TEMPLATE_CREATED)) {
									// The base index is used only when it points into the kept
									// frames; otherwise the last frame added stays the record
									// image.
									if (result.getBaseIndex() < capturedImages.size() && result.getBaseIndex() >= 0) {
										bestImage = capturedImages.get(result.getBaseIndex());
									}
									newRecord = new FaceRecord(result.getTemplate(), new NLEDetectionDetails[] { bestImage.getDetails() }, bestImage.getImage().toImage());
									// The record holds an AWT copy, so the frame is removed from
									// the list and released here.
									capturedImages.remove(bestImage);
									bestImage.dispose();
								} else {
									newRecord = null;
								}
								extractionStarted = false;
								createFaceRecord = false;
								enableControls(true);
								setProgress(0);
							}
							// Once an extraction has finished, the frames kept for it are no
							// longer needed and are released.
							if (!createFaceRecord) {
								clearCapturedImages();
							}
							publish(new WorkerRecord(cameraFrame.toImage(), status));
						} else {
							// Outside extraction, every detected face gets its facial features
							// found, and the frame is published even if detection throws, so the
							// preview keeps updating.
							NLEDetectionDetails[] details = null;
							try {
								NLEFace[] faces = extractor.detectFaces(grayscaleImage);
								if (faces != null) {
									details = new NLEDetectionDetails[faces.length];
									for (int i = 0; i < faces.length; ++i) {
										details[i] = extractor.detectFacialFeatures(grayscaleImage, faces[i]);
									}
								}
							} finally {
								publish(new WorkerRecord(cameraFrame.toImage(), details, NLEExtractionStatus.NONE));
							}
						}
					} finally {
						// Each frame and its grayscale copy are released every iteration; what is
						// published and kept is the AWT image or a clone.
						if (cameraFrame != null) {
							cameraFrame.dispose();
						}
						if (grayscaleImage != null) {
							grayscaleImage.dispose();
						}
					}
				}
				if (createFaceRecord) { // if frame grabbing was suddenly stopped, complete extraction process
					createFaceRecord = false;
					// A blank 100 by 100 grayscale image is fed to the extractor until the
					// configured frame count is reached, so an interrupted session runs through
					// its frame budget.
					NGrayscaleImage img = (NGrayscaleImage) NImage.create(NPixelFormat.GRAYSCALE_8U, 100, 100, 0);
					while (frameNumber < frameCount) {
						setProgress(frameNumber++);
						result = extractor.extractNext(img);
					}
					img.dispose();
				}
				return "";
			} catch (Exception e) {
				// Errors are reported to the user, and the worker cancels itself, so done still
				// runs and stops the camera.
				MessageUtils.showError(getParent(), "Error", e.getMessage());
				cancel(true);
				return "";
			} finally {
				// Kept frames are released however the loop ends.
				clearCapturedImages();
				setProgress(0);
			}
		}

		/**
		 * Runs on the event thread: it shows each published frame in the preview and sets the live
		 * status text and any extraction warning.
		 */
		protected void process(List<WorkerRecord> records) {
			for (WorkerRecord r : records) {
				face.getRecord().setImage(r.getImage());
				((FaceRecord) (face.getRecord())).setDetectionDetails(r.getDetectionDetails());

				NLEDetectionDetails[] details = r.getDetectionDetails();
				// Counts faces from the details. Null counts as 0, and a single entry counts only
				// if it has a face. For example, three detected faces give 3, while one extraction
				// detail with no face gives 0.
				int count = (details != null) && ((details.length != 1) || details[0].isFaceAvailable()) ? details.length : 0;
				if (newRecord == null) {
					statusLabel.setText(String.format("Live view: %s face(s) detected.", count));
				} else {
					statusLabel.setText(String.format("Template created. Live view: %s face(s) detected.", count));
				}
				// Only failure statuses set a warning; the label was cleared by the last action
				// and otherwise keeps its previous text.
				switch (r.status) {
				case EYES_NOT_DETECTED:
					templateCreationInfoLabel.setText("Eyes not detected");
					break;
				case FACE_NOT_DETECTED:
					templateCreationInfoLabel.setText("Face not detected");
					break;
				case FACE_TOO_CLOSE_TO_IMAGE_BORDER:
					templateCreationInfoLabel.setText("Face too close to image border");
					break;
				case LIVENESS_CHECK_FAILED:
					templateCreationInfoLabel.setText("Liveness check failed");
					break;
				case QUALITY_CHECK_EXPLOSURE_FAILED:
					templateCreationInfoLabel.setText("Quality check explosure failed");
					break;
				case QUALITY_CHECK_GRAYSCALE_DENSITY_FAILED:
					templateCreationInfoLabel.setText("Quality check grayscale density failed");
					break;
				case QUALITY_CHECK_SHARPNESS_FAILED:
					templateCreationInfoLabel.setText("Quality check sharpness failed");
					break;
				default:
					break;
				}
			}
		}

		@Override
		protected void done() {
			// Stops the camera only if it is still alive, available and capturing, since it may
			// have been disposed or unplugged while the worker ran.
			if ((camera != null) && !camera.isDisposed() && camera.isAvailable() && camera.isCapturing()) {
				camera.stopCapturing();
			}
			Thread.yield();
		}
	}

	/**
	 * Reads one image file, extracts a template from its grayscale version, and hands the result
	 * to done on the event thread.
	 */
	private final class ExtractionWorker extends SwingWorker<WorkerRecord, Void> {

		private String fileName;

		public ExtractionWorker(String fileName) {
			this.fileName = fileName;
			// The file path reports only start and end, so the bar runs indeterminate over a 0 to
			// 100 range.
			progressBar.setIndeterminate(true);
			progressBar.setMaximum(100);
		}

		@Override
		protected WorkerRecord doInBackground() throws Exception {
			NImage image = null;
			NGrayscaleImage grayscaleImage = null;
			statusLabel.setText("");
			// Whether to find all feature points in the file path comes from the settings, while
			// live capture always turns that off.
			extractor.setDetectAllFeaturePoints(FacesSettings.getInstance().isExtractorDetectAllFeaturesFromFile());
			try {
				setProgress(1);
				image = NImage.fromFile(fileName);
				grayscaleImage = image.toGrayscale();
				// toImage makes the AWT image that is returned before the finally block disposes
				// the native images.
				return new WorkerRecord(image.toImage(), extractor.extract(grayscaleImage));
			} catch (Exception e) {
				MessageUtils.showError(getParent(), "Error", e.getMessage());
				cancel(true);
				return null;
			} finally {
				if (image != null) {
					image.dispose();
				}
				if (grayscaleImage != null) {
					grayscaleImage.dispose();
				}
				setProgress(100);
			}
		}

		@Override
		protected void done() {
			WorkerRecord record = null;
			try {
				String status = "Extraction failed.";
				// Returns null after a failure caught in doInBackground; a worker cancelled that
				// way throws here instead of returning.
				record = get();
				if (record != null) {
					face.getRecord().setImage(record.getImage());
					((FaceRecord) (face.getRecord())).setDetectionDetails(record.getDetectionDetails());
					newRecord = new FaceRecord();
					newRecord.setImage(record.getImage());
					newRecord.setDetectionDetails(record.getDetectionDetails());
					if (record.getTemplate() != null) {
						((FaceRecord) (face.getRecord())).setRecords(record.getTemplate().getRecords());
						newRecord.setRecords(record.getTemplate().getRecords());
						if (newRecord.isEnrolled()) {
							status = "Extraction succeeded. Template created.";
						}
					}
				}
				statusLabel.setText(status);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} finally {
				// stopCapturing re-enables the controls that openFile disabled and restores the
				// action button for the current source.
				stopCapturing();
				Thread.yield();
			}
		}
	}

	/**
	 * Pairs a kept native frame with its detection details. dispose releases the image once and
	 * nulls both fields, so a second call does nothing.
	 */
	private final class ImageData {

		private NImage image;
		private NLEDetectionDetails details;

		ImageData(NImage img, NLEDetectionDetails detectionDetails) {
			this.image = img;
			this.details = detectionDetails;
		}

		NImage getImage() {
			return image;
		}

		NLEDetectionDetails getDetails() {
			return details;
		}

		void dispose() {
			if (image != null) {
				image.dispose();
				image = null;
			}
			details = null;
		}
	}
}
