package com.pelnenor.awt.geom;

import java.awt.geom.Dimension2D;

/**
 * A {@link Dimension2D} whose width and height are held in double precision.
 */
public class Dimension2DDouble extends Dimension2D {

	private double width;
	private double height;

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
		this.width = width;
		this.height = height;
	}
}
