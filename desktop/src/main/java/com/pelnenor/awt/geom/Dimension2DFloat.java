package com.pelnenor.awt.geom;

import java.awt.geom.Dimension2D;

/**
 * A {@link Dimension2D} whose width and height are held in float precision.
 */
public class Dimension2DFloat extends Dimension2D {

	private float width;
	private float height;

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setSize(double width, double height) {
		this.width = (float) width;
		this.height = (float) height;
	}
}
