/*
 * Converts between an 8-byte native size of two floats and Dimension2DFloat, with width at offset
 * 0 and height at offset 4.
 */
package com.pelnenor.geometry.jna;

import com.pelnenor.awt.geom.Dimension2DFloat;
import com.pelnenor.jna.NStructure;

/**
 * Native layout of a float size: float width, float height.
 */
public final class NSizeFData extends NStructure<Dimension2DFloat> {

	public NSizeFData() {
		super(8);
	}

	@Override
	protected Dimension2DFloat doGetObject() {
		Dimension2DFloat value = new Dimension2DFloat();
		value.setSize(getFloat(0), getFloat(4));
		return value;
	}

	@Override
	protected void doSetObject(Dimension2DFloat value) {
		// getWidth returns a double, so the value is narrowed to float before it is written.
		setFloat(0, (float) value.getWidth());
		setFloat(4, (float) value.getHeight());
	}
}
