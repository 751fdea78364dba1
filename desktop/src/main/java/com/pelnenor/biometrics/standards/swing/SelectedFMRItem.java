/*
 * Pairs a finger view with a fixed list position that subclasses use to read or replace one core,
 * delta or minutia; the index is not checked here.
 */
package com.pelnenor.biometrics.standards.swing;

import com.pelnenor.biometrics.standards.FMRFingerView;

public class SelectedFMRItem {

	private final FMRFingerView fingerView;
	private final int index;

	protected SelectedFMRItem(FMRFingerView fingerView, int index) {
		super();
		this.fingerView = fingerView;
		this.index = index;
	}

	protected final FMRFingerView getFingerView() {
		return fingerView;
	}

	protected final int getIndex() {
		return index;
	}
}
