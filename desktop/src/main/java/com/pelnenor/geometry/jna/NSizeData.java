package com.pelnenor.geometry.jna;

import com.pelnenor.jna.NStructure;

import java.awt.Dimension;

/**
 * Native layout of a int size: int width, int height.
 */
public final class NSizeData extends NStructure<Dimension> {

	public NSizeData() {
		super(8);
	}

	@Override
	protected Dimension doGetObject() {
		return new Dimension(getInt(0), getInt(4));
	}

	@Override
	protected void doSetObject(Dimension value) {
		setInt(0, value.width);
		setInt(4, value.height);
	}
}
