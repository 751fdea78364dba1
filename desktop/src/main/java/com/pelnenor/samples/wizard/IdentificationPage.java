/*
 * Identifies the wizard's template against the local database or a cluster on a SwingWorker, then
 * writes a ranked result text to WizardData and moves the wizard on. rendering builds the GUI
 * once, cancels any running worker through clear, locks navigation and starts a new worker.
 * doInBackground collects score and ID pairs. done runs on the event thread and passes them, or
 * null after a failure, to setIdentificationResult, which formats the text and calls next.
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

public class IdentificationPage extends NWizardPage {

	/**
	 * Set to this after the first initGUI so the progress bar is built only once.
	 */
	private IdentificationPage instance = null;
	/**
	 * The worker still running, or null once cleared; rendering cancels the previous one before
	 * starting another.
	 */
	private IdentificationWorker backgroundWorker;
	private JProgressBar progressBar;

	public IdentificationPage() {
		super("Identification", "Identification");
	}

	/**
	 * cancel(true) interrupts a running worker, whose done then returns at once; nulling the field
	 * makes repeated calls harmless.
	 */
	private void clear() {
		if (backgroundWorker != null) {
			backgroundWorker.cancel(true);
			backgroundWorker = null;
		}
	}

	/**
	 * The catch only logs and still marks the page as built, so a failure while building is not
	 * retried.
	 */
	private void initGUI() {
		if (instance == null) {
			try {
				this.setOpaque(false);
				this.setLayout(new FlowLayout());
				this.setPreferredSize(new java.awt.Dimension(650, 600));
				progressBar = new JProgressBar();
				add(progressBar);
				progressBar.setBounds(77, 212, 509, 55);
				progressBar.setPreferredSize(new Dimension(456, 14));
				progressBar.setIndeterminate(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = this;
		}
	}

	/**
	 * Null or empty results give "not identified" unless the wizard has already failed, in which
	 * case done has set the failure text and it is kept.
	 */
	private void setIdentificationResult(List<IdentificationResult> results) {		
		progressBar.setIndeterminate(false);
		progressBar.setValue(100);
		if (results == null || results.isEmpty()) {
			if (!WizardData.getInstance().getWizardFailed()) {
				WizardData.getInstance().setResultString("Template was not identified.");
			}
		}else {
			int maxScore = 0;
			int index = 0;
			for (int i = 0; i < results.size(); i++) {
				// Greater-or-equal lets a later entry win ties: scores [30, 55, 55] pick index 2.
				if (results.get(i).getScore() >= maxScore) {
					maxScore = results.get(i).getScore();
					index = i;
				}
			}
			// A best score of 0 counts as no match even when the list is not empty.
			if(results.get(index).getScore() > 0 ){
				StringBuilder resultStringBuilder = new StringBuilder("Template identified\n");
				
				String resultFormat = "\tID: %s\n\tScore: %d\n\n";

				resultStringBuilder.append(String.format(resultFormat, results.get(index).getId(),results.get(index).getScore()));
				// The best entry is listed first; the rest follow in list order, not sorted by
				// score.
				for(int i=0; i< results.size(); i++){
					if(i != index) {
						resultStringBuilder.append(String.format(resultFormat, results.get(i).getId(), results.get(i).getScore()));
					}
						
				}
				WizardData.getInstance().setResultString(resultStringBuilder.toString());
			}else {
				WizardData.getInstance().setResultString("Template was not identified.");
			}
		}
		// Called in every case, failure included; the factory then returns the result page.
		getController().next();
	}

	@Override
	public void rendering(List<WizardPage> path, WizardSettings settings) {
		super.rendering(path, settings);
		initGUI();
		clear();
		setNextEnabled(false);
		setPrevEnabled(false);
		setFinishEnabled(false);
		backgroundWorker = new IdentificationWorker(WizardData.getInstance().getTemplate());
		backgroundWorker.execute();
	}

	public void dispose() {
		clear();
	}

	private class IdentificationWorker extends SwingWorker<List<IdentificationResult>, Integer> {

		private NTemplate template;

		IdentificationWorker(NTemplate template) {
			this.template = template;
		}

		@Override
		protected List<IdentificationResult> doInBackground() throws Exception {
			List<IdentificationResult> res = new ArrayList<IdentificationResult>();
			if(ConnectionSettings.getInstance().getUseLocalDatabase()){
				Database db = Database.getInstance();
				LocalMatcher matcher = LocalMatcher.getInstance();
				// save serializes the template; clear rewinds the buffer so all of its capacity is
				// copied into the array passed to identify.
				ByteBuffer buffer = WizardData.getInstance().getTemplate().save().toByteBuffer();
				byte[] bytes = new byte[buffer.capacity()];
				buffer.clear();
				buffer.get(bytes, 0, bytes.length);
				LocalMatcherResult[] results = matcher.identify(bytes, db);
				for(LocalMatcherResult result : results){
					res.add(new IdentificationResult(result.getScore(), result.getId()));
				}
			}else{
				ClusterClient cluster = ClusterClient.getInstance();
				List<TaskParameter> parameters = new ArrayList<TaskParameter>();
				GeneralSettings settings = GeneralSettings.getInstance();
				// Matching threshold (100) and fusion type (200) of the biometric module (0)
				parameters.add(new TaskParameter(0, 100, settings.getMatchingThreshold()));
				parameters.add(new TaskParameter(0, 200, settings.getFusionType().getValue()));
				// Each modality present in the template appends its own matcher parameters to the
				// two shared ones.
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
				// Unlike the duplicate check, the number of results returned is taken from the
				// general settings.
				ClusterClientMatchingTask task = cluster.addMatchingTask(template, "SELECT node_id, dbid FROM node_tbl", TaskMode.NORMAL, parameters, settings.getResultsLimit());
				cluster.waitMatchingTaskResult(task);
				// When the task has no results the method returns an empty list, which reads as
				// "not identified".
				if(task.results != null){
					for(ClusterResult result : task.results){ 	
						res.add(new IdentificationResult(result.getSimilarity(), result.getId()));
					}
				}
			}
			return res;
		}

		/**
		 * A cancelled identification reports nothing. On any other failure the stack trace lines
		 * and then the message go into the failure text, and res stays null.
		 */
		@Override
		protected void done() {
			if (isCancelled()) {
				return;
			}
			// Stays null after a failure, so setIdentificationResult keeps the failure text
			// instead of writing its own.
			List<IdentificationResult> res = null;
			try {
				res = get();
			} catch (Exception ex) {
				ex.printStackTrace();
				String s="";
				// Each stack frame is followed by a line break, then the exception message ends
				// the text.
				for(int i=0; i<ex.getStackTrace().length;i++){
					s = s + ex.getStackTrace()[i]+"\n";
				}
				s = s+ ex.getMessage();
				WizardData.getInstance().setWizardFailed("Identification failed: \n"+s);
			}
			setIdentificationResult(res);
			super.done();
		}
	}	
	/**
	 * Holds one match, the score and the record ID, for ranking and formatting in
	 * setIdentificationResult.
	 */
	private class IdentificationResult{
		private int score;
		private String id;
		
		public IdentificationResult(int score, String id){
			this.score = score;
			this.id = id;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
		
	}
}
