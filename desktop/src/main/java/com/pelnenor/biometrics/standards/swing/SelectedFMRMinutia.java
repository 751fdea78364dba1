package com.pelnenor.biometrics.standards.swing;

import com.pelnenor.biometrics.standards.FMRFingerView;
import com.pelnenor.biometrics.standards.FMRMinutia;

public final class SelectedFMRMinutia extends SelectedFMRItem {

	public SelectedFMRMinutia(FMRFingerView fingerView, int index) {
		super(fingerView, index);
	}

	public FMRMinutia getMinutia() {
		return getFingerView().getMinutiae().get(getIndex());
	}

	public void setMinutia(FMRMinutia minutia) {
		// set replaces the minutia at the index, leaving the following minutiae where they are.
		getFingerView().getMinutiae().set(getIndex(), minutia);
	}
}
