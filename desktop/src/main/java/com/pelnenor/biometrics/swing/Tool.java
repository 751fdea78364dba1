/*
 * Defines the contract for mouse tools: subclasses handle press, move and release with the event
 * and a point, and may paint. The base class only stores a cursor, which subclasses can set for
 * their host.
 */
package com.pelnenor.biometrics.swing;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

public abstract class Tool<M, C, D, MN> {
	
	//===========================================================
	// 		Inner fields
	//===========================================================
	
	private Cursor cursor;

	//===========================================================
	// 		Public and protected properties
	//===========================================================
	
	public final Cursor getCursor() {
		return cursor;
	}
	
	public final void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}
	
	//===========================================================
	// 		Public and protected methods
	// 		Overriden methods
	//===========================================================
	
	public abstract boolean onMouseDown(MouseEvent e, Point pt);
	/**
	 * In the tools shown, this receives both hover moves and drags, and each implementation checks
	 * the left button itself to tell them apart.
	 */
	public abstract void onMouseMove(MouseEvent e, Point pt);
	public abstract void onMouseUp(MouseEvent e, Point pt);
	public abstract void onPaint(Graphics g);
}
