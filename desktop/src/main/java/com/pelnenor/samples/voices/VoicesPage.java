/*
 * Captures a spoken phrase from a microphone or a sound file, runs it through a voice extractor
 * and keeps the resulting template as the wizard's only voice record. Each time the page is shown
 * it builds its controls once, fills the phrase and microphone lists and starts a SwingWorker that
 * reads sound samples and publishes the sound level and extraction status back to the event
 * thread. For a microphone, the worker only reports the level until Start sets the phrase to
 * capture. For a file, extraction begins with the first sample. The event thread and the worker
 * share the volatile phraseToCapture and finishExtraction fields, while isUpdating keeps the combo
 * box listeners quiet while lists are rebuilt. When the page is left, an enrolled template
 * replaces the voices held in WizardData.
 */
package com.pelnenor.samples.voices;

import com.pelnenor.biometrics.NSEExtractionStatus;
import com.pelnenor.biometrics.NSExtractor;
import com.pelnenor.biometrics.NSRecord;
import com.pelnenor.devices.NDevice;
import com.pelnenor.devices.NDeviceManager;
import com.pelnenor.devices.NMicrophone;
import com.pelnenor.devices.event.NDeviceEvent;
import com.pelnenor.devices.event.NDevicesChangeListener;
import com.pelnenor.media.NAudioFormat;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaReader;
import com.pelnenor.media.NMediaType;
import com.pelnenor.samples.Devices;
import com.pelnenor.samples.util.MessageUtils;
import com.pelnenor.samples.util.Utils;
import com.pelnenor.samples.wizard.NWizardPage;
import com.pelnenor.samples.wizard.WizardData;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.sound.processing.NSoundProc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.List;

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
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;
import org.jdesktop.swingworker.SwingWorker;

public final class VoicesPage extends NWizardPage implements ActionListener, NDevicesChangeListener, PropertyChangeListener {

	/**
	 * Runs each time the page is shown, and initGUI builds the controls only on the first call.
	 * Cleared fields are kept when WizardData already holds a voice, so returning to the page
	 * still shows the earlier result.
	 */
	@Override
	public void rendering(List<WizardPage> path, WizardSettings settings) {
		initGUI();
		if (WizardData.getInstance().getVoices().size() == 0) {
			clear();
		}
		updatePhrasesList();
		// Holds the monitor of the microphone collection while its devices are copied into the
		// combo box.
		synchronized (Devices.getInstance().getMicrophones().getDevices()) {
			updateDeviceList();
		}
		// Restarts capture so a worker is running for whichever source is selected.
		updateSource();
		super.rendering(path, settings);
	}

	@Override
	public void updateSettings(WizardSettings settings) {
		// Only a record that reports itself enrolled replaces the stored voices, so leaving
		// without a new template keeps the previous one.
		if (newRecord != null && newRecord.isEnrolled()) {
			WizardData.getInstance().getVoices().clear();
			WizardData.getInstance().getVoices().add(newRecord);
		}
		super.updateSettings(settings);
	}

	@Override
	public boolean validatePage() {
		// Stops the worker before the wizard moves on, so no sampling or extraction outlives the
		// page.
		cancelCapturing();
		return super.validatePage();
	}

	public void dispose() {
		cancelCapturing();
		Devices.getInstance().getMicrophones().removeDevicesChangeListener(this);
	}

	/**
	 * Start works only while a worker is already running, which for a microphone means it is
	 * monitoring the sound level.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == openFileButton) {
			openFile();
		} else if (e.getSource() == editPhraseButton) {
			editPhrase();
		} else if (e.getSource() == startButton) {
			if (!isCapturing()) {
				return;
			}
			// Once this is non-null, the worker calls extractStart on its next sample.
			phraseToCapture = getSelectedPhrase();
			if (phraseToCapture == null) {
				return;
			}
			maxCaptureInterval = extractor.getMaxPhraseDurationRaw();
			tickCount = 0;
			// The maximum is the interval divided by the timer delay, rounded up. For example,
			// 5500 with a 1000 delay gives 5 + 1 = 6 ticks.
			statusProgressBar.setMaximum(maxCaptureInterval / timer.getDelay() + (((maxCaptureInterval % timer.getDelay()) != 0) ? 1 : 0));
			statusProgressBar.setValue(0);
			timer.start();
			updateControls();
		} else if (e.getSource() == stopButton) {
			// Only raises a flag. The worker ends the extraction when it handles its next sample.
			stopExtraction();
		}
	}

	public void deviceAdded(NDeviceEvent event) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) devicesComboBox.getModel();
		model.addElement(event.getDevice());
	}

	/**
	 * If the list becomes empty, the page falls back to the file source.
	 */
	public void deviceRemoved(NDeviceEvent event) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) devicesComboBox.getModel();
		model.removeElement(event.getDevice());
		NMicrophone device = getSelectedDevice();
		if (event.getDevice().equals(device)) {
			cancelCapturing();
		}
		if (model.getSize() == 0) {
			fileRadioButton.setSelected(true);
		}
	}

	public void devicesRefreshed(EventObject event) {
		updateDeviceList();
	}

	/**
	 * Device refresh finished: controls come back according to the current state.
	 */
	public void changed(EventObject event) {
		isUpdating = false;
		updateControls();
	}

	/**
	 * A device refresh is under way, so updateControls disables everything, including Start and
	 * Stop.
	 */
	public void changing(EventObject event) {
		isUpdating = true;
		updateControls();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Mirrors the worker's extracting flag into the page. SwingWorker delivers these events on
		// the event thread, so updateControls can touch Swing here.
		if ("extracting".equals(evt.getPropertyName())) {
			isExtracting = (Boolean) evt.getNewValue();
			updateControls();
		}
	}

	private synchronized void startCapturing() {
		// Drops any running worker first, so only one worker reads from a source at a time.
		cancelCapturing();

		finishExtraction = false;
		tickCount = 0;
		statusProgressBar.setValue(0);

		if (isCapturing()) {
			MessageUtils.showInformation(this, "Information", "Extraction is in progress. Please either stop extraction or wait till the end!");
			return;
		}

		if (deviceRadioButton.isSelected()) {
			if (microphone == null) {
				MessageUtils.showInformation(this, "Information", "No microphone selected. Please select microphone from the list and retry.");
				return;
			}

			// A format picked in the combo box is applied once and then cleared, so later restarts
			// use the microphone's current format.
			if (pendingFormat != null) {
				microphone.setCurrentFormat(pendingFormat);
				pendingFormat = null;
			}
			// The microphone only monitors the level until Start sets a phrase.
			phraseToCapture = null;
			microphone.startCapturing();
			startButton.setEnabled(true);
			stopButton.setEnabled(true);
		} else {
			Phrase phrase = getSelectedPhrase();
			if (phrase == null) {
				return;
			}
			// An empty label, such as after a cancelled file dialog, silently leaves capture
			// stopped.
			String fileName = fileNameLabel.getText();
			if (Utils.isNullOrEmpty(fileName)) {
				return;
			}
			if (!new File(fileName).exists()) {
				MessageUtils.showInformation(this, "Information", "Specified file does not exist. Please select another file and retry.");
				return;
			}
			try {
				mediaReader = new NMediaReader(fileName, EnumSet.of(NMediaType.AUDIO), false);
				if (pendingFormat != null) {
					mediaReader.getSource().setCurrentFormat(NMediaType.AUDIO, pendingFormat);
					pendingFormat = null;
				}
				// With a file, extraction is armed at once, and Start and Stop stay off because
				// the file plays through on its own.
				phraseToCapture = phrase;
				mediaReader.start();
				startButton.setEnabled(false);
				stopButton.setEnabled(false);
			} catch (IOException e) {
				// A file that cannot be opened as audio leaves no worker running.
				MessageUtils.showInformation(this, "Information", "Specified file can not be read as a sound. Please select another file and retry.");
				return;
			}
		}
		// The microphone is passed for both sources, so the worker's stop also stops a selected
		// microphone after a file run. The reader is passed only for a file.
		backgroundWorker = new BackgroundWorker(deviceRadioButton.isSelected(), microphone, deviceRadioButton.isSelected() ? null : mediaReader);
		// Lets the page hear the worker's "extracting" property changes.
		backgroundWorker.addPropertyChangeListener(this);
		backgroundWorker.execute();
	}

	private synchronized void stopExtraction() {
		// Volatile and read by the worker thread, which ends the extraction at its next sample.
		finishExtraction = true;
	}

	private void cancelCapturing() {
		if (isCapturing()) {
			// Interrupts the worker. SwingWorker then runs done(), and done() stops the timer and
			// the source.
			backgroundWorker.cancel(true);
		}
		// The reference is dropped even for a worker that has already finished.
		backgroundWorker = null;
	}

	private void openFile() {
		cancelCapturing();
		JFileChooser fc = new JFileChooser();
		// The dialog opens in the last folder used, which is saved again after a file is chosen.
		fc.setCurrentDirectory(new File(VoicesSettings.getInstance().getLastOpenedPath()));
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			fileNameLabel.setText(fc.getSelectedFile().getAbsolutePath());
			VoicesSettings.getInstance().setLastOpenedPath(fc.getCurrentDirectory().getAbsolutePath());
			VoicesSettings.getInstance().save();
		} else {
			// A cancelled dialog clears the file name, so the startCapturing call below returns
			// without starting.
			fileNameLabel.setText("");
		}
		startCapturing();
	}

	private void editPhrase() {
		// The modal dialog blocks until it is closed, and the phrase list is then reloaded to show
		// any edits.
		EditPhraseDialog dialog = new EditPhraseDialog(null);
		dialog.setPhrases(VoicesSettings.getInstance().getExtractorPhrases());
		dialog.setModal(true);
		dialog.setVisible(true);
		updatePhrasesList();
	}

	private boolean isCapturing() {
		// Only a worker in the STARTED state counts. A pending or finished worker, or no worker,
		// means no capture.
		return backgroundWorker != null ? backgroundWorker.getState().equals(SwingWorker.StateValue.STARTED) : false;
	}

	private void updateSource() {
		cancelCapturing();
		updateControls();
		// The devices combo box is enabled only for the microphone source after updateControls, so
		// the device list is refreshed only then.
		if (devicesComboBox.isEnabled()) {
			updateDeviceList();
		}
		startCapturing();
	}

	/**
	 * Combo boxes are enabled only when they have items, and Start and Stop also stay off during a
	 * device refresh. The wizard's Next and Prev buttons follow the same flag.
	 */
	private void setComponentsEnabled(boolean enabled) {
		phrasesComboBox.setEnabled(enabled && phrasesComboBox.getItemCount() > 0);
		editPhraseButton.setEnabled(enabled);
		deviceRadioButton.setEnabled(enabled);
		devicesComboBox.setEnabled(enabled && devicesComboBox.getItemCount() > 0);
		formatsComboBox.setEnabled(enabled && formatsComboBox.getItemCount() > 0);
		fileRadioButton.setEnabled(enabled);
		openFileButton.setEnabled(enabled);
		startButton.setEnabled(!isUpdating && enabled);
		stopButton.setEnabled(!isUpdating && enabled);
		setNextEnabled(enabled);
		setPrevEnabled(enabled);
	}

	private void updateControls() {
		// Enables everything first, then narrows the set down. Extracting or updating disables all
		// controls, and otherwise the selected source decides.
		setComponentsEnabled(true);
		if (isExtracting || isUpdating) {
			setComponentsEnabled(false);
		} else {
			if (deviceRadioButton.isSelected() && Devices.getInstance().getMicrophones().getDevices().size() == 0) {
				// Selecting the file button fires its listener, which calls updateSource.
				sourceButtons.setSelected(fileRadioButton.getModel(), true);
			}
			if (fileRadioButton.isSelected()) {
				// For the file source, capture starts as soon as a file is opened, so Start, Stop
				// and the microphone controls are disabled.
				startButton.setEnabled(false);
				stopButton.setEnabled(false);
				devicesComboBox.setEnabled(false);
				formatsComboBox.setEnabled(false);
			} else {
				openFileButton.setEnabled(false);
			}
		}
		// A running timer means an extraction was started with Start. Start stays off while Stop
		// is available unless a refresh is under way.
		if (timer.isRunning()) {
			startButton.setEnabled(false);
			stopButton.setEnabled(!isUpdating);
		}
	}

	private void updateDeviceList() {
		// Suppresses the devices combo box listener's cancel and restart for each item added. It
		// still updates the microphone and the format list.
		isUpdating = true;
		NDeviceManager.DeviceCollection devices = Devices.getInstance().getMicrophones().getDevices();
		DefaultComboBoxModel model = (DefaultComboBoxModel)devicesComboBox.getModel();
		// Reselects by display name. For example, if "A" was chosen before and the list is now [B,
		// A], A is selected again; otherwise the first device is selected.
		String selectedName = lastSelectedMic;
		model.removeAllElements();

		NDevice selectedDevice = null;
		if (devices.size() != 0) {
			for (NDevice device : devices) {
				model.addElement(device);
				if (device.getDisplayName().equals(selectedName)) {
					selectedDevice = device;
				}
			}
			if (selectedDevice != null) {
				devicesComboBox.setSelectedItem(selectedDevice);
			} else if (devicesComboBox.getItemCount() > 0) {
				devicesComboBox.setSelectedIndex(0);
			}
		} else {
			// With no microphones the page switches to the file source.
			fileRadioButton.setSelected(true);
		}
		isUpdating = false;
	}

	private void updatePhrasesList() {
		DefaultComboBoxModel model = (DefaultComboBoxModel) phrasesComboBox.getModel();
		// Rebuilding the model changes the selection, and the phrases combo box listener refreshes
		// the phrase and id labels from it.
		model.removeAllElements();
		for (Phrase phrase : VoicesSettings.getInstance().getExtractorPhrases()) {
			model.addElement(phrase);
		}
	}

	private void updateFormatList() {
		// Saves the caller's flag and restores it afterwards, so a call made during
		// updateDeviceList leaves the flag set.
		boolean updating = isUpdating;
		isUpdating = true;
		DefaultComboBoxModel model = (DefaultComboBoxModel)formatsComboBox.getModel();
		model.removeAllElements();
		if (microphone !=  null) {
			for (NMediaFormat format : microphone.getFormats()) {
				model.addElement(format);
			}
			NMediaFormat currentFormat = microphone.getCurrentFormat();
			if (currentFormat != null) {
				// A current format not in the microphone's list is added, so the combo box can
				// still show it as selected.
				if (model.getIndexOf(currentFormat) == -1) {
					model.addElement(currentFormat);
				}
				model.setSelectedItem(currentFormat);
			}
		}
		// The list now shows the microphone's real format, so an earlier unapplied choice is
		// discarded.
		pendingFormat = null;
		isUpdating = updating;
		formatsComboBox.setEnabled(formatsComboBox.getItemCount() > 0);
	}

	private void clear() {
		newRecord = null;
		fileNameLabel.setText("");
		setTimeLeft(0);
		soundLevelProgressBar.setValue(0);
		statusProgressBar.setValue(0);
	}

	private void timerTick() {
		// Ticks past the maximum are ignored. The timer is stopped by process or stop.
		tickCount++;
		if (tickCount <= statusProgressBar.getMaximum()) {
			statusProgressBar.setValue(tickCount);
			// Integer seconds remaining. For example, an interval of 5500, a delay of 1000 and
			// tickCount 2 give 3500 / 1000 = 3.
			setTimeLeft((maxCaptureInterval - tickCount * timer.getDelay()) / 1000);
		}
	}

	private void setTimeLeft(int timeLeft) {
		timeLabel.setText(String.format("%s seconds", timeLeft));
	}

	private NMicrophone getSelectedDevice() {
		return (NMicrophone)devicesComboBox.getSelectedItem();
	}

	private Phrase getSelectedPhrase() {
		// Shows an error and returns null when nothing is selected, and callers then abort.
		if (phrasesComboBox.getSelectedIndex() == -1) {
			MessageUtils.showError(this, "Error", "No phrase selected. Please select phrase and retry!");
			return null;
		}
		Phrase phrase = (Phrase) phrasesComboBox.getSelectedItem();
		if (phrase == null) {
			MessageUtils.showError(this, "Error", "Selected phrase is not Phrase object!");
			return null;
		}
		return phrase;
	}

	/**
	 * One batch item passed from the worker thread to process: the phrase text, the sound level,
	 * the extraction status and any record produced.
	 */
	private class BackgroundWorkerResult {

		private String phrase;
		private double soundLevel;
		private NSEExtractionStatus status;
		private NSRecord record;

		BackgroundWorkerResult(String phrase, double soundLevel, NSEExtractionStatus status, NSRecord record) {
			this.phrase = phrase;
			this.soundLevel = soundLevel;
			this.status = status;
			this.record = record;
		}

		public String getPhrase() {
			return phrase;
		}

		public double getSoundLevel() {
			return soundLevel;
		}

		public NSEExtractionStatus getStatus() {
			return status;
		}

		public NSRecord getRecord() {
			return record;
		}
	}

	/**
	 * Owns one capture run. doInBackground pulls samples from either the microphone or the file
	 * reader, and process, done and stop update the page on the event thread.
	 */
	private class BackgroundWorker extends SwingWorker<Boolean, BackgroundWorkerResult> {

		private boolean isFromMicrophone;
		private NMicrophone microphone;
		private NMediaReader mediaReader;
		/**
		 * Tracks whether extractStart has been called without a matching extractEnd, which the
		 * loop and the outer finally rely on.
		 */
		private boolean extracting = false;

		public BackgroundWorker(boolean isFromMicrophone, NMicrophone microphone, NMediaReader mediaReader) {
			this.isFromMicrophone = isFromMicrophone;
			this.microphone = microphone;
			this.mediaReader = mediaReader;
		}

		@Override
		protected Boolean doInBackground() throws Exception {
			try {
				while (!isCancelled()) {
					NSoundBuffer soundSample = null;
					try {
						soundSample = isFromMicrophone ? microphone.getSoundSample() : mediaReader.readAudioSample().getSoundBuffer();
						NSEExtractionStatus status = NSEExtractionStatus.NONE;
						if (soundSample != null) {
							double soundLevel = NSoundProc.getSoundLevel(soundSample);
							if (phraseToCapture != null) {
								if (!extracting) {
									extractor.extractStart(phraseToCapture.getId());
									// This assigns the page's field, because the local declared
									// below shadows the name only from its declaration onward.
									newRecord = null;
									setExtracting(true);
									// Cleared after the start, so a Stop pressed before extraction
									// began does not end it at once.
									finishExtraction = false;
									setExtracting(true);
								}
								status = extractor.extractNext(soundSample).getStatus();
								NSRecord newRecord = null;
								// The phrase text is read before phraseToCapture is cleared, so
								// the published result still names the phrase.
								String phraseId = phraseToCapture.getPhrase();
								if (!NSEExtractionStatus.NONE.equals(status) || finishExtraction) {
									NSExtractor.ExtractResult result = extractor.extractEnd();
									newRecord = result.getRecord();
									status = result.getStatus();
									phraseToCapture = null;
									setExtracting(false);
								}
								publish(new BackgroundWorkerResult(phraseId, soundLevel, status, newRecord));
							} else {
								// With no phrase armed, only the level is published, with status
								// NONE.
								publish(new BackgroundWorkerResult(null, soundLevel, status, null));
							}
						} else {
							// A null sample while extracting finishes the extraction with what was
							// gathered and ends the loop. With no extraction under way, a file
							// source ends the loop and a microphone just loops again.
							if (extracting) {
								NSExtractor.ExtractResult result = extractor.extractEnd();
								setExtracting(false);
								publish(new BackgroundWorkerResult((phraseToCapture != null) ? phraseToCapture.getPhrase() : null, 0, result.getStatus(), result.getRecord()));
								break;
							} else if (!isFromMicrophone) {
								break;
							}
						}
					} catch (Exception e) {
						// Errors on a single sample are printed and the loop goes on to the next
						// sample.
						e.printStackTrace();
					} finally {
						if (soundSample != null) {
							// Each sample is disposed after use, whether or not it was processed.
							soundSample.dispose();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Ends an extraction left open by cancellation or an error, so the extractor is
				// not left mid-run.
				if (extracting) {
					extractor.extractEnd();
					setExtracting(false);
				}
			}
			return true;
		}

		/**
		 * PropertyChangeSupport skips events whose old and new values are equal, so listeners hear
		 * only real changes.
		 */
		private void setExtracting(boolean value) {
			boolean oldExtracting = extracting;
			extracting = value;
			firePropertyChange("extracting", oldExtracting, extracting);
		}

		@Override
		protected void process(List<BackgroundWorkerResult> results) {
			for (BackgroundWorkerResult result : results) {
				if (isFromMicrophone) {
					// The level is scaled to the progress bar's default 0 to 100 range. For
					// example, 0.37 becomes 37, and anything above 1.0 is clipped to 100.
					int levelValue = (int)(result.getSoundLevel() * 100);
					if (levelValue > 100) {
						levelValue = 100;
					}
					soundLevelProgressBar.setValue(levelValue);
				}
				statusLabel.setText(result.getStatus().toString());
				// Any status other than NONE ends the extraction on screen by resetting the bars
				// and stopping the countdown timer.
				if (!NSEExtractionStatus.NONE.equals(result.getStatus())) {
					soundLevelProgressBar.setValue(0);
					statusProgressBar.setValue(0);
					timeLabel.setText("0 seconds");
					timer.stop();
					setExtracting(false);
					updateControls();
					if (NSEExtractionStatus.TEMPLATE_CREATED.equals(result.getStatus())) {
						// Only TEMPLATE_CREATED yields a record, which is wrapped together with
						// the phrase text.
						newRecord = new VoiceRecord(result.getRecord(), result.getPhrase());
					}
				}
				// Once a record exists, every later result, including plain level updates, shows
				// this text.
				if (newRecord != null) {
					statusLabel.setText("Template created!");
				}				
			}
		}

		@Override
		protected void done() {
			stop();
			super.done();
		}

		private void stop() {
			timer.stop();
			try {
				if (microphone != null) {
					microphone.stopCapturing();
				}
				if (mediaReader != null) {
					mediaReader.stop();
					// The reader is disposed here, so startCapturing opens a new one for each file
					// run.
					mediaReader.dispose();
				}
			} catch (Exception e) {
			}
			updateControls();
			setTimeLeft(0);
			soundLevelProgressBar.setValue(0);
			statusProgressBar.setValue(0);
		}
	}

	/**
	 * Set at the end of initGUI and used only to build the controls once per page.
	 */
	private VoicesPage instance = null;
	private NSExtractor extractor = null;
	private VoiceRecord newRecord;
	private NMicrophone microphone;
	private NMediaReader mediaReader;
	/**
	 * A format chosen by the user and applied to the source at the next startCapturing.
	 */
	private NAudioFormat pendingFormat;
	private BackgroundWorker backgroundWorker;
	private volatile boolean finishExtraction;
	private boolean isUpdating = false;
	private boolean isExtracting = false;
	/**
	 * Non-null means an extraction is armed. The event thread sets it and the worker clears it.
	 */
	private volatile Phrase phraseToCapture;
	private Timer timer;
	private int tickCount;
	/**
	 * Maximum phrase duration from the extractor, in the same unit as the timer delay.
	 */
	private int maxCaptureInterval;
	/**
	 * Static, so every page instance reselects the same microphone by display name.
	 */
	private static String lastSelectedMic;

	private JPanel phrasePanel;
	private JPanel sourcePanel;
	private JLabel phraseLabel;
	private JProgressBar soundLevelProgressBar;
	private JLabel soundLevelLabel;
	private JLabel fileNameLabel;
	private JComboBox formatsComboBox;
	private JLabel phraseIdLabel;
	private JButton editPhraseButton;
	private JLabel timeLabel;
	private JProgressBar statusProgressBar;
	private JLabel progressLabel;
	private JLabel statusLabel;
	private JButton stopButton;
	private JButton startButton;
	private JPanel capturePanel;
	private JRadioButton fileRadioButton;
	private JRadioButton deviceRadioButton;
	private JComboBox phrasesComboBox;
	private JComboBox devicesComboBox;
	private ButtonGroup sourceButtons;
	private JButton openFileButton;

	public VoicesPage() {
		this("Add voice", "Add voice to template (please follow the steps)");
	}

	public VoicesPage(String title, String description) {
		super(title, description);
	}

	private void initGUI() {
		// The controls use absolute positioning with fixed bounds inside a null-layout panel.
		if (instance == null) {
			setPreferredSize(new Dimension(650, 600));
			
			BorderLayout thisLayout = new BorderLayout();
			this.setLayout(thisLayout);
			
			{
				JPanel center = new JPanel(null);
				this.add(center);
				center.setMinimumSize(new Dimension(650, 600));
				center.setLayout(null);
				center.setOpaque(false);
				Font font = new Font("Tahoma", Font.BOLD, 12);

				{
					JLabel phraseStepLabel = new JLabel("1. Please select phrase from the list:");
					center.add(phraseStepLabel);
					phraseStepLabel.setBounds(13, 15, 544, 16);
				}
				{
					phrasePanel = new JPanel();
					center.add(phrasePanel);
					phrasePanel.setBorder(BorderFactory.createTitledBorder("Phrase"));
					phrasePanel.setLayout(null);
					{
						JLabel selectedPhraseLabel = new JLabel("Selected phrase:");
						phrasePanel.add(selectedPhraseLabel);
						selectedPhraseLabel.setBounds(8, 21, 90, 20);
					}
					phrasePanel.setBounds(12, 37, 545, 72);
					phrasePanel.setOpaque(false);
					{
						phrasesComboBox = new JComboBox<Object>(new DefaultComboBoxModel());
						phrasePanel.add(phrasesComboBox);
						phrasesComboBox.setBounds(110, 20, 331, 23);
						phrasesComboBox.addItemListener(new ItemListener() {
							public void itemStateChanged(ItemEvent e) {
								// Shows the selected phrase's text and id, or clears both labels
								// when nothing is selected.
								phraseLabel.setText((phrasesComboBox.getSelectedIndex() != -1) ? ((Phrase) phrasesComboBox.getSelectedItem()).getPhrase() : "");
								phraseIdLabel.setText((phrasesComboBox.getSelectedIndex() != -1) ? String.valueOf(((Phrase) phrasesComboBox.getSelectedItem()).getId()) : "");
							}
						});
					}
					{
						editPhraseButton = new JButton("Edit");
						phrasePanel.add(editPhraseButton);
						editPhraseButton.setBounds(453, 20, 76, 23);
						editPhraseButton.addActionListener(this);
					}
					{
						JLabel phraseIdCaptionLabel = new JLabel("Phrase Id:");
						phrasePanel.add(phraseIdCaptionLabel);
						phraseIdCaptionLabel.setBounds(8, 48, 64, 23);
					}
					{
						phraseIdLabel = new JLabel();
						phrasePanel.add(phraseIdLabel);
						phraseIdLabel.setText("");
						phraseIdLabel.setBounds(110, 52, 10, 16);
					}
				}
				{
					JLabel sourceStepLabel = new JLabel("2. Please select sound source:");
					center.add(sourceStepLabel);
					sourceStepLabel.setBounds(13, 115, 544, 16);
				}
				{
					sourcePanel = new JPanel();
					center.add(sourcePanel);
					sourcePanel.setBorder(BorderFactory.createTitledBorder("Source"));
					sourcePanel.setLayout(null);
					sourcePanel.setBounds(12, 136, 546, 79);
					sourcePanel.setOpaque(false);
					{
						sourceButtons = new ButtonGroup();
						{
							deviceRadioButton = new JRadioButton("Microphone:", true);
							sourcePanel.add(deviceRadioButton);
							sourceButtons.add(deviceRadioButton);
							deviceRadioButton.setOpaque(false);
							deviceRadioButton.setBounds(6, 20, 95, 23);
							deviceRadioButton.addItemListener(new ItemListener() {
								public void itemStateChanged(ItemEvent e) {
									if (e.getStateChange() == ItemEvent.SELECTED) {
										updateSource();
									}
								}
							});
						}
						{
							devicesComboBox = new JComboBox<Object>(new DefaultComboBoxModel());
							sourcePanel.add(devicesComboBox);
							devicesComboBox.setBounds(112, 20, 227, 23);
							devicesComboBox.addItemListener(new ItemListener() {
								public void itemStateChanged(ItemEvent e) {
									// Outside list rebuilds, a deselect cancels capture and a
									// select restarts it. The microphone field, the remembered
									// name and the format list follow the selection in every case.
									if (!isUpdating) {
										if (e.getStateChange() == ItemEvent.DESELECTED) {
											cancelCapturing();
										} else {
											startCapturing();
										}
									}
									// An empty list clears the microphone and the remembered name.
									if (devicesComboBox.getItemCount() == 0) {
										microphone = null;
										lastSelectedMic = "";
										return;
									}
									microphone = (NMicrophone)devicesComboBox.getSelectedItem();
									lastSelectedMic = microphone != null ? microphone.getDisplayName() : "";
									updateFormatList();
								}
							});
						}
						{
							fileRadioButton = new JRadioButton("Sound file:");
							sourcePanel.add(fileRadioButton);
							sourceButtons.add(fileRadioButton);
							fileRadioButton.setOpaque(false);
							fileRadioButton.setBounds(6, 48, 81, 23);
							fileRadioButton.addItemListener(new ItemListener() {
								public void itemStateChanged(ItemEvent e) {
									if (e.getStateChange() == ItemEvent.SELECTED) {
										updateSource();
									}
								}
							});
						}
						{
							openFileButton = new JButton("Open");
							sourcePanel.add(openFileButton);
							openFileButton.setBounds(445, 48, 85, 23);
							openFileButton.addActionListener(this);
						}
						{
							formatsComboBox = new JComboBox<Object>(new DefaultComboBoxModel());
							sourcePanel.add(formatsComboBox);
							formatsComboBox.setBounds(357, 20, 178, 23);
							formatsComboBox.addItemListener(new ItemListener() {
								public void itemStateChanged(ItemEvent e) {
									// A format the user picks restarts the microphone with it;
									// rebuilding the list picks none.
									if (e.getStateChange() == ItemEvent.SELECTED && !isUpdating) {
										pendingFormat = (NAudioFormat) e.getItem();
										if (isCapturing()) {
											startCapturing();
										}
									}
								}
							});
						}
						{
							fileNameLabel = new JLabel();
							sourcePanel.add(fileNameLabel);
							fileNameLabel.setBounds(112, 49, 315, 22);
						}
					}
				}
				{
					JLabel captureStepLabel = new JLabel("3. Press \"Start\" and say phrase:");
					center.add(captureStepLabel);
					captureStepLabel.setBounds(12, 223, 187, 16);
				}
				{
					phraseLabel = new JLabel("phrase");
					center.add(phraseLabel);
					phraseLabel.setFont(font);
					phraseLabel.setBounds(211, 222, 339, 16);
				}
				{
					capturePanel = new JPanel();
					center.add(capturePanel);
					capturePanel.setBounds(12, 244, 546, 140);
					capturePanel.setBorder(BorderFactory.createTitledBorder("Capture"));
					capturePanel.setLayout(null);
					capturePanel.setOpaque(false);
					{
						startButton = new JButton("Start");
						capturePanel.add(startButton);
						startButton.setBounds(17, 21, 66, 39);
						startButton.addActionListener(this);
					}
					{
						stopButton = new JButton("Stop");
						capturePanel.add(stopButton);
						stopButton.setEnabled(false);
						stopButton.setBounds(101, 21, 57, 39);
						stopButton.addActionListener(this);
					}
					{
						JLabel statusCaptionLabel = new JLabel("Status:");
						capturePanel.add(statusCaptionLabel);
						statusCaptionLabel.setBounds(184, 57, 35, 16);
					}
					{
						statusLabel = new JLabel("None");
						capturePanel.add(statusLabel);
						statusLabel.setFont(font);
						statusLabel.setBounds(260, 56, 269, 16);
					}
					{
						progressLabel = new JLabel("Capture progress:");
						capturePanel.add(progressLabel);
						progressLabel.setBounds(17, 89, 93, 16);
					}
					{
						statusProgressBar = new JProgressBar();
						capturePanel.add(statusProgressBar);
						statusProgressBar.setBounds(122, 85, 407, 22);
					}
					{
						JLabel timeLeftLabel = new JLabel("Time left:");
						capturePanel.add(timeLeftLabel);
						timeLeftLabel.setFont(font);
						timeLeftLabel.setBounds(385, 116, 66, 16);
					}
					{
						timeLabel = new JLabel("0 seconds");
						capturePanel.add(timeLabel);
						timeLabel.setFont(font);
						timeLabel.setBounds(461, 113, 68, 22);
						timeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
					}
					{
						soundLevelLabel = new JLabel("Sound level:");
						capturePanel.add(soundLevelLabel);
						soundLevelLabel.setBounds(184, 21, 64, 16);
					}
					{
						soundLevelProgressBar = new JProgressBar();
						capturePanel.add(soundLevelProgressBar);
						soundLevelProgressBar.setBounds(260, 23, 269, 16);
					}
				}
			}
			// Ticks once per second to drive the countdown. It is started by Start and stopped by
			// process or stop.
			timer = new Timer(1000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					timerTick();
				}
			});
			// Registered once here and removed in dispose.
			Devices.getInstance().getMicrophones().addDevicesChangeListener(this);
			// The extractor is shared from VoiceTools and used both for the phrase duration and by
			// the worker.
			extractor = VoiceTools.getInstance().getExtractor();
			instance = this;
		}
	}
}
