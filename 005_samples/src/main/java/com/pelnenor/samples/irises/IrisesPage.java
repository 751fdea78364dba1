package com.pelnenor.samples.irises;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NEEExtractionStatus;
import com.pelnenor.biometrics.NEExtractor;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.devices.NDevice;
import com.pelnenor.devices.NIrisScanner;
import com.pelnenor.devices.event.NDeviceEvent;
import com.pelnenor.devices.event.NDevicesChangeListener;
import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImages;
import com.pelnenor.samples.ActionCommands;
import com.pelnenor.samples.Devices;
import com.pelnenor.samples.swing.BiometricComponent;
import com.pelnenor.samples.swing.ImageFileFilter;
import com.pelnenor.samples.util.MessageUtils;
import com.pelnenor.samples.wizard.NWizardPage;
import com.pelnenor.samples.wizard.WizardData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

/**
 * Wizard page that enrolls irises from an iris scanner or from image files. It shows one tile per
 * eye: a click selects a tile, Capture takes that eye with the scanner (or Open reads an image of
 * it) and extracts its record into the tile, and right-click Delete clears it. The enrolled tiles'
 * records become the wizard's irises when the wizard moves on.
 */
public final class IrisesPage extends NWizardPage implements ActionListener, NDevicesChangeListener {

	private Iris[] tiles;
	private JRadioButton scannerRadioButton;
	private JRadioButton fileRadioButton;
	private JComboBox devicesComboBox;
	private JButton actionButton;
	private JLabel statusLabel;
	private JProgressBar progressBar;
	private ExtractionWorker worker;

	public IrisesPage() {
		super("Add irises", "Add irises to template");
	}

	/**
	 * Builds the widgets on the first render only; later renders reuse them.
	 */
	private void initGUI() {
		if (tiles != null) {
			return;
		}
		setPreferredSize(new Dimension(650, 600));
		setLayout(new BorderLayout());
		JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		northPanel.setOpaque(false);
		add(northPanel, BorderLayout.NORTH);
		JPanel sourcePanel = new JPanel(null);
		sourcePanel.setPreferredSize(new Dimension(300, 76));
		sourcePanel.setOpaque(false);
		sourcePanel.setBorder(BorderFactory.createTitledBorder("Source"));
		northPanel.add(sourcePanel);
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
		actionButton = new JButton();
		actionButton.addActionListener(this);
		northPanel.add(actionButton);
		northPanel.add(new JLabel("Click an iris to select it."));

		JPanel centerPanel = new JPanel(new GridLayout(1, 2, 10, 0));
		centerPanel.setOpaque(false);
		add(centerPanel, BorderLayout.CENTER);
		tiles = new Iris[] { new Iris(new IrisRecord(NEPosition.RIGHT)), new Iris(new IrisRecord(NEPosition.LEFT)) };
		// Selecting one tile deselects the other.
		PropertyChangeListener selectionListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (Boolean.TRUE.equals(evt.getNewValue())) {
					for (Iris tile : tiles) {
						if (tile != evt.getSource()) {
							tile.setSelected(false);
						}
					}
				}
			}
		};
		for (Iris tile : tiles) {
			tile.addPropertyChangeListener(BiometricComponent.SELECTED_CHANGED_PROPERTY, selectionListener);
			JScrollPane scrollPane = new JScrollPane(tile);
			scrollPane.setBorder(BorderFactory.createTitledBorder(((IrisRecord) tile.getRecord()).getPosition() + " iris"));
			centerPanel.add(scrollPane);
		}

		JPanel southPanel = new JPanel(new BorderLayout());
		add(southPanel, BorderLayout.SOUTH);
		statusLabel = new JLabel(" ");
		southPanel.add(statusLabel, BorderLayout.WEST);
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		progressBar.setVisible(false);
		southPanel.add(progressBar, BorderLayout.EAST);
		// The device collection is locked while the list is read from it.
		synchronized (Devices.getInstance().getIrisScanners().getDevices()) {
			updateDeviceList();
		}
		Devices.getInstance().getIrisScanners().addDevicesChangeListener(this);
	}

	private void updateDeviceList() {
		DefaultComboBoxModel model = (DefaultComboBoxModel) devicesComboBox.getModel();
		model.removeAllElements();
		for (NDevice device : Devices.getInstance().getIrisScanners().getDevices()) {
			model.addElement(device);
		}
		updateOptions();
	}

	/**
	 * The scanner source needs a scanner, else the files source is taken. The action button shows
	 * Capture or Open for the source.
	 */
	private void updateOptions() {
		if (devicesComboBox.getItemCount() == 0) {
			fileRadioButton.setSelected(true);
		}
		boolean fromScanner = scannerRadioButton.isSelected();
		devicesComboBox.setEnabled(fromScanner);
		ActionCommands command = fromScanner ? ActionCommands.CAPTURE : ActionCommands.OPEN;
		actionButton.setActionCommand(command.getValue());
		actionButton.setText(command.getValue());
	}

	/**
	 * The selected tile; null, after telling the user to select one, when none is.
	 */
	private Iris getSelectedTile() {
		Iris tile = null;
		for (Iris candidate : tiles) {
			if (candidate.isSelected()) {
				tile = candidate;
			}
		}
		if (tile == null) {
			MessageUtils.showInformation(this, "Information", "Please select iris for enrollment.");
		}
		return tile;
	}

	private void capture() {
		Iris tile = getSelectedTile();
		NIrisScanner device = (NIrisScanner) devicesComboBox.getSelectedItem();
		if (tile != null && device != null) {
			startWorker(new ExtractionWorker(tile, device, null));
		}
	}

	private void openFile() {
		Iris tile = getSelectedTile();
		if (tile == null) {
			return;
		}
		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(new File(IrisesSettings.getInstance().getLastOpenedPath()));
		fc.setFileFilter(new ImageFileFilter(NImages.getOpenFileFilter()));
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			IrisesSettings.getInstance().setLastOpenedPath(fc.getCurrentDirectory().getAbsolutePath());
			IrisesSettings.getInstance().save();
			startWorker(new ExtractionWorker(tile, null, fc.getSelectedFile().getAbsolutePath()));
		}
	}

	private void startWorker(ExtractionWorker newWorker) {
		worker = newWorker;
		actionButton.setEnabled(false);
		progressBar.setVisible(true);
		statusLabel.setText(" ");
		worker.execute();
	}

	private void stopExtraction() {
		ExtractionWorker running = worker;
		if (running != null) {
			running.cancel(true);
			workerFinished(running);
		}
	}

	private void workerFinished(ExtractionWorker finished) {
		if (worker == finished) {
			worker = null;
			actionButton.setEnabled(true);
			progressBar.setVisible(false);
		}
	}

	private void clearRecords() {
		for (Iris tile : tiles) {
			tile.getRecord().clear();
		}
	}

	@Override
	public void rendering(List<WizardPage> path, WizardSettings settings) {
		initGUI();
		// The tiles keep their records while the wizard holds irises, so they survive going back.
		if (WizardData.getInstance().getIrises().isEmpty()) {
			clearRecords();
		}
		super.rendering(path, settings);
	}

	@Override
	public void updateSettings(WizardSettings settings) {
		List<IrisRecord> irises = new ArrayList<IrisRecord>();
		for (Iris tile : tiles) {
			if (tile.isEnrolled()) {
				irises.add((IrisRecord) tile.getRecord());
			}
		}
		WizardData.getInstance().setIrises(irises);
		super.updateSettings(settings);
	}

	@Override
	public boolean validatePage() {
		stopExtraction();
		return super.validatePage();
	}

	@Override
	public void dispose() {
		stopExtraction();
		clearRecords();
		Devices.getInstance().getIrisScanners().removeDevicesChangeListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() != actionButton) {
			updateOptions();
		} else if (ActionCommands.CAPTURE.getValue().equals(actionButton.getActionCommand())) {
			capture();
		} else {
			openFile();
		}
	}

	@Override
	public void deviceAdded(NDeviceEvent event) {
		((DefaultComboBoxModel) devicesComboBox.getModel()).addElement(event.getDevice());
	}

	@Override
	public void deviceRemoved(NDeviceEvent event) {
		((DefaultComboBoxModel) devicesComboBox.getModel()).removeElement(event.getDevice());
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
	 * Captures the tile's eye with the scanner, or reads the image file, and extracts its iris; on
	 * success the tile's record takes the new record, image and segmentation details.
	 */
	private final class ExtractionWorker extends SwingWorker<NEExtractor.ExtractResult, Void> {

		private final Iris tile;
		private final NEPosition position;
		private final NIrisScanner device;
		private final String fileName;
		private Image image;
		private String failure;

		ExtractionWorker(Iris tile, NIrisScanner device, String fileName) {
			this.tile = tile;
			this.position = ((IrisRecord) tile.getRecord()).getPosition();
			this.device = device;
			this.fileName = fileName;
		}

		@Override
		protected NEExtractor.ExtractResult doInBackground() throws Exception {
			NImage nImage = null;
			NGrayscaleImage grayscaleImage = null;
			try {
				if (device != null) {
					NIrisScanner.CaptureResult capture = device.capture(position);
					nImage = capture.getImage();
					if (capture.getStatus() != NBiometricStatus.OK) {
						failure = "Capture failed: " + capture.getStatus();
						return null;
					}
				} else {
					nImage = NImage.fromFile(fileName);
				}
				grayscaleImage = nImage.toGrayscale();
				NEExtractor.ExtractResult result = IrisTools.getInstance().getExtractor().extract(grayscaleImage, position);
				if (result.getStatus() != NEEExtractionStatus.TEMPLATE_CREATED) {
					failure = "Template extraction failed: " + result.getStatus();
					return null;
				}
				image = nImage.toImage();
				return result;
			} finally {
				if (nImage != null) {
					nImage.dispose();
				}
				if (grayscaleImage != null) {
					grayscaleImage.dispose();
				}
			}
		}

		@Override
		protected void done() {
			workerFinished(this);
			if (isCancelled()) {
				return;
			}
			try {
				NEExtractor.ExtractResult result = get();
				if (result == null) {
					MessageUtils.showError(IrisesPage.this, "Error", failure);
				} else {
					IrisRecord record = (IrisRecord) tile.getRecord();
					record.setRecord(result.getRecord());
					record.setImage(image);
					// This setter notifies the tile, which then shows image and details.
					record.setSegmentationDetails(result.getSegmentationDetails());
					statusLabel.setText("Template created.");
				}
			} catch (InterruptedException e) {
				MessageUtils.showError(IrisesPage.this, e);
			} catch (ExecutionException e) {
				MessageUtils.showError(IrisesPage.this, "Error", e.getCause().getMessage());
			}
		}
	}
}
