/*
 * Keeps one shared NMatcher, configured from the face, finger, iris, palm and voice settings
 * singletons, and uses it to compare one probe template against every record of a Database or to
 * compare two templates directly. getInstance creates the object lazily, and the constructor
 * copies all modality settings into the matcher. Settings changes reach the matcher only when one
 * of the update methods is called again. identify brackets the per-record identifyNext calls
 * between identifyStart and identifyEnd, reports progress to registered listeners, and stops early
 * once cancel() has set the shared flag.
 */
package com.pelnenor.samples.matching;

import com.pelnenor.biometrics.NMatcher;
import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.Database;
import com.pelnenor.samples.Record;
import com.pelnenor.samples.faces.FacesSettings;
import com.pelnenor.samples.fingers.FingersSettings;
import com.pelnenor.samples.irises.IrisesSettings;
import com.pelnenor.samples.matching.event.IdentificationProgressChangedEvent;
import com.pelnenor.samples.matching.event.IdentificationProgressListener;
import com.pelnenor.samples.palms.PalmsSettings;
import com.pelnenor.samples.voices.VoicesSettings;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.event.EventListenerList;

public class LocalMatcher {

	/**
	 * EventListenerList keeps a flat array of alternating listener class and listener instance,
	 * which the fire method walks in pairs.
	 */
	protected EventListenerList listeners = new EventListenerList();
	private NMatcher matcher;
	/**
	 * Volatile so that a write from cancel() on another thread is seen by the identify loop, which
	 * checks it without taking any lock.
	 */
	private volatile boolean cancelTask = false;
	private static LocalMatcher instance = null;

	public synchronized NMatcher getMatcher() {
		return matcher;
	}

	private LocalMatcher() {
		matcher = new NMatcher();
		updateMatcherSettings();
	}

	/**
	 * Static synchronization makes concurrent first calls build only one instance and one
	 * NMatcher.
	 */
	public static synchronized LocalMatcher getInstance() {
		if (instance == null) {
			instance = new LocalMatcher();
		}
		return instance;
	}

	private void updateMatcherSettings() {
		updateMatcherFaceSettings();
		updateMatcherFingerSettings();
		updateMatcherIrisSettings();
		updateMatcherPalmSettings();
		updateMatcherVoiceSettings();
	}

	public void updateMatcherFaceSettings() {
		FacesSettings faceSettings = FacesSettings.getInstance();
		matcher.setFacesMatchingSpeed(faceSettings.getMatcherSpeed());
		matcher.setFacesMatchingThreshold(faceSettings.getMatcherThreshold());
	}

	public void updateMatcherFingerSettings() {
		FingersSettings fingerSettings = FingersSettings.getInstance();
		matcher.setFingersMatchingSpeed(fingerSettings.getMatcherSpeed());
		matcher.setFingersMaximalRotation(fingerSettings.getMatcherMaximalRotation());
		matcher.setFingersMinMatchedCount(fingerSettings.getMatcherMinimalMatchedFingerCount());
		matcher.setFingersMinMatchedCountThreshold(fingerSettings.getMatcherMinimalMatchedFingerThreshold());
		matcher.setFingersMode(fingerSettings.getMatcherMode());
	}

	public void updateMatcherIrisSettings() {
		IrisesSettings irisSettings = IrisesSettings.getInstance();
		matcher.setIrisesMatchingSpeed(irisSettings.getMatcherSpeed());
		matcher.setIrisesMatchingThreshold(irisSettings.getMatcherThreshold());
		matcher.setIrisesMaximalRotation(irisSettings.getMatcherMaximalRotation());
		matcher.setIrisesMinMatchedCount(irisSettings.getMatcherMinimalMatchedIrisCount());
		matcher.setIrisesMinMatchedCountThreshold(irisSettings.getMatcherMinimalMatchedIrisThreshold());
	}

	public void updateMatcherPalmSettings() {
		PalmsSettings palmSettings = PalmsSettings.getInstance();
		matcher.setPalmsMatchingSpeed(palmSettings.getMatcherSpeed());
		matcher.setPalmsMaximalRotation(palmSettings.getMatcherMaximalRotation());
		matcher.setPalmsMinMatchedCount(palmSettings.getMatcherMinimalMatchedFingerCount());
		matcher.setPalmsMinMatchedCountThreshold(palmSettings.getMatcherMinimalMatchedFingerThreshold());
	}

	public void updateMatcherVoiceSettings() {
		VoicesSettings voiceSettings = VoicesSettings.getInstance();
		matcher.setVoicesUniquePhrasesOnly(voiceSettings.isMatcherUniquePhrasesOnly());
	}

	public final synchronized void addIdentificationListener(IdentificationProgressListener listener) {
		listeners.add(IdentificationProgressListener.class, listener);
	}

	public final synchronized void removeIdentificationListener(IdentificationProgressListener listener) {
		listeners.remove(IdentificationProgressListener.class, listener);
	}

	/**
	 * The array alternates class and listener, so the loop steps by 2 from the end, and listeners
	 * are notified in reverse order of registration. Each listener gets its own event. An
	 * exception from a listener stops the remaining notifications and leaves identify through its
	 * finally block.
	 */
	protected synchronized void fireIdentificationProgressChangedChanged(int percents, int templatesFound) throws Exception {
		Object[] l = listeners.getListenerList();
		for (int i = l.length - 2; i >= 0; i -= 2) {
			if (l[i]==IdentificationProgressListener.class) {
				((IdentificationProgressListener)l[i+1]).identificationProgressChanged(new IdentificationProgressChangedEvent(this, percents, templatesFound));
			}			
		}
	}

	/**
	 * Only sets the flag. identify clears it when it starts, so a cancel issued before a run
	 * begins is lost.
	 */
	public void cancel() {
		cancelTask = true;
	}

	/**
	 * Holds this object's lock for the whole run. cancel() does not take that lock, so any thread
	 * can set the flag while a run is active.
	 */
	public synchronized LocalMatcherResult[] identify(byte[] template, Database database) throws Exception {
		cancelTask = false;
		NMatcher matcher = this.matcher;
		ArrayList<LocalMatcherResult> identifiedIDs = new ArrayList<LocalMatcherResult>();
		byte[] buffer = template;
		// Opens an identification session for the probe. The finally block below always closes it.
		matcher.identifyStart(ByteBuffer.wrap(buffer));
		try {
			int totalRecords = database.getRecords().size();
			int recordsDone = 0;
			for (Record entry : database.getRecords()) {
				entry.getId();
				ByteBuffer templateBuffer = entry.getTemplate().save().toByteBuffer();
				int score = matcher.identifyNext(templateBuffer);
				templateBuffer.clear();
				recordsDone++;
				// Only records with a positive score are returned. Records scoring zero or less
				// are counted for progress but dropped.
				if (score > 0) {
					identifiedIDs.add(new LocalMatcherResult(score, entry.getId()));
				}
				// Example: with 250 records, events report 40% after 100 records and 80% after
				// 200, and the closing event reports 100%. If cancel arrives during record 150,
				// the closing event reports 60%.
				if (recordsDone % 100 == 0) {
					fireIdentificationProgressChangedChanged((int)(recordsDone * 100.0 / totalRecords), identifiedIDs.size());
				}
				if (cancelTask){
					break;
				}
			}
			// Guards against division by zero: an empty database skips the loop and reports 100%
			// with zero matches.
			if (totalRecords > 0) {
				fireIdentificationProgressChangedChanged((int)(recordsDone * 100.0 / totalRecords), identifiedIDs.size());
			} else {
				fireIdentificationProgressChangedChanged(100, identifiedIDs.size());
			}
		} finally {
			// Runs even when template saving, matching or a listener throws, so the session is
			// always ended.
			matcher.identifyEnd();
		}
		try {
			return identifiedIDs.toArray(new LocalMatcherResult[identifiedIDs.size()]);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Shares the object lock with identify, so a verification waits for a running identification
	 * to finish instead of using the matcher in the middle of its session.
	 */
	public synchronized int verify(NTemplate template1, NTemplate template2) {
		return matcher.verify(template1.save(), template2.save());
	}
}
