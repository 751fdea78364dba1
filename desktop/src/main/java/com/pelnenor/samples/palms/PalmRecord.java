package com.pelnenor.samples.palms;

import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.biometrics.swing.NFView;
import com.pelnenor.samples.swing.AbstractBiometricRecord;

/**
 * A palmprint record with the image it was extracted from (none when it came from a template).
 */
public final class PalmRecord extends AbstractBiometricRecord {

	private NFRecord record;
	private final NFPosition position;

	public PalmRecord(NFRecord record) {
		this.record = record;
		// Kept apart so that the label still reads after clear.
		position = record.getPosition();
	}

	public NFRecord getRecord() {
		return record;
	}

	@Override
	public NFView createView() {
		NFView view = new NFView();
		view.setAutoscrolls(true);
		view.setTemplate(record);
		view.setImage(getImage());
		return view;
	}

	@Override
	public void clear() {
		record = null;
		super.clear();
	}

	@Override
	public boolean isEnrolled() {
		return getImage() != null && record != null;
	}

	@Override
	public void addToTemplate(NTemplate template) {
		if (template.getPalms() == null) {
			template.addPalms();
		}
		template.getPalms().getRecords().addCopy(record);
	}

	@Override
	public String toString() {
		return getImage() == null ? position + " (from template)" : position.toString();
	}
}
