/*
 * Runs a duplicate search for the wizard's current template on a SwingWorker while an
 * indeterminate progress bar is shown, then records whether enrollment may go ahead and moves the
 * wizard on. rendering builds the GUI once, cancels any earlier worker, locks navigation and
 * starts a new worker. The worker matches against the local database or a cluster, as
 * ConnectionSettings chooses, and reduces all scores to the highest one. done runs on the event
 * thread and passes that score to setDuplicateCheckResult, which writes "TemplateIsValid" and a
 * result string and calls next. State shared with other pages travels through the WizardData
 * singleton and the controller's settings.
 */
package com.pelnenor.samples.wizard;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.cluster.ClusterResult;
import com.pelnenor.cluster.TaskMode;
import com.pelnenor.cluster.TaskParameter;
import com.pelnenor.samples.Database;
import com.pelnenor.samples.connection.ClusterClient;
import com.pelnenor.samples.connection.ClusterClientMatchingTask;
import com.pelnenor.samples.connection.ConnectionSettings;
import com.pelnenor.samples.faces.FaceTools;
import com.pelnenor.samples.fingers.FingerTools;
import com.pelnenor.samples.irises.IrisTools;
import com.pelnenor.samples.matching.LocalMatcher;
import com.pelnenor.samples.matching.LocalMatcherResult;
import com.pelnenor.samples.palms.PalmTools;
import com.pelnenor.samples.settings.GeneralSettings;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;
import org.jdesktop.swingworker.SwingWorker;

public class DuplicateCheckPage extends NWizardPage{
	
	/**
	 * Set to this after the first initGUI, so later renderings reuse the same progress bar instead
	 * of adding another.
	 */
	private DuplicateCheckPage instance;
	/**
	 * The worker still running, or null once stopped; only one is kept, so rendering cancels the
	 * old one before replacing it.
	 */
	private DuplicateCheckWorker backgroundWorker;
	private JProgressBar progressBar;

	public DuplicateCheckPage() {
		super("Check For Duplicates", "Check For Duplicates");
	}

	/**
	 * The catch only logs and still marks the page as built, so a failure while building is not
	 * retried on the next rendering.
	 */
	private void initGUI() {
		if(instance == null){
			try {
				this.setLayout(new FlowLayout());
				setPreferredSize(new Dimension(728, 290));
				progressBar = new JProgressBar();
				add(progressBar);
				progressBar.setValue(100);
				progressBar.setIndeterminate(true);
				// Under the FlowLayout set above, the layout sizes the bar from its preferred size
				// rather than from these bounds.
				progressBar.setBounds(112, 125, 509, 55);
				progressBar.setPreferredSize(new Dimension(456, 14));
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = this;
		}
	}
		
	/**
	 * cancel(true) interrupts a running worker, and its done then sees isCancelled and leaves the
	 * page alone; nulling the field lets rendering and dispose both call this safely in any order.
	 */
	private void stop() {
		if (backgroundWorker != null) {
			backgroundWorker.cancel(true);
			backgroundWorker = null;
		}
	}
	
	/**
	 * A score of -1 means the check failed: the settings are left as they were and the
	 * wizard-failed flag set in done makes the factory go straight to the result page. Otherwise a
	 * highest score of 0 marks the template valid and anything above it, say 45, marks a
	 * duplicate.
	 */
	public void setDuplicateCheckResult(int maxMatchingScore) {
		progressBar.setIndeterminate(false);
		progressBar.setValue(100);
		if (maxMatchingScore != -1) {
			if (maxMatchingScore == 0) {
				getController().getSettings().put("TemplateIsValid", true);
				WizardData.getInstance().setResultString("No template duplicates were found.\n");
			} else {
				// Any other score stops the result page from enrolling.
				getController().getSettings().put("TemplateIsValid", false);
				WizardData.getInstance().setResultString("Duplicate template was found.\n");
			}
		}
		// Called in every case, so the page always leaves itself without the user pressing Next.
		getController().next();
	}

	@Override
	public void rendering(List<WizardPage> path, WizardSettings settings) {
		super.rendering(path, settings);
		initGUI();
		stop();
		// Navigation stays off while matching runs; setDuplicateCheckResult moves on once the
		// worker finishes.
		setNextEnabled(false);
		setPrevEnabled(false);
		setFinishEnabled(false);
		backgroundWorker = new DuplicateCheckWorker(WizardData.getInstance().getTemplate());
		backgroundWorker.execute();
	}

	public void dispose() {
		stop();
	}
	
	private class DuplicateCheckWorker extends SwingWorker<Integer, Integer> {

		private NTemplate template;
		
		DuplicateCheckWorker(NTemplate template) {
			super();
			this.template = template;
		}
		
		@Override
		protected Integer doInBackground() throws Exception {
			// max starts at 0 and takes each score that is greater or equal, so no results give 0
			// (no duplicate) and scores 12, 40, 7 give 40.
			int max = 0;
			if(ConnectionSettings.getInstance().getUseLocalDatabase()){
				Database db = Database.getInstance();
				LocalMatcher m = LocalMatcher.getInstance();
				// save serializes the template; clear rewinds the buffer to position 0 with the
				// limit at capacity, so the whole buffer is copied into the array that identify
				// takes.
				ByteBuffer buffer = WizardData.getInstance().getTemplate().save().toByteBuffer();
				byte[] bytes = new byte[buffer.capacity()];
				buffer.clear();
				buffer.get(bytes, 0, bytes.length);
				LocalMatcherResult[] results = m.identify(bytes, db);
				for(LocalMatcherResult result : results){
					if(result.getScore() >= max){
						max = result.getScore();
					}
				}
			}else{
				ClusterClient cluster = ClusterClient.getInstance();
				List<TaskParameter> parameters = new ArrayList<TaskParameter>();
				GeneralSettings settings = GeneralSettings.getInstance();
				// Matching threshold (100) and fusion type (200) of the biometric module (0)
				parameters.add(new TaskParameter(0, 100, settings.getMatchingThreshold()));
				// Each modality present in the template then appends its own matcher parameters to
				// the two shared ones.
				parameters.add(new TaskParameter(0, 200, settings.getFusionType().getValue()));
				if (template.getFaces() != null) {
					FaceTools.addRemoteMatcherParametersFromApplicationSettings(parameters);
				}

				if (template.getFingers() != null) {
					FingerTools.addRemoteMatcherParametersFromApplicationSettings(parameters);
				}

				if (template.getIrises() != null) {
					IrisTools.addRemoteMatcherParametersFromApplicationSettings(parameters);
				}

				if (template.getPalms() != null) {
					PalmTools.addRemoteMatcherParametersFromApplicationSettings(parameters);
				}
				ClusterClientMatchingTask task = cluster.addMatchingTask(template,"SELECT node_id, dbid FROM node_tbl", TaskMode.NORMAL, parameters, 10);
				// Blocks this worker thread, not the event thread, until the cluster task has
				// results.
				cluster.waitMatchingTaskResult(task);
				for(ClusterResult result : task.results){
					if(result.getSimilarity() >= max){
						max = result.getSimilarity();
					}
				}
			}
			return max;
		}

		/**
		 * A cancelled check reports nothing. On any other failure the template is dropped, the
		 * wizard is marked failed and -1 is passed on. The factory then routes to the result page.
		 */
		@Override
		protected void done() {
			if (isCancelled()) {
				return;
			}
			// get rethrows any failure from doInBackground, which the catch turns into a failed
			// wizard with the template cleared.
			int result = 0;
			try {
				result = get();		
			} catch (Exception ex) {
				WizardData.getInstance().setTemplate(null);
				WizardData.getInstance().setWizardFailed("Duplicate check failed: " + ex.getMessage());
				result = -1;
			}
			setDuplicateCheckResult(result);
			super.done();
		}
	}
}
