package com.pelnenor.samples.voices;

import com.pelnenor.biometrics.NSRecord;
import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.swing.AbstractBiometricRecord;
import com.pelnenor.swing.NView;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A voice record with the text of the phrase it was made from (none when it came from a template).
 * It has no image.
 */
public final class VoiceRecord extends AbstractBiometricRecord {

	private NSRecord record;
	private final String phrase;
	private final int phraseId;

	public VoiceRecord(NSRecord record) {
		this(record, null);
	}

	public VoiceRecord(NSRecord record, String phrase) {
		this.record = record;
		this.phrase = phrase;
		// Kept apart so that the label still reads after clear.
		phraseId = record.getPhraseId();
	}

	/**
	 * A view that shows the record's label.
	 */
	@Override
	public NView createView() {
		NView view = new NView();
		view.add(new JLabel(toString(), SwingConstants.CENTER), BorderLayout.CENTER);
		return view;
	}

	@Override
	public void clear() {
		record = null;
		super.clear();
	}

	@Override
	public boolean isEnrolled() {
		return record != null;
	}

	@Override
	public void addToTemplate(NTemplate template) {
		if (template.getVoices() == null) {
			template.addVoices();
		}
		template.getVoices().getRecords().addCopy(record);
	}

	@Override
	public String toString() {
		return phrase == null ? String.format("Phrase %d (from template)", phraseId) : String.format("Phrase %d: %s", phraseId, phrase);
	}
}
