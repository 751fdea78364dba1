/*
 * Turns one database record into a two-cell table row, holding the record's id and then a text
 * summary of what its template holds. The row also keeps the record itself, so the browser panel
 * can get from a selected row back to its record.
 */
package com.pelnenor.samples.connection;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.Record;

import java.util.Vector;

/**
 * Table item that holds database record.
 */

@SuppressWarnings("serial")
class JTableRecordItem extends Vector<String> {

	/** Database record */
	private Record rectord;

	public JTableRecordItem(Record record) {
		add(record.getId());
		add(getTemplateInfo(record.getTemplate()));
		rectord = record;
	}

	/**
	 * Gets item's database record
	 */
	public Record getRectord() {
		return rectord;
	}

	/**
	 * Adds a label with the record count for each modality collection that is not null, in the
	 * order finger, face, iris, palm, voice. A template with two finger records and one face
	 * record gives "Fingers (2) Faces (1) ", with a trailing space.
	 */
	private String getTemplateInfo(NTemplate template) {
		String info = "";
		int fingerCount = 0;
		int faceCount = 0;
		int iriseCount = 0;
		int palmCount = 0;
		int voiceCount = 0;
		if (template.getFingers() != null) {
			fingerCount = template.getFingers().getRecords().size();
			info += String.format("Fingers (%d) ", fingerCount);
		}
		if (template.getFaces() != null) {
			faceCount = template.getFaces().getRecords().size();
			info += String.format("Faces (%d) ", faceCount);
		}
		if (template.getIrises() != null) {
			iriseCount = template.getIrises().getRecords().size();
			info += String.format("Irises (%d) ", iriseCount);
		}
		if (template.getPalms() != null) {
			palmCount = template.getPalms().getRecords().size();
			info += String.format("Palms (%d) ", palmCount);
		}
		if (template.getVoices() != null) {
			voiceCount = template.getVoices().getRecords().size();
			info += String.format("Voices (%d) ", voiceCount);
		}
		if (info == "") {
			info = "Empty template";
		}
		return info;
	}
}
