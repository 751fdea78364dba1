package com.pelnenor.geometry.jna;

import com.pelnenor.jna.NStructure;

import java.awt.geom.Point2D;

/**
 * Native layout of a float point: float x, float y.
 */
public final class NPointFData extends NStructure<Point2D.Float> {

	public NPointFData() {
		super(8);
	}

	@Override
	protected Point2D.Float doGetObject() {
		return new Point2D.Float(getFloat(0), getFloat(4));
	}

	@Override
	protected void doSetObject(Point2D.Float value) {
		setFloat(0, value.x);
		setFloat(4, value.y);
	}
}
