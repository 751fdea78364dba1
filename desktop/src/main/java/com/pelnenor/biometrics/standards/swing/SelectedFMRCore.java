package com.pelnenor.biometrics.standards.swing;

import com.pelnenor.biometrics.standards.FMRCore;
import com.pelnenor.biometrics.standards.FMRFingerView;

public final class SelectedFMRCore extends SelectedFMRItem {

	public SelectedFMRCore(FMRFingerView fingerView, int index) {
		super(fingerView, index);
	}

	public FMRCore getCore() {
		return getFingerView().getCores().get(getIndex());
	}

	public void setCore(FMRCore core) {
		// set replaces the core at the index, leaving the following cores where they are.
		getFingerView().getCores().set(getIndex(), core);
	}
}
