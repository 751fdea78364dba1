/*
 * Drives fingerprint enrollment on a wizard page. The user picks a finger position and a source.
 * An ExtractionWorker then captures a scan or reads an image file off the event thread and
 * extracts a record, and its done() adds that record to the list model. The worker field is the
 * shared state: it is non-null while a job runs, updateOptions reads it to choose between Capture,
 * Open and Stop, and workerFinished clears it only for the worker that is still current.
 * Device-change events keep the scanner combo box in step with the connected scanners, and losing
 * the scanner in use stops its capture. rendering keeps or drops records according to WizardData,
 * updateSettings copies the list into WizardData, and validatePage and dispose first cancel any
 * running job.
 */
package com.pelnenor.samples.fingers;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NFEExtractionStatus;
import com.pelnenor.biometrics.NFExtractor;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.biometrics.swing.NFView;
import com.pelnenor.devices.NDevice;
import com.pelnenor.devices.NFScanner;
import com.pelnenor.devices.event.NDeviceEvent;
import com.pelnenor.devices.event.NDevicesChangeListener;
import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImages;
import com.pelnenor.samples.ActionCommands;
import com.pelnenor.samples.Devices;
import com.pelnenor.samples.swing.ImageFileFilter;
import com.pelnenor.samples.util.MessageUtils;
import com.pelnenor.samples.wizard.NWizardPage;
import com.pelnenor.samples.wizard.WizardData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;
import org.jdesktop.swingworker.SwingWorker;

/**
 * Wizard page that enrolls fingerprints from a fingerprint scanner or from image files. The finger
 * is picked on the hand selector; each extracted record joins the "Enrolled fingers" list, which is
 * handed to WizardData when the wizard moves on.
 */
public final class FingersPage extends NWizardPage implements ActionListener, NDevicesChangeListener {

	private JRadioButton scannerRadioButton;
	private JRadioButton fileRadioButton;
	private JComboBox devicesComboBox;
	private JButton actionButton;
	private JButton removeButton;
	private HandSegmentSelector selector;
	private JList fingerList;
	/**
	 * Holds FingerRecord objects in enrollment order and is the page's only store of them; as a
	 * final field it exists before initGUI and survives re-renders.
	 */
	private final DefaultListModel listModel = new DefaultListModel();
	private JLabel statusLabel;
	private NFView view;
	private JProgressBar progressBar;

	/**
	 * The job in progress, or null when idle; startWorker sets it and only workerFinished clears
	 * it. A non-null worker with a device marks a scanner capture, which the action button can
	 * stop.
	 */
	private ExtractionWorker worker;

	public FingersPage() {
		super("Add fingers", "Add fingerprints to template");
	}

	/**
	 * Builds the widgets on the first render only; later renders reuse them.
	 */
	private void initGUI() {
		// view stays null until the first build, so it serves as the built-once flag.
		if (view != null) {
			return;
		}
		setPreferredSize(new Dimension(650, 600));
		setLayout(new BorderLayout());
		{
			JPanel settingsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			settingsPanel.setOpaque(false);
			add(settingsPanel, BorderLayout.NORTH);
			// Null layout: the radio buttons and combo box are placed by the absolute bounds
			// below, inside this panel's 300 by 76 preferred size.
			JPanel sourcePanel = new JPanel(null);
			sourcePanel.setPreferredSize(new Dimension(300, 76));
			sourcePanel.setOpaque(false);
			sourcePanel.setBorder(BorderFactory.createTitledBorder("Source"));
			settingsPanel.add(sourcePanel);
			ButtonGroup sourceButtons = new ButtonGroup();
			scannerRadioButton = new JRadioButton("Scanner", true);
			scannerRadioButton.setOpaque(false);
			scannerRadioButton.setBounds(6, 20, 82, 23);
			scannerRadioButton.addActionListener(this);
			sourceButtons.add(scannerRadioButton);
			sourcePanel.add(scannerRadioButton);
			devicesComboBox = new JComboBox(new DefaultComboBoxModel());
			devicesComboBox.setBounds(87, 20, 202, 23);
			sourcePanel.add(devicesComboBox);
			fileRadioButton = new JRadioButton("Files");
			fileRadioButton.setOpaque(false);
			fileRadioButton.setBounds(6, 48, 194, 23);
			fileRadioButton.addActionListener(this);
			sourceButtons.add(fileRadioButton);
			sourcePanel.add(fileRadioButton);
			// Its text and command are set later by updateOptions, which runs at the end of this
			// method through updateDeviceList.
			actionButton = new JButton();
			actionButton.addActionListener(this);
			settingsPanel.add(actionButton);
		}
		{
			JSplitPane centerPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			centerPanel.setOpaque(false);
			centerPanel.setDividerLocation(250);
			add(centerPanel, BorderLayout.CENTER);
			JPanel westPanel = new JPanel();
			westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.Y_AXIS));
			westPanel.setOpaque(false);
			centerPanel.setLeftComponent(westPanel);
			selector = new HandSegmentSelector();
			selector.setMinimumSize(new Dimension(250, 100));
			selector.setMaximumSize(new Dimension(500, 150));
			selector.setOpaque(false);
			selector.setScenario(Scenario.ALL_FINGERS);
			selector.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					updateHint();
				}
			});
			westPanel.add(selector);
			JPanel listPanel = new JPanel(new BorderLayout());
			listPanel.setOpaque(false);
			listPanel.setBorder(BorderFactory.createTitledBorder("Enrolled fingers"));
			westPanel.add(listPanel);
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			buttonPanel.setOpaque(false);
			removeButton = new JButton("Remove");
			removeButton.addActionListener(this);
			buttonPanel.add(removeButton);
			listPanel.add(buttonPanel, BorderLayout.NORTH);
			fingerList = new JList(listModel);
			fingerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			fingerList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Shows the selected record's template over its image; a null selection, for
					// example after a removal or clear, empties the view.
					FingerRecord record = (FingerRecord) fingerList.getSelectedValue();
					view.setTemplate(record == null ? null : record.getRecord());
					view.setImage(record == null ? null : record.getImage());
				}
			});
			listPanel.add(new JScrollPane(fingerList), BorderLayout.CENTER);
			JPanel viewPanel = new JPanel(new BorderLayout());
			viewPanel.setOpaque(false);
			centerPanel.setRightComponent(viewPanel);
			statusLabel = new JLabel();
			statusLabel.setBorder(BorderFactory.createTitledBorder("Message box"));
			viewPanel.add(statusLabel, BorderLayout.NORTH);
			view = new NFView();
			view.setAutofit(true);
			viewPanel.add(new JScrollPane(view), BorderLayout.CENTER);
		}
		{
			JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			add(southPanel, BorderLayout.SOUTH);
			progressBar = new JProgressBar();
			progressBar.setIndeterminate(true);
			progressBar.setStringPainted(true);
			progressBar.setString("Extracting features...");
			progressBar.setVisible(false);
			southPanel.add(progressBar);
		}
		// The device collection is locked while the list is read from it.
		synchronized (Devices.getInstance().getFingerScanners().getDevices()) {
			updateDeviceList();
		}
		// Registered after the first fill so that later additions, removals and refreshes reach
		// the combo box; dispose unregisters it.
		Devices.getInstance().getFingerScanners().addDevicesChangeListener(this);
	}

	private void updateDeviceList() {
		DefaultComboBoxModel model = (DefaultComboBoxModel) devicesComboBox.getModel();
		// The model is rebuilt from scratch so a refresh leaves no stale or duplicate entries.
		model.removeAllElements();
		for (NDevice device : Devices.getInstance().getFingerScanners().getDevices()) {
			model.addElement(device);
		}
		updateOptions();
	}

	/**
	 * The scanner source needs a scanner, else the files source is taken. The action button shows
	 * Capture or Open for the source.
	 */
	private void updateOptions() {
		// Example: after the last scanner is removed the item count is 0, so Files becomes
		// selected and the button reads Open.
		if (devicesComboBox.getItemCount() == 0) {
			fileRadioButton.setSelected(true);
		}
		boolean fromScanner = scannerRadioButton.isSelected();
		devicesComboBox.setEnabled(fromScanner && worker == null);
		// Stop is offered only for a scanner capture; a file job has no device, and openFile
		// disables its button instead.
		ActionCommands command = worker != null && worker.device != null ? ActionCommands.STOP
				: fromScanner ? ActionCommands.CAPTURE : ActionCommands.OPEN;
		actionButton.setActionCommand(command.getValue());
		actionButton.setText(command.getValue());
		updateHint();
	}

	private void updateHint() {
		// The selector keeps its toggle buttons in one ButtonGroup, so at most one position is
		// selected and index 0 is that position.
		List<NFPosition> selected = selector.getSelectedPositions();
		if (selected.isEmpty()) {
			statusLabel.setText("Hint: Select finger to enroll.");
		} else if (scannerRadioButton.isSelected()) {
			statusLabel.setText("Hint: Press Capture and place " + selected.get(0) + " on the scanner.");
		} else {
			statusLabel.setText("Hint: Open file with " + selected.get(0) + " position.");
		}
	}

	/**
	 * The action button is not touched here, so during a capture it stays enabled and can act as
	 * Stop.
	 */
	private void enableControls(boolean enabled) {
		scannerRadioButton.setEnabled(enabled);
		fileRadioButton.setEnabled(enabled);
		devicesComboBox.setEnabled(enabled && scannerRadioButton.isSelected());
		selector.setEnabled(enabled);
		fingerList.setEnabled(enabled);
		removeButton.setEnabled(enabled);
	}

	private NFPosition getSelectedPosition() {
		List<NFPosition> selected = selector.getSelectedPositions();
		// Tells the user and returns null; callers treat null as a reason to do nothing.
		if (selected.isEmpty()) {
			MessageUtils.showInformation(this, "Information", "Please select finger for enrollment.");
			return null;
		}
		return selected.get(0);
	}

	private void capture() {
		NFPosition position = getSelectedPosition();
		// The combo box lists the scanners known to Devices; with an empty list this is null and
		// no capture starts.
		NFScanner device = (NFScanner) devicesComboBox.getSelectedItem();
		if (position == null || device == null) {
			return;
		}
		// The scanner's first finger impression type.
		NFImpressionType impression = NFImpressionType.LIVE_SCAN_PLAIN;
		// LIVE_SCAN_PLAIN stays when the scanner lists no types or lists only palm types.
		for (NFImpressionType type : device.getSupportedImpressionTypes()) {
			if (!NFImpressionType.isPalm(type)) {
				impression = type;
				break;
			}
		}
		startWorker(new ExtractionWorker(device, null, position, impression));
		// updateOptions is not called here, so the button is switched to Stop directly; the worker
		// is already set by this point.
		actionButton.setActionCommand(ActionCommands.STOP.getValue());
		actionButton.setText(ActionCommands.STOP.getValue());
	}

	private void openFile() {
		NFPosition position = getSelectedPosition();
		if (position == null) {
			return;
		}
		JFileChooser fc = new JFileChooser();
		// The dialog opens in the folder remembered from the last approved dialog.
		fc.setCurrentDirectory(new File(FingersSettings.getInstance().getLastOpenedPath()));
		fc.setFileFilter(new ImageFileFilter(NImages.getOpenFileFilter()));
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// The folder is saved before the job starts, so it is kept even if extraction fails.
			FingersSettings.getInstance().setLastOpenedPath(fc.getCurrentDirectory().getAbsolutePath());
			FingersSettings.getInstance().save();
			startWorker(new ExtractionWorker(null, fc.getSelectedFile().getAbsolutePath(), position, NFImpressionType.LIVE_SCAN_PLAIN));
			// A file job cannot be stopped from the button, so the button stays disabled until
			// workerFinished turns it back on.
			actionButton.setEnabled(false);
		}
	}

	private void startWorker(ExtractionWorker newWorker) {
		// The field is set before execute so that done(), however quickly it runs, matches it in
		// workerFinished.
		worker = newWorker;
		enableControls(false);
		progressBar.setVisible(true);
		statusLabel.setText(scannerRadioButton.isSelected() ? "Capturing..." : "");
		worker.execute();
	}

	/**
	 * Ends a running capture or extraction without adding a record; a blocked scanner capture is
	 * cancelled on the device.
	 */
	private void stopCapturing() {
		ExtractionWorker running = worker;
		if (running != null) {
			// cancel(true) interrupts the background thread; the device cancel below ends a
			// capture that is blocked inside the scanner.
			running.cancel(true);
			if (running.device != null && running.device.isAvailable()) {
				running.device.cancel();
			}
			// Resets the page at once instead of waiting for done(). When done() runs later, its
			// workerFinished call finds another worker or none and does nothing, and isCancelled
			// makes it return without a message.
			workerFinished(running);
		}
	}

	private void workerFinished(ExtractionWorker finished) {
		// The identity check keeps an older, finished or cancelled worker from clearing the state
		// of a newer one.
		if (worker == finished) {
			worker = null;
			progressBar.setVisible(false);
			actionButton.setEnabled(true);
			enableControls(true);
			// Restores the button text and command, which capture had switched to Stop.
			updateOptions();
		}
	}

	private void clearRecords() {
		// Each record's clear runs before the model is emptied, because the model is the only
		// reference to the records here.
		for (int i = 0; i < listModel.getSize(); i++) {
			((FingerRecord) listModel.getElementAt(i)).clear();
		}
		listModel.clear();
	}

	@Override
	public void rendering(List<WizardPage> path, WizardSettings settings) {
		initGUI();
		// The list is kept while the wizard holds fingers, so records survive going back.
		if (WizardData.getInstance().getFingers().isEmpty()) {
			clearRecords();
		}
		// Re-applies the source rules and the button text each time the page is shown.
		updateOptions();
		super.rendering(path, settings);
	}

	@Override
	public void updateSettings(WizardSettings settings) {
		// Copies the records in list order into a new list, so WizardData does not hold the model
		// itself.
		List<FingerRecord> fingers = new ArrayList<FingerRecord>();
		for (int i = 0; i < listModel.getSize(); i++) {
			fingers.add((FingerRecord) listModel.getElementAt(i));
		}
		WizardData.getInstance().setFingers(fingers);
		super.updateSettings(settings);
	}

	@Override
	public boolean validatePage() {
		// Any running capture or extraction is cancelled before the base check, and its result is
		// discarded.
		stopCapturing();
		return super.validatePage();
	}

	@Override
	public void dispose() {
		stopCapturing();
		clearRecords();
		Devices.getInstance().getFingerScanners().removeDevicesChangeListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == actionButton) {
			// The button's action command, not its text, decides the branch; updateOptions or
			// capture sets it to STOP, CAPTURE or OPEN.
			if (ActionCommands.STOP.getValue().equals(actionButton.getActionCommand())) {
				stopCapturing();
			} else if (ActionCommands.CAPTURE.getValue().equals(actionButton.getActionCommand())) {
				capture();
			} else {
				openFile();
			}
		} else if (e.getSource() == removeButton) {
			FingerRecord record = (FingerRecord) fingerList.getSelectedValue();
			if (record == null) {
				MessageUtils.showInformation(this, "Information", "No finger is selected.");
			} else if (MessageUtils.showQuestion(this, "Removing", "Are you sure you want to remove the record?")) {
				listModel.removeElement(record);
			}
		} else {
			// The radio buttons are the remaining sources, so a change of source re-applies the
			// options.
			updateOptions();
		}
	}

	@Override
	public void deviceAdded(NDeviceEvent event) {
		((DefaultComboBoxModel) devicesComboBox.getModel()).addElement(event.getDevice());
	}

	@Override
	public void deviceRemoved(NDeviceEvent event) {
		// A file job has a null device, so the equals check is false and a file job is not stopped
		// here.
		if (worker != null && event.getDevice().equals(worker.device)) {
			stopCapturing();
		}
		((DefaultComboBoxModel) devicesComboBox.getModel()).removeElement(event.getDevice());
		// This may force the files source when the removed device was the last scanner.
		updateOptions();
	}

	@Override
	public void devicesRefreshed(EventObject event) {
		updateDeviceList();
	}

	@Override
	public void changed(EventObject event) {
	}

	@Override
	public void changing(EventObject event) {
	}

	/**
	 * Captures an image with the scanner, or reads the file, and extracts a record at the chosen
	 * position. The result, or the reason there is none, reaches the page on the event thread.
	 */
	private final class ExtractionWorker extends SwingWorker<FingerRecord, Void> {

		/**
		 * Null for a file job, which then uses fileName; the page uses this to tell captures from
		 * file jobs.
		 */
		private final NFScanner device;
		private final String fileName;
		private final NFPosition position;
		private final NFImpressionType impression;
		/**
		 * Written on the worker thread and read in done() only after get() returns, which makes
		 * the write visible there.
		 */
		private String failure;

		ExtractionWorker(NFScanner device, String fileName, NFPosition position, NFImpressionType impression) {
			this.device = device;
			this.fileName = fileName;
			this.position = position;
			this.impression = impression;
		}

		@Override
		protected FingerRecord doInBackground() throws Exception {
			NImage image = null;
			NGrayscaleImage grayscaleImage = null;
			try {
				if (device != null) {
					// Blocks until the scanner returns or stopCapturing cancels the capture on the
					// device.
					NFScanner.CaptureResult capture = device.capture(impression, position);
					// The image is taken before the status check so that the finally block
					// disposes it on failure as well.
					image = capture.getImage();
					if (capture.getStatus() != NBiometricStatus.OK) {
						failure = "Capture failed: " + capture.getStatus();
						return null;
					}
				} else {
					image = NImage.fromFile(fileName);
				}
				// Extraction works on the grayscale copy, using the position and impression chosen
				// on the page; file jobs pass LIVE_SCAN_PLAIN.
				grayscaleImage = image.toGrayscale();
				NFExtractor.ExtractResult result = FingerTools.getInstance().getExtractor().extract(grayscaleImage, position, impression);
				if (result.getStatus() != NFEExtractionStatus.TEMPLATE_CREATED) {
					failure = "Template extraction failed: " + result.getStatus();
					return null;
				}
				FingerRecord record = new FingerRecord(result.getRecord());
				// The record gets its own image, converted from the grayscale copy before the
				// finally block disposes that copy.
				record.setImage(grayscaleImage.toImage());
				return record;
			} finally {
				if (image != null) {
					image.dispose();
				}
				if (grayscaleImage != null) {
					grayscaleImage.dispose();
				}
			}
		}

		@Override
		protected void done() {
			// Runs first so the controls come back on every outcome, including failure and
			// cancellation.
			workerFinished(this);
			if (isCancelled()) {
				return;
			}
			try {
				FingerRecord record = get();
				if (record == null) {
					MessageUtils.showError(FingersPage.this, "Error", failure);
				} else {
					listModel.addElement(record);
					// Selecting the new record fires the list listener, which shows the record in
					// the view.
					fingerList.setSelectedValue(record, true);
					statusLabel.setText("Template created.");
				}
			} catch (InterruptedException e) {
				MessageUtils.showError(FingersPage.this, e);
			} catch (ExecutionException e) {
				// An exception thrown in doInBackground arrives wrapped, and the message of its
				// cause is shown.
				MessageUtils.showError(FingersPage.this, "Error", e.getCause().getMessage());
			}
		}
	}
}
