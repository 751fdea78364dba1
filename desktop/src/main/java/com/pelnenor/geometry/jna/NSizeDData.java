/*
 * Converts between a 16-byte native size of two doubles and Dimension2DDouble, with width at
 * offset 0 and height at offset 8; each read builds a new object.
 */
package com.pelnenor.geometry.jna;

import com.pelnenor.awt.geom.Dimension2DDouble;
import com.pelnenor.jna.NStructure;

/**
 * Native layout of a double size: double width, double height.
 */
public final class NSizeDData extends NStructure<Dimension2DDouble> {

	public NSizeDData() {
		super(16);
	}

	@Override
	protected Dimension2DDouble doGetObject() {
		Dimension2DDouble value = new Dimension2DDouble();
		value.setSize(getDouble(0), getDouble(8));
		return value;
	}

	@Override
	protected void doSetObject(Dimension2DDouble value) {
		setDouble(0, value.getWidth());
		setDouble(8, value.getHeight());
	}
}
