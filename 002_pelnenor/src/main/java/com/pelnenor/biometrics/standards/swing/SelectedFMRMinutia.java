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
		// add inserts at the index, shifting the following minutiae rather than replacing the one
		// there.
		getFingerView().getMinutiae().add(getIndex(), minutia);
	}
}
