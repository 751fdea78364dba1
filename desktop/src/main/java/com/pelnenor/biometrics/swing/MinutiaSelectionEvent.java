/*
 * An event that holds its source and an int index fixed at construction, which getSelelctedIndex
 * returns.
 */
package com.pelnenor.biometrics.swing;

import java.util.EventObject;

public final class MinutiaSelectionEvent extends EventObject {
	
	private static final long serialVersionUID = 1L;
	
	private final int selelctedIndex;
	
	public MinutiaSelectionEvent(Object source, int selectedIndex) {
		super(source);
		this.selelctedIndex = selectedIndex;
	}
	
	public int getSelelctedIndex() {
		return selelctedIndex;
	}

}
