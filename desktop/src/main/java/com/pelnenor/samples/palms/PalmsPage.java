/*
 * Builds a wizard page that enrolls palm templates, either by live capture from a palm scanner or
 * by feature extraction from image files, and collects each result as a PalmRecord in a list. The
 * settings strip picks the source, the device and the impression type. The hand selector and the
 * two per-hand combo boxes pick one palm position and are kept in step with each other. The action
 * button's command switches between capture, stop and open: capture runs a DeviceWorker, and
 * opening a file runs an ExtractionWorker. Both are SwingWorkers whose "progress" events drive the
 * progress bar through propertyChange, and updateSettings hands the enrolled list to WizardData
 * when the wizard moves on.
 */
package com.pelnenor.samples.palms;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NFEExtractionStatus;
import com.pelnenor.biometrics.NFExtractor;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NDevice;
import com.pelnenor.devices.NDeviceManager;
import com.pelnenor.devices.NFScanner;
import com.pelnenor.devices.event.NDeviceEvent;
import com.pelnenor.devices.event.NDevicesChangeListener;
import com.pelnenor.devices.event.NFScannerPreviewEvent;
import com.pelnenor.devices.event.NFScannerPreviewListener;
import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImages;
import com.pelnenor.samples.ActionCommands;
import com.pelnenor.samples.Devices;
import com.pelnenor.samples.fingers.FingerRecord;
import com.pelnenor.samples.fingers.HandSegmentSelector;
import com.pelnenor.samples.fingers.Scenario;
import com.pelnenor.samples.swing.ImageFileFilter;
import com.pelnenor.samples.util.MessageUtils;
import com.pelnenor.samples.wizard.NWizardPage;
import com.pelnenor.samples.wizard.WizardData;
import com.pelnenor.biometrics.swing.NFView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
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
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;
import org.jdesktop.swingworker.SwingWorker;

public final class PalmsPage extends NWizardPage implements ActionListener, NDevicesChangeListener, NFScannerPreviewListener, PropertyChangeListener {

	private JPanel westPanel;
	private JPanel sourcePanel;
	private JPanel optionsPanel;
	private JPanel settingsPanel;
	private JPanel viewPanel;
	private JPanel messagePanel;
	private JPanel palmListPanel;
	private JPanel positionsPanel;
	private JPanel southPanel;
	private JSplitPane centerPanel;
	private JScrollPane scrollPane;
	private JLabel statusLabel;
	private JLabel hintLabel;
	private JLabel impressionLabel;
	private JList palmList;
	private JComboBox devicesComboBox;
	private JComboBox impressionComboBox;
	private JComboBox leftHandPosComboBox;
	private JComboBox rightHandPosComboBox;
	private JRadioButton scannerRadioButton;
	private JRadioButton fileRadioButton;
	private ButtonGroup sourceButtons;
	private JButton removeButton;
	private JButton actionButton;
	private JProgressBar progressBar;

	/**
	 * Stays null until the end of initGUI; while it is null, initGUI builds the main component
	 * tree, so repeated rendering calls do not rebuild it.
	 */
	private PalmsPage instance = null;

	/**
	 * The hand diagram; only the first entry of its selected positions is used for capture,
	 * extraction and hints.
	 */
	private HandSegmentSelector fSelector = null;
	private NFView view;
	/**
	 * Each worker reference is kept so stopCapturing can cancel it and then null it.
	 */
	private ExtractionWorker extractionWorker;
	private DeviceWorker deviceWorker;

	/**
	 * Makes a position picked in either combo box the sole selection in the hand selector. The
	 * contains check ends the round trip: the selector's change listener sets the combo box
	 * selection, which fires this listener again.
	 */
	private ItemListener positionListener = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				NFPosition position = (NFPosition) e.getItem();
				if (!fSelector.getSelectedPositions().contains(position)) {
					fSelector.clearSelection();
					fSelector.setSelected(position, true);
				}
			}
			// Runs for deselect events as well, so the hint follows the current selection; live
			// mode is taken to be any state where the file source is not chosen.
			updateHint(!fileRadioButton.isSelected(), false);
		}
	};

	/**
	 * The ten palm positions, five per hand, offered in file mode, where no scanner narrows the
	 * choice.
	 */
	private static final EnumSet<NFPosition> PALM_POSITIONS = EnumSet.of(NFPosition.LEFT_UPPER_PALM, NFPosition.LEFT_INTERDIGITAL,
			NFPosition.LEFT_HYPOTHENAR, NFPosition.LEFT_THENAR, NFPosition.LEFT_FULL_PALM, NFPosition.RIGHT_UPPER_PALM,
			NFPosition.RIGHT_INTERDIGITAL, NFPosition.RIGHT_HYPOTHENAR, NFPosition.RIGHT_THENAR, NFPosition.RIGHT_FULL_PALM);

	public PalmsPage() {
		this("Add palms", "Add palms to template");
	}

	public PalmsPage(String title, String description) {
		super(title, description);
	}

	/**
	 * Calls clear on each record before emptying the model, so what each record holds is released
	 * and not just dropped from the list.
	 */
	private void clearRecords() {
		DefaultListModel model = ((DefaultListModel) palmList.getModel());
		for (int i = 0; i < model.getSize(); i++) {
			PalmRecord record = (PalmRecord) model.getElementAt(i);
			if (record != null) {
				record.clear();
			}
		}
		model.clear();
	}

	/**
	 * Receives true while a worker is running and false once it reports progress 100; it shows or
	 * hides the progress bar and toggles the other controls to match.
	 */
	private void doProgress(boolean value) {
		actionButton.setEnabled(!value);
		progressBar.setVisible(value);
		enableControls(!value);
	}

	/**
	 * Needs at least one selected position and uses only the first. The directory is saved to
	 * PalmsSettings before the image is loaded, so it is kept even when decoding fails. The colour
	 * image is disposed right after grayscale conversion, and the grayscale copy passes to the
	 * worker, which disposes it.
	 */
	private void openFile() {
		List<NFPosition> positions = fSelector.getSelectedPositions();
		if (positions.size() == 0) {
			MessageUtils.showInformation(PalmsPage.this, "Information", "Please select palm part for enrollment.");
		} else {
			JFileChooser fc = new JFileChooser();

			fc.setCurrentDirectory(new File(PalmsSettings.getInstance().getLastOpenedPath()));
			fc.setFileFilter(new ImageFileFilter(NImages.getOpenFileFilter()));
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					PalmsSettings.getInstance().setLastOpenedPath(fc.getCurrentDirectory().getAbsolutePath());
					PalmsSettings.getInstance().save();

					// Controls are disabled before loading; the catch below re-enables them
					// because no worker was started to do it.
					enableControls(false);
					NImage image = NImage.fromFile(fc.getSelectedFile().getAbsolutePath());
					NGrayscaleImage gray = image.toGrayscale();
					image.dispose();

					// Example: if the selector holds [LEFT_THENAR], that position goes to the
					// extractor together with the impression chosen in the combo box.
					NFPosition selectedPosition = positions.get(0);
					NFImpressionType impression = (NFImpressionType) impressionComboBox.getSelectedItem();

					extractionWorker = new ExtractionWorker(selectedPosition, gray, impression);
					extractionWorker.addPropertyChangeListener(this);
					extractionWorker.execute();
				} catch (Exception ex) {
					MessageUtils.showError(this, "Error", ex.getMessage());
					enableControls(true);
				}
			}
		}
	}

	/**
	 * Copies the list model into a new list in display order; the PalmRecord objects themselves
	 * are shared with the model.
	 */
	private List<PalmRecord> getEnrolledPalms() {
		DefaultListModel model = ((DefaultListModel) palmList.getModel());
		List<PalmRecord> palms = new ArrayList<>(model.getSize());
		Enumeration e = model.elements(); 
		while (e.hasMoreElements()) {
			palms.add((PalmRecord) e.nextElement());
		}
		return palms;
	}

	/**
	 * The source and options panels use null layouts, so each setBounds value is an absolute pixel
	 * position inside its titled border. The device list is filled while holding the monitor of
	 * the shared scanner collection, and only then is this page registered for later device
	 * changes.
	 */
	private void initGUI() {
		if (instance == null) {
			// Created ahead of the rest because the device combo box's item listener refreshes
			// this combo box.
			impressionComboBox = new JComboBox();
			setPreferredSize(new Dimension(650, 600));
			setLayout(new BorderLayout());
			{
				settingsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				add(settingsPanel, BorderLayout.NORTH);
				settingsPanel.setOpaque(false);
				{
					sourcePanel = new JPanel();
					settingsPanel.add(sourcePanel);
					sourcePanel.setPreferredSize(new Dimension(250, 76));
					sourcePanel.setOpaque(false);
					sourcePanel.setLayout(null);
					{
						sourceButtons = new ButtonGroup();
						sourcePanel.setBorder(BorderFactory.createTitledBorder("Source"));
						sourcePanel.setBounds(7, 11, 250, 76);
						sourcePanel.setOpaque(false);
						{
							scannerRadioButton = new JRadioButton("Scanner", true);
							scannerRadioButton.addActionListener(this);
							sourcePanel.add(scannerRadioButton);
							sourceButtons.add(scannerRadioButton);
							scannerRadioButton.setBounds(6, 20, 82, 23);
							scannerRadioButton.setOpaque(false);
							scannerRadioButton.addActionListener(this);
						}
						{
							devicesComboBox = new JComboBox();
							DefaultComboBoxModel model = new DefaultComboBoxModel();
							devicesComboBox.setModel(model);
							devicesComboBox.addActionListener(this);
							sourcePanel.add(devicesComboBox);
							devicesComboBox.setBounds(87, 20, 148, 23);
							// A change of device rebuilds the impression and position choices from
							// what that scanner supports.
							devicesComboBox.addItemListener(new ItemListener() {

								@Override
								public void itemStateChanged(ItemEvent e) {
									updateImpressionList(false);
									updatePositionList(false);
								}
							});
						}
						{
							fileRadioButton = new JRadioButton("Files", false);
							fileRadioButton.addActionListener(this);
							sourcePanel.add(fileRadioButton);
							sourceButtons.add(fileRadioButton);
							fileRadioButton.setBounds(6, 48, 194, 23);
							fileRadioButton.setOpaque(false);
							fileRadioButton.addActionListener(this);
						}
					}
				}
				{
					optionsPanel = new JPanel();
					settingsPanel.add(optionsPanel);
					optionsPanel.setPreferredSize(new Dimension(270, 76));
					optionsPanel.setOpaque(false);
					optionsPanel.setLayout(null);
					{
						optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));
						optionsPanel.setBounds(7, 0, 270, 76);
						optionsPanel.setOpaque(false);
						{
							impressionLabel = new JLabel("Impression: ");
							impressionLabel.setBounds(10, 15, 70, 23);
							optionsPanel.add(impressionLabel);
						}
						{
							DefaultComboBoxModel impressionModel = new DefaultComboBoxModel();
							impressionComboBox.setModel(impressionModel);
							impressionComboBox.addActionListener(this);
							impressionComboBox.setBounds(87, 15, 165, 23);
							optionsPanel.add(impressionComboBox);
						}
					}
				}
				{
					actionButton = new JButton();
					// The action command, not the button text, drives actionPerformed; the text
					// and the command are set together everywhere they change.
					actionButton.setText(ActionCommands.CAPTURE.getValue());
					actionButton.setActionCommand(ActionCommands.CAPTURE.getValue());
					actionButton.addActionListener(this);
					actionButton.setLayout(new BorderLayout());
					settingsPanel.add(actionButton, BorderLayout.SOUTH);
				}
			}
			{
				centerPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
				centerPanel.setOpaque(false);
				centerPanel.setDividerLocation(250);
				add(centerPanel, BorderLayout.CENTER);
				{
					westPanel = new JPanel();
					centerPanel.add(westPanel);
					westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.Y_AXIS));
					westPanel.setOpaque(false);
					{
						fSelector = new HandSegmentSelector();
						fSelector.setMinimumSize(new Dimension(250, 100));
						fSelector.setMaximumSize(new Dimension(500, 150));
						fSelector.setOpaque(false);
						// Starts with all palm parts; updatePositionList later swaps in a scenario
						// limited to the selected scanner's positions.
						fSelector.setScenario(Scenario.ALL_PALMS);
						// Mirrors the first selected position into the combo box for its hand.
						// Both boxes are cleared first, so at most one of them shows a selection.
						// The resulting item event reaches positionListener, whose contains check
						// stops there.
						fSelector.addChangeListener(new ChangeListener() {

							@Override
							public void stateChanged(ChangeEvent e) {
								List<NFPosition> selectedPositions = fSelector.getSelectedPositions();
								if ((selectedPositions != null) && (selectedPositions.size() > 0)) {
									NFPosition position = selectedPositions.get(0);
									DefaultComboBoxModel model;
									leftHandPosComboBox.setSelectedItem(null);
									rightHandPosComboBox.setSelectedItem(null);
									if (NFPosition.isLeft(position)) {
										model = (DefaultComboBoxModel) leftHandPosComboBox.getModel();
									} else {
										model = (DefaultComboBoxModel) rightHandPosComboBox.getModel();
									}
									model.setSelectedItem(position);

									updateHint(!fileRadioButton.isSelected(), false);
								}
							}
						});
						westPanel.add(fSelector);
					}
					{
						positionsPanel = new JPanel();
						westPanel.add(positionsPanel);
						positionsPanel.setOpaque(false);
						positionsPanel.setLayout(new BorderLayout());
						positionsPanel.setPreferredSize(new Dimension(250, 20));
						positionsPanel.setMaximumSize(new Dimension(250, 20));
						{
							Font font = new Font("Tahoma", Font.PLAIN, 9);
							leftHandPosComboBox = new JComboBox();
							leftHandPosComboBox.setPreferredSize(new Dimension(123, 20));
							leftHandPosComboBox.setMinimumSize(new Dimension(123, 20));
							leftHandPosComboBox.setFont(font);
							leftHandPosComboBox.addItemListener(positionListener);
							positionsPanel.add(leftHandPosComboBox, BorderLayout.WEST);

							rightHandPosComboBox = new JComboBox();
							rightHandPosComboBox.setPreferredSize(new Dimension(127, 20));
							rightHandPosComboBox.setMinimumSize(new Dimension(127, 20));
							rightHandPosComboBox.setFont(font);
							rightHandPosComboBox.addItemListener(positionListener);
							positionsPanel.add(rightHandPosComboBox, BorderLayout.EAST);
						}
					}
					{
						palmListPanel = new JPanel(new BorderLayout());
						westPanel.add(palmListPanel);
						palmListPanel.setOpaque(false);
						{
							palmListPanel.setBorder(BorderFactory.createTitledBorder("Enrolled positions"));
							{
								JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
								panel.setOpaque(false);
								palmListPanel.add(panel, BorderLayout.NORTH);
								{
									removeButton = new JButton("Remove");
									removeButton.addActionListener(this);
									panel.add(removeButton);
								}
							}
						}
						{
							// Single selection only: choosing a record shows its template and
							// image in the view, and an empty selection clears both.
							palmList = new JList(new DefaultListModel());
							palmListPanel.add(new JScrollPane(palmList), BorderLayout.CENTER);
							palmList.setOpaque(false);
							palmList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
							palmList.addListSelectionListener(new ListSelectionListener() {

								@Override
								public void valueChanged(ListSelectionEvent e) {
									PalmRecord record = (PalmRecord) palmList.getSelectedValue();
									view.setTemplate(record == null ? null : record.getRecord());
									view.setImage(record == null ? null : record.getImage());
								}
							});
						}
					}
				}
				{
					viewPanel = new JPanel(new BorderLayout());
					centerPanel.add(viewPanel);
					viewPanel.setOpaque(false);
					{
						messagePanel = new JPanel();
						messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
						messagePanel.setBorder(new TitledBorder("Message box"));
						messagePanel.setOpaque(false);
						messagePanel.setPreferredSize(new Dimension(300, 60));
						viewPanel.add(messagePanel, BorderLayout.NORTH);
						{
							hintLabel = new JLabel("Hint: ");
							messagePanel.add(hintLabel);
						}
						{
							messagePanel.add(Box.createRigidArea(new Dimension(0, 10)));
							statusLabel = new JLabel();
							messagePanel.add(statusLabel);
						}
					}
					{
						scrollPane = new JScrollPane();
						viewPanel.add(scrollPane);
						{
							view = new NFView();
							// Autofit scales the palm image to the scroll pane instead of showing
							// it at full size.
							view.setAutofit(true);
							scrollPane.setViewportView(view);
						}
					}
				}
			}
		}
		{
			// Sits outside the instance guard, so it runs on every call; the progress bar stays
			// hidden until a worker reports progress.
			southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			southPanel.setPreferredSize(new Dimension(getWidth(), 20));
			add(southPanel, BorderLayout.SOUTH);
			{
				progressBar = new JProgressBar();
				southPanel.add(progressBar);
				progressBar.setIndeterminate(true);
				progressBar.setStringPainted(true);
				progressBar.setString("Extracting features...");
				progressBar.setVisible(false);
			}
		}
		// Holds the shared device collection's monitor while updateDeviceList iterates over it.
		synchronized (Devices.getInstance().getPalmScanners().getDevices()) {
			updateDeviceList();
		}
		Devices.getInstance().getPalmScanners().addDevicesChangeListener(this);
		instance = this;
	}

	/**
	 * Rebuilds both per-hand combo boxes from the given set and selects the first left-hand
	 * position in the selector. If the set has no left-hand position, for example one holding only
	 * right-hand parts, first stays UNKNOWN_PALM and that value is what gets selected.
	 */
	private void updatePositionComboBoxes(EnumSet<NFPosition> positions) {

		DefaultComboBoxModel leftHand = (DefaultComboBoxModel) leftHandPosComboBox.getModel();
		DefaultComboBoxModel rightHand = (DefaultComboBoxModel) rightHandPosComboBox.getModel();

		NFPosition first = NFPosition.UNKNOWN_PALM;

		// Detaches positionListener while the models are emptied and refilled, because
		// DefaultComboBoxModel selects the first element added and would otherwise push that
		// choice into the selector.
		leftHandPosComboBox.removeItemListener(positionListener);
		rightHandPosComboBox.removeItemListener(positionListener);

		rightHand.removeAllElements();
		leftHand.removeAllElements();

		if (!positions.isEmpty()) {
			for (NFPosition pos : positions) {
				if (NFPosition.isLeft(pos)) {
					if (first == NFPosition.UNKNOWN_PALM) {
						first = pos;
					}
					leftHand.addElement(pos);
				} else {
					rightHand.addElement(pos);
				}
			}
		}

		leftHandPosComboBox.addItemListener(positionListener);
		rightHandPosComboBox.addItemListener(positionListener);

		// The selector is updated last, after the listeners are reattached, so its change listener
		// mirrors `first` into the combo box of the matching hand.
		rightHand.setSelectedItem(null);
		fSelector.clearSelection();
		fSelector.setSelected(first, true);

	}

	/**
	 * Picks one of four hints. With no selected position it asks for one. In file mode it asks for
	 * a file of that position. In live mode it asks to press Capture before capturing, or names
	 * the position and the scanner while capturing; for example, "Place LEFT_THENAR on the <device
	 * name> scanner".
	 */
	private void updateHint(boolean liveCapturing, boolean isCapturing) {
		String hint = "Hint: ";
		List<NFPosition> selected = fSelector.getSelectedPositions();
		NFPosition currentPosition = selected.size() > 0 ? selected.get(0) : null;
		if (currentPosition == null) {
			hint += "Select palm part to enroll";
		} else if (liveCapturing) {
			if (!isCapturing) {
				hint += "Press Capture button to start capturing.";
			} else {
				// The device may be null when the combo box is empty, in which case the scanner
				// name is left blank.
				PalmScanner device = getSelectedDevice();
				hint += "Place " + currentPosition + " on the "
						+ (device != null ? device.getDevice().getDisplayName() : "") + " scanner";
			}
		} else {
			hint += "Open file with " + currentPosition + " position.";
		}
		hintLabel.setText(hint);
	}

	/**
	 * Keeps only the positions for which isPalm is true, in the set's iteration order, so the
	 * custom scenario holds palm parts alone.
	 */
	private List<NFPosition> getPositions(EnumSet<NFPosition> positions) {
		List<NFPosition> result = new ArrayList<NFPosition>();
		for (NFPosition position : positions) {
			if (NFPosition.isPalm(position)) {
				result.add(position);
			}
		}
		return result;
	}

	/**
	 * Returns null when the device combo box has no selection.
	 */
	private PalmScanner getSelectedDevice() {
		return (PalmScanner) devicesComboBox.getSelectedItem();
	}

	/**
	 * Replaces the device entries from the shared palm scanner collection. With at least one
	 * device, the first is auto-selected on add, the position list follows it, and index 0 is then
	 * selected explicitly. With no devices, the file source is chosen; setSelected fires no
	 * ActionEvent, so updateOptions does not run from here.
	 */
	private void updateDeviceList() {
		NDeviceManager.DeviceCollection devices = Devices.getInstance().getPalmScanners().getDevices();
		DefaultComboBoxModel model = (DefaultComboBoxModel) devicesComboBox.getModel();
		model.removeAllElements();
		if (devices.size() != 0) {
			for (NDevice device : devices) {
				model.addElement(new PalmScanner((NFScanner) device));
			}
			if (model.getSize() > 0) {
				updatePositionList(false);
				devicesComboBox.setSelectedIndex(0);
			}
		} else {
			fileRadioButton.setSelected(true);
		}
	}

	/**
	 * Settles the source and sets the button command accordingly. In scanner mode with at least
	 * one scanner, the command is Capture and the impression is fixed by the device, so its combo
	 * box is disabled. Otherwise, including scanner mode with no scanners, the page falls back to
	 * files with the Open command. Impression, position and hint are then recomputed for whichever
	 * source ended up selected.
	 */
	private void updateOptions() {
		ActionCommands actionCommand;
		if (scannerRadioButton.isSelected()) {
			if (Devices.getInstance().getPalmScanners().getDevices().size() > 0) {
				devicesComboBox.setEnabled(true);
				actionCommand = ActionCommands.CAPTURE;
				impressionComboBox.setEnabled(false);
			} else {
				// Selecting through the ButtonGroup also deselects the scanner button, so the
				// later isSelected checks see the file source.
				sourceButtons.setSelected(fileRadioButton.getModel(), true);
				devicesComboBox.setEnabled(false);

				impressionComboBox.setEnabled(true);
				actionCommand = ActionCommands.OPEN;
				updatePositionList(true);
			}
		} else {
			devicesComboBox.setEnabled(false);

			impressionComboBox.setEnabled(true);
			actionCommand = ActionCommands.OPEN;
			updatePositionList(true);
		}
		updateImpressionList(fileRadioButton.isSelected());
		updatePositionList(fileRadioButton.isSelected());
		updateHint(!fileRadioButton.isSelected(), false);
		actionButton.setActionCommand(actionCommand.getValue());
		actionButton.setText(actionCommand.getValue());
	}

	/**
	 * In file mode it lists every palm impression type and keeps the previous choice if it is
	 * among them; with no previous choice it keeps NON_LIVE_SCAN_PALM if listed. In scanner mode
	 * it lists only the selected device's impression. With no device and no file mode, the list
	 * stays empty.
	 */
	private void updateImpressionList(boolean fromFile) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) impressionComboBox.getModel();
		// The current choice is read before the model is emptied, because removeAllElements clears
		// the selection.
		NFImpressionType impression = model.getSelectedItem() == null ? NFImpressionType.NON_LIVE_SCAN_PALM : (NFImpressionType) model.getSelectedItem();
		model.removeAllElements();
		PalmScanner device = getSelectedDevice();
		if (fromFile) {
			for (NFImpressionType item : NFImpressionType.values()) {
				if (NFImpressionType.isPalm(item)) {
					model.addElement(item);
				}
			}
			if (model.getIndexOf(impression) != -1) {
				model.setSelectedItem(impression);
			} else {
				model.setSelectedItem(model.getElementAt(0));
			}
		} else if (device != null) {
			model.addElement(device.getImpression());
			model.setSelectedItem(device.getImpression());
		}
	}

	/**
	 * File mode offers all ten palm positions. Scanner mode limits both the selector scenario and
	 * the combo boxes to the device's supported positions, and does nothing when no device is
	 * selected.
	 */
	private void updatePositionList(boolean fromFile) {
		if (fromFile) {
			fSelector.setScenario(Scenario.ALL_PALMS);
			updatePositionComboBoxes(PALM_POSITIONS);
		} else {
			PalmScanner device = getSelectedDevice();
			if (device != null) {
				fSelector.setScenario(new Scenario("Custom palms", HandSegmentSelector.SelectionMode.PALMS, getPositions(device.getSupportedPositions())));
				updatePositionComboBoxes(device.getSupportedPositions());
			}
		}
	}

	/**
	 * Runs only in scanner mode and needs a selected position and device. The view is cleared and
	 * the preview listener attached before the worker starts, so live frames reach the view during
	 * capture. The button then becomes Stop; finishCapturing restores it and removes the listener.
	 */
	private void startCapturing() {
		if (scannerRadioButton.isSelected()) {
			List<NFPosition> selected = fSelector.getSelectedPositions();
			if (selected.size() == 0) {
				MessageUtils.showInformation(PalmsPage.this, "Information", "Please select palm part for enrollment.");
			} else {
				NFPosition position = fSelector.getSelectedPositions().get(0);
				PalmScanner device = getSelectedDevice();
				if (device != null) {
					NFImpressionType impression = device.getImpression();
					enableControls(false);
					view.setTemplate(null);
					view.setImage(null);
					device.getDevice().addPreviewListener(this);
					updateHint(true, true);

					deviceWorker = new DeviceWorker(device, impression, position);
					deviceWorker.addPropertyChangeListener(this);
					deviceWorker.execute();

					actionButton.setActionCommand(ActionCommands.STOP.getValue());
					actionButton.setText(ActionCommands.STOP.getValue());
				}
			}
		}
	}

	/**
	 * The device combo box is touched only in scanner mode, so it stays disabled in file mode. The
	 * action button is left enabled so that a running capture can still be stopped.
	 */
	private void enableControls(boolean enabled) {
		scannerRadioButton.setEnabled(enabled);
		fileRadioButton.setEnabled(enabled);
		if (scannerRadioButton.isSelected()) {
			devicesComboBox.setEnabled(enabled);
		}
		impressionComboBox.setEnabled(enabled);
		fSelector.setEnabled(enabled);
		palmList.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		actionButton.setEnabled(true);
		leftHandPosComboBox.setEnabled(enabled);
		rightHandPosComboBox.setEnabled(enabled);
	}

	/**
	 * Cancels with interruption any worker still referenced, then resets the page through
	 * finishCapturing. Both validatePage and dispose call it, so leaving or closing the page ends
	 * a capture.
	 */
	private void stopCapturing() {
		if (extractionWorker != null) {
			extractionWorker.cancel(true);
			extractionWorker = null;
		}
		if (deviceWorker != null) {
			deviceWorker.cancel(true);
			deviceWorker = null;
		}
		finishCapturing();
	}

	/**
	 * Restores the Capture command and calls cancel on the selected scanner when it reports itself
	 * available. It then detaches the preview listener, clears the view image and resets the hint
	 * to the live, not-capturing text.
	 */
	private void finishCapturing() {
		enableControls(true);
		actionButton.setActionCommand(ActionCommands.CAPTURE.getValue());
		actionButton.setText(ActionCommands.CAPTURE.getValue());
		PalmScanner device = getSelectedDevice();
		if (device != null) {
			if (device.getDevice().isAvailable()) {
				device.getDevice().cancel();
			}
			device.getDevice().removePreviewListener(this);
		}
		view.setImage(null);
		updateHint(true, false);
	}

	/**
	 * Each preview frame is converted to an AWT image for the view, and the scanner image is then
	 * disposed. The status line is updated even for events without an image.
	 */
	@Override
	public void preview(NFScannerPreviewEvent event) {
		if (event.getImage() != null) {
			view.setImage(event.getImage().toImage());
			event.getImage().dispose();
		}
		statusLabel.setText("Status: " + event.getStatus().toString());
	}

	/**
	 * A new scanner is appended as-is; the selection and the source choice are left unchanged.
	 */
	@Override
	public void deviceAdded(NDeviceEvent event) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) devicesComboBox.getModel();
		model.addElement(new PalmScanner((NFScanner) event.getDevice()));
	}

	/**
	 * Drops every entry whose device equals the removed one and falls back to the file source when
	 * no scanner is left.
	 */
	@Override
	public void deviceRemoved(NDeviceEvent event) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) devicesComboBox.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			PalmScanner device = (PalmScanner) model.getElementAt(i);
			if (device.getDevice().equals(event.getDevice())) {
				model.removeElementAt(i);
			}
		}

		if (model.getSize() == 0) {
			fileRadioButton.setSelected(true);
		}
	}

	/**
	 * A refresh rebuilds the list from scratch through updateDeviceList.
	 */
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
	 * Dispatches by event source. For the action button, any command other than Capture or Stop
	 * opens a file. Remove asks for confirmation before dropping the selected record from the
	 * list. Either radio button re-runs updateOptions.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == actionButton) {
			if (ActionCommands.CAPTURE.getValue().equals(actionButton.getActionCommand())) {
				startCapturing();
			} else if (ActionCommands.STOP.getValue().equals(actionButton.getActionCommand())) {
				stopCapturing();
			} else {
				openFile();
			}
		} else if (e.getSource() == removeButton) {
			PalmRecord record = (PalmRecord) palmList.getSelectedValue();
			if (record == null) {
				MessageUtils.showInformation(PalmsPage.this, "Information", "No palm is selected.");
			} else {
				boolean remove = MessageUtils.showQuestion(this, "Removing", "Are you sure you want to remove the record?");
				if (remove) {
					DefaultListModel model = (DefaultListModel) palmList.getModel();
					model.removeElement(record);
				}
			}
		} else if (e.getSource() == fileRadioButton || e.getSource() == scannerRadioButton) {
			updateOptions();
		}
	}

	/**
	 * Only "progress" events matter here. Each worker sets progress 1 when it starts and 100 in
	 * its finally block. For example, 1 gives doProgress(true) and shows the bar, and 100 gives
	 * doProgress(false) and hides it.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("progress".equals(evt.getPropertyName())) {
			doProgress(((Integer) evt.getNewValue()).intValue() != 100);
		}
	}

	/**
	 * Publishes the enrolled records to WizardData before the base class stores its settings.
	 */
	@Override
	public void updateSettings(WizardSettings settings) {
		WizardData.getInstance().setPalms(getEnrolledPalms());
		super.updateSettings(settings);
	}

	/**
	 * initGUI must run before updateOptions, since updateOptions uses the components it builds.
	 * When WizardData holds no palms, the list is emptied, so a page shown again after the data
	 * was reset starts clean.
	 */
	@Override
	public void rendering(List<WizardPage> path, WizardSettings settings) {
		initGUI();
		updateOptions();
		if (WizardData.getInstance().getPalms().size() == 0) {
			clearRecords();
		}
		super.rendering(path, settings);
	}

	/**
	 * Stops any capture or extraction before the wizard moves past this page.
	 */
	@Override
	public boolean validatePage() {
		stopCapturing();
		return super.validatePage();
	}

	/**
	 * Stops work, releases the records and unsubscribes from device changes on the shared scanner
	 * collection.
	 */
	public void dispose() {
		stopCapturing();
		clearRecords();
		Devices.getInstance().getPalmScanners().removeDevicesChangeListener(this);
	}

	/**
	 * Extracts a template from a file image off the event thread. The AWT image for the record is
	 * made in the background, before the grayscale image is disposed. If extraction fails, the
	 * worker shows an error and cancels itself, so done returns without adding anything. Progress
	 * 100 is set in finally, so the bar is hidden on every path.
	 */
	private final class ExtractionWorker extends SwingWorker<NFExtractor.ExtractResult, Image> {

		private NGrayscaleImage image;
		private NFImpressionType impression;
		private NFPosition position;
		private Image resultImg;

		public ExtractionWorker(NFPosition position, NGrayscaleImage image, NFImpressionType impression) {
			this.image = image;
			this.impression = impression;
			this.position = position;
		}

		@Override
		protected NFExtractor.ExtractResult doInBackground() throws Exception {
			NFExtractor.ExtractResult result = null;
			setProgress(1);
			try {
				result = PalmTools.getInstance().getExtractor().extract(image, position, impression);
				NFEExtractionStatus status = result.getStatus();
				if (status != NFEExtractionStatus.TEMPLATE_CREATED) {
					MessageUtils.showError(PalmsPage.this.getParent(), "Error", "Template extraction failed: " + status);
					cancel(true);
				} else {
					// The conversion has to happen here because the finally block disposes the
					// source image.
					resultImg = image.toImage();
				}
			} catch (Exception e) {
				MessageUtils.showError(PalmsPage.this.getParent(), "Error", e.getMessage());
				cancel(true);
			} finally {
				if (image != null) {
					image.dispose();
				}
				setProgress(100);
			}
			return result;
		}

		@Override
		protected void done() {
			// A cancelled worker skips the list update, including the cancellations made inside
			// doInBackground on failure.
			if (isCancelled()) {
				return;
			}
			try {
				// Reached only when not cancelled, so get either returns the result or throws the
				// caught exceptions below.
				NFExtractor.ExtractResult result = get();
				if (result != null) {
					PalmRecord record = new PalmRecord(result.getRecord());
					record.setImage(resultImg);
					DefaultListModel model = (DefaultListModel) palmList.getModel();
					model.addElement(record);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			// Re-enables the controls after a successful extraction.
			enableControls(true);
			Thread.yield();
		}
	}

	/**
	 * Captures one palm image from a scanner, then extracts and records it off the event thread.
	 * Its Boolean result is never read. done calls finishCapturing whether the worker completed,
	 * failed or was cancelled.
	 */
	private final class DeviceWorker extends SwingWorker<Boolean, Void> {

		private PalmScanner device;
		private NFImpressionType impression;
		private NFPosition position;

		public DeviceWorker(PalmScanner device, NFImpressionType impression, NFPosition position) {
			this.device = device;
			this.impression = impression;
			this.position = position;
		}

		@Override
		protected Boolean doInBackground() throws Exception {
			// The cancel check comes before the capture so that a Stop pressed right after Capture
			// skips the scanner call.
			if (device != null) {
				if (isCancelled()) {
					return false;
				}
				NFExtractor.ExtractResult result = null;
				NGrayscaleImage grayscaleImage = null;
				NImage image = null;
				NFScanner.CaptureResult scannerResult = null;
				try {
					scannerResult = device.getDevice().capture(impression, position);
					// A non-OK capture status ends the worker with no record and no message; the
					// finally block still sets progress to 100.
					if (scannerResult.getStatus() != NBiometricStatus.OK) {
						return false;
					} else {
						// Clears the preview status line on the event thread once a good capture
						// has come in.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								statusLabel.setText("");
							}
						});
					}
					// A second cancel check after the capture, so a Stop during capture skips
					// extraction.
					if (isCancelled()) {
						return false;
					}
					setProgress(1);
					image = scannerResult.getImage();
					grayscaleImage = image.toGrayscale();
					result = PalmTools.getInstance().getExtractor().extract(grayscaleImage, position, impression);
					if (result.getStatus() != NFEExtractionStatus.TEMPLATE_CREATED) {
						MessageUtils.showError(PalmsPage.this.getParent(), "Error", "Template extraction failed: " + result.getStatus());
						return false;
					}
					// The AWT image is taken from the grayscale image before the finally block
					// disposes it.
					final PalmRecord rec = new PalmRecord(result.getRecord());
					rec.setImage(grayscaleImage.toImage());
					final DefaultListModel model = (DefaultListModel) palmList.getModel();
					// The list is changed on the event thread, before done() runs there.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							model.addElement(rec);
						}
					});
				} catch (Exception e) {
					// Failures are shown to the user and the worker cancels itself; done still
					// resets the page.
					MessageUtils.showError(PalmsPage.this.getParent(), "Error", e.getMessage());
					cancel(true);
				} finally {
					setProgress(100);
					if (image != null) {
						image.dispose();
					}
					if (grayscaleImage != null) {
						grayscaleImage.dispose();
					}
				}
			}
			// Also returned when no device was given, in which case nothing was captured.
			return true;
		}

		@Override
		protected void done() {
			// Resets the button, the preview listener and the hint on every outcome, so the page
			// can capture again.
			finishCapturing();
			Thread.yield();
		}
	}

}
