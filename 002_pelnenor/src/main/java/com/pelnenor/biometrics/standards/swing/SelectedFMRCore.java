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
		// add inserts at the index, shifting the following cores rather than replacing the one
		// there.
		getFingerView().getCores().add(getIndex(), core);
	}
}
