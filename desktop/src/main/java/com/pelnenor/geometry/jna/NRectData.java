package com.pelnenor.geometry.jna;

import com.pelnenor.jna.NStructure;

import java.awt.Rectangle;

/**
 * Native layout of a int rectangle: int x, int y, int width, int height.
 */
public final class NRectData extends NStructure<Rectangle> {

	public NRectData() {
		super(16);
	}

	@Override
	protected Rectangle doGetObject() {
		return new Rectangle(getInt(0), getInt(4), getInt(8), getInt(12));
	}

	@Override
	protected void doSetObject(Rectangle value) {
		setInt(0, value.x);
		setInt(4, value.y);
		setInt(8, value.width);
		setInt(12, value.height);
	}
}
