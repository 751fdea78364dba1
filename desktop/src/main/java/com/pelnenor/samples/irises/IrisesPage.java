/*
 * Enrolls one iris record per eye from image files. initGUI builds a right tile and a left tile,
 * each owning an IrisRecord. Open starts an ExtractionWorker for the selected tile, which reads
 * the file and extracts off the event thread, and its done() writes the result into that tile's
 * record. The worker field is shared state: startWorker sets it and disables Open, and
 * workerFinished clears it only for the current worker. rendering keeps or clears the records
 * according to WizardData, updateSettings hands over the enrolled ones, and validatePage and
 * dispose first cancel any running job.
 */
package com.pelnenor.samples.irises;

import com.pelnenor.biometrics.NEEExtractionStatus;
import com.pelnenor.biometrics.NEExtractor;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImages;
import com.pelnenor.samples.ActionCommands;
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
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;
import org.jdesktop.swingworker.SwingWorker;

/**
 * Wizard page that enrolls irises from image files. It shows one tile per eye: a click selects a
 * tile, Open reads an image of that eye and extracts its record into the tile, and right-click
 * Delete clears it. The enrolled tiles' records become the wizard's irises when the wizard moves
 * on.
 */
public final class IrisesPage extends NWizardPage implements ActionListener {

	/**
	 * Always two tiles, right eye first and then left; the array is null until the first build,
	 * and initGUI uses that as its flag.
	 */
	private Iris[] tiles;
	private JButton actionButton;
	private JLabel statusLabel;
	private JProgressBar progressBar;
	/**
	 * The running job, or null when idle; startWorker sets it and workerFinished clears it.
	 */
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
		actionButton = new JButton(ActionCommands.OPEN.getValue());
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
				// Only a change to true acts, so setting the other tiles to false here triggers
				// nothing further.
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
			// Each tile's title names the eye of its record.
			scrollPane.setBorder(BorderFactory.createTitledBorder(((IrisRecord) tile.getRecord()).getPosition() + " iris"));
			centerPanel.add(scrollPane);
		}

		JPanel southPanel = new JPanel(new BorderLayout());
		add(southPanel, BorderLayout.SOUTH);
		// A space rather than an empty string keeps the label's height in the south panel before
		// any status text appears.
		statusLabel = new JLabel(" ");
		southPanel.add(statusLabel, BorderLayout.WEST);
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		progressBar.setVisible(false);
		southPanel.add(progressBar, BorderLayout.EAST);
	}

	/**
	 * The selected tile; null, after telling the user to select one, when none is.
	 */
	private Iris getSelectedTile() {
		Iris tile = null;
		// The loop keeps the last selected tile in array order.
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
			// The tile is passed to the worker, so the result lands in the eye chosen now even if
			// the selection changes during extraction.
			startWorker(new ExtractionWorker(tile, fc.getSelectedFile().getAbsolutePath()));
		}
	}

	private void startWorker(ExtractionWorker newWorker) {
		worker = newWorker;
		// Open stays disabled while a job runs, so the button cannot start a second worker.
		actionButton.setEnabled(false);
		progressBar.setVisible(true);
		statusLabel.setText(" ");
		worker.execute();
	}

	private void stopExtraction() {
		ExtractionWorker running = worker;
		if (running != null) {
			// Cancels the job and resets at once; the later done() finds the worker field changed
			// and returns because the job is cancelled.
			running.cancel(true);
			workerFinished(running);
		}
	}

	private void workerFinished(ExtractionWorker finished) {
		// The identity check stops an older worker's done() from resetting the state of a newer
		// job.
		if (worker == finished) {
			worker = null;
			actionButton.setEnabled(true);
			progressBar.setVisible(false);
		}
	}

	private void clearRecords() {
		for (Iris tile : tiles) {
			// The tiles keep their record objects; only the contents of those records are cleared.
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
			// Only enrolled tiles are handed over, so the list holds zero, one or two records.
			if (tile.isEnrolled()) {
				irises.add((IrisRecord) tile.getRecord());
			}
		}
		WizardData.getInstance().setIrises(irises);
		super.updateSettings(settings);
	}

	@Override
	public boolean validatePage() {
		// Any running extraction is cancelled before the base check, and its result is discarded.
		stopExtraction();
		return super.validatePage();
	}

	@Override
	public void dispose() {
		stopExtraction();
		clearRecords();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the Open button registers this listener, so every event opens a file.
		openFile();
	}

	/**
	 * Reads the tile's eye from the image file and extracts its iris; on success the tile's record
	 * takes the new record, image and segmentation details.
	 */
	private final class ExtractionWorker extends SwingWorker<NEExtractor.ExtractResult, Void> {

		private final Iris tile;
		private final NEPosition position;
		private final String fileName;
		private Image image;
		private String failure;

		ExtractionWorker(Iris tile, String fileName) {
			this.tile = tile;
			// The position is read on the event thread at construction, so the background thread
			// never reads the tile.
			this.position = ((IrisRecord) tile.getRecord()).getPosition();
			this.fileName = fileName;
		}

		@Override
		protected NEExtractor.ExtractResult doInBackground() throws Exception {
			NImage nImage = null;
			NGrayscaleImage grayscaleImage = null;
			try {
				// Exceptions here, such as from an unreadable file, reach done() as an
				// ExecutionException.
				nImage = NImage.fromFile(fileName);
				grayscaleImage = nImage.toGrayscale();
				NEExtractor.ExtractResult result = IrisTools.getInstance().getExtractor().extract(grayscaleImage, position);
				if (result.getStatus() != NEEExtractionStatus.TEMPLATE_CREATED) {
					failure = "Template extraction failed: " + result.getStatus();
					return null;
				}
				// The tile image comes from the original image rather than the grayscale copy, and
				// it is converted before the finally block disposes that image.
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
			// Runs first so Open comes back on every outcome, including failure and cancellation.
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
					// The record and image are set before the segmentation details, because the
					// segmentation setter is what prompts the tile to update.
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
