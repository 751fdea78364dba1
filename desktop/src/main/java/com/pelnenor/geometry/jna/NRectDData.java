package com.pelnenor.geometry.jna;

import com.pelnenor.jna.NStructure;

import java.awt.geom.Rectangle2D;

/**
 * Native layout of a double rectangle: double x, double y, double width, double height.
 */
public final class NRectDData extends NStructure<Rectangle2D.Double> {

	public NRectDData() {
		super(32);
	}

	@Override
	protected Rectangle2D.Double doGetObject() {
		return new Rectangle2D.Double(getDouble(0), getDouble(8), getDouble(16), getDouble(24));
	}

	@Override
	protected void doSetObject(Rectangle2D.Double value) {
		setDouble(0, value.x);
		setDouble(8, value.y);
		setDouble(16, value.width);
		setDouble(24, value.height);
	}
}
