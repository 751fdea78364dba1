package com.pelnenor.geometry.jna;

import com.pelnenor.jna.NStructure;

import java.awt.geom.Rectangle2D;

/**
 * Native layout of a float rectangle: float x, float y, float width, float height.
 */
public final class NRectFData extends NStructure<Rectangle2D.Float> {

	public NRectFData() {
		super(16);
	}

	@Override
	protected Rectangle2D.Float doGetObject() {
		return new Rectangle2D.Float(getFloat(0), getFloat(4), getFloat(8), getFloat(12));
	}

	@Override
	protected void doSetObject(Rectangle2D.Float value) {
		setFloat(0, value.x);
		setFloat(4, value.y);
		setFloat(8, value.width);
		setFloat(12, value.height);
	}
}
