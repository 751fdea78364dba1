/*
 * Iris-specific record that holds an NERecord, its segmentation details and the eye position,
 * alongside the image kept by the base class. It counts as enrolled only when the image, the
 * record and the segmentation are all present. It contributes its NERecord to a template as a
 * copy. Setting segmentation details notifies listeners so that views redraw.
 */
package com.pelnenor.samples.irises;

import com.pelnenor.biometrics.NEESegmentationDetails;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.biometrics.NERecord;
import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.swing.AbstractBiometricRecord;
import com.pelnenor.biometrics.swing.NEView;

public final class IrisRecord extends AbstractBiometricRecord {

	private NERecord record;
	private NEESegmentationDetails segmentationDetails;
	private NEPosition position;

	public IrisRecord() {
		this(NEPosition.UNKNOWN);
	}

	public IrisRecord(NEPosition position) {
		this.position = position;
	}

	public IrisRecord(NERecord record) {
		this.record = record;
		// The position is copied from the record, so passing a null record here throws a
		// NullPointerException.
		position = record.getPosition();
	}

	public NERecord getRecord() {
		return record;
	}

	public void setRecord(NERecord record) {
		this.record = record;
	}

	public NEPosition getPosition() {
		return position;
	}

	public void setPosition(NEPosition position) {
		this.position = position;
	}

	public NEESegmentationDetails getSegmentationDetails() {
		return segmentationDetails;
	}

	public void setSegmentationDetails(NEESegmentationDetails segmentationDetails) {
		this.segmentationDetails = segmentationDetails;
		// Only this setter fires a change; setRecord and setPosition update silently.
		fireStateChanged();
	}

	@Override
	public NEView createView() {
		NEView view = new NEView();
		view.setAutoscrolls(true);
		view.setImage(getImage());
		view.setSegmentationDetails(segmentationDetails);
		return view;
	}

	@Override
	public void clear() {
		this.record = null;
		this.segmentationDetails = null;
		// Iris fields are reset first, then the base class clears its own state.
		super.clear();
	}

	@Override
	public boolean isEnrolled() {
		return getImage() != null && record != null && segmentationDetails != null;
	}

	@Override
	public void addToTemplate(NTemplate template) {
		if (template.getIrises() == null) {
			// Creates the template's iris collection on first use so the next line can append to
			// it.
			template.addIrises();
		}
		template.getIrises().getRecords().addCopy(record);
	}

	@Override
	public String toString() {
		// An image is absent, for example, when the record was built from an NERecord alone, hence
		// the "(from template)" suffix.
		if (getImage() == null) {
			return String.format("%s (from template)", position.toString());
		} else {
			return String.format("%s", position.toString());
		}
	}
}
