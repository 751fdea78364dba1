package com.pelnenor.geometry.jna;

import com.pelnenor.jna.NStructure;

import java.awt.geom.Point2D;

/**
 * Native layout of a double point: double x, double y.
 */
public final class NPointDData extends NStructure<Point2D.Double> {

	public NPointDData() {
		super(16);
	}

	@Override
	protected Point2D.Double doGetObject() {
		return new Point2D.Double(getDouble(0), getDouble(8));
	}

	@Override
	protected void doSetObject(Point2D.Double value) {
		setDouble(0, value.x);
		setDouble(8, value.y);
	}
}
