/*
 * Face biometric record holding NLRecord entries, detection details and an image. Setters fire
 * state changes for listeners. isEnrolled requires all three parts to be present. addToTemplate
 * copies the records into an NTemplate's face section.
 */
package com.pelnenor.samples.faces;

import com.pelnenor.biometrics.NLEDetectionDetails;
import com.pelnenor.biometrics.NLRecord;
import com.pelnenor.biometrics.NLTemplate;
import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.swing.AbstractBiometricRecord;
import com.pelnenor.biometrics.swing.NLView;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

public final class FaceRecord extends AbstractBiometricRecord {

	// =======================================================
	// Private fields
	// =======================================================

	private List<NLRecord> records;
	private NLEDetectionDetails[] detectionDetails;

	// =======================================================
	// Constructors
	// =======================================================

	public FaceRecord() {
		records = new ArrayList<NLRecord>();
	}

	public FaceRecord(NLTemplate faces, NLEDetectionDetails[] detectionDetails, Image image) {
		// The list is taken from the template's getRecords().
		records = faces.getRecords();
		this.detectionDetails = detectionDetails;
		this.image = image;
	}

	// =======================================================
	// Public getters and setters
	// =======================================================

	public List<NLRecord> getRecords() {
		return records;
	}

	public void setRecords(List<NLRecord> records) {
		this.records = records;
		fireStateChanged();
	}

	public NLEDetectionDetails[] getDetectionDetails() {
		return detectionDetails;
	}

	public void setDetectionDetails(NLEDetectionDetails[] detectionDetails) {
		this.detectionDetails = detectionDetails;
		fireStateChanged();
	}

	public NLView createView() {
		NLView view = new NLView();
		view.setAutoscrolls(true);

		view.setImage(getImage());
		if (detectionDetails != null)
			view.setDetectionDetails(detectionDetails);

		return view;
	}

	@Override
	public void clear() {
		// Resets the local state before the base class clears the rest.
		records = new ArrayList<NLRecord>();
		detectionDetails = null;
		super.clear();
	}

	public boolean isEnrolled() {
		// A record built from a template with a null image does not count as enrolled.
		return getImage() != null && records != null && detectionDetails != null;
	}

	public void addToTemplate(NTemplate template) {
		for (NLRecord record : records) {
			// The face section is created lazily, so an empty records list leaves the template
			// unchanged.
			if (template.getFaces() == null)
				template.addFaces();
			template.getFaces().getRecords().addCopy(record);
		}
	}
	
	@Override
	public String toString() {
		// The label is chosen only by whether an image is present.
		if (getImage() == null) {
			return "Face (from template)";
		}
		return "Face";
	}
}
