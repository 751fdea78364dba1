package com.pelnenor.biometrics.standards.swing;

import com.pelnenor.biometrics.standards.FMRDelta;
import com.pelnenor.biometrics.standards.FMRFingerView;

public final class SelectedFMRDelta extends SelectedFMRItem {

	public SelectedFMRDelta(FMRFingerView fingerView, int index) {
		super(fingerView, index);
	}

	public FMRDelta getDelta() {
		return getFingerView().getDeltas().get(getIndex());
	}

	public void setDelta(FMRDelta delta) {
		// set replaces the delta at the index, leaving the following deltas in
		// place.
		getFingerView().getDeltas().set(getIndex(), delta);
	}
}
