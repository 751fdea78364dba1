package com.pelnenor.geometry.jna;

import com.pelnenor.jna.NStructure;

import java.awt.Point;

/**
 * Native layout of a int point: int x, int y.
 */
public final class NPointData extends NStructure<Point> {

	public NPointData() {
		super(8);
	}

	@Override
	protected Point doGetObject() {
		return new Point(getInt(0), getInt(4));
	}

	@Override
	protected void doSetObject(Point value) {
		setInt(0, value.x);
		setInt(4, value.y);
	}
}
