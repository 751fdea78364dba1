/*
 * Holds an editable rectangle in view coordinates that serves as a fingerprint view's selection,
 * with eight numbered grab handles. Handles run clockwise from the top-left corner (1) through
 * top-middle, top-right, right-middle, bottom-right, bottom-middle and bottom-left to left-middle
 * (8). getHandle places each one, getHandleRectangle puts a 7×7 box around it, and hitTest checks
 * those boxes before the body. moveHandleTo and move change the rectangle in place and can leave a
 * negative width or height, which draw and normalize correct through getNormalizedRectangle.
 */
package com.pelnenor.biometrics.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public final class RectangleSelection<M, C, D, MN> {

	/**
	 * Width and height may be negative after handle moves until normalize runs.
	 */
	private Rectangle rectangle;
	/**
	 * When true, hitTest reports handles and drawTrackers paints them.
	 */
	private boolean selected;
	private Color color = Color.RED;
	private int penWidth = 1;
	
	public RectangleSelection() {
		super();
		rectangle = new Rectangle();
		setRectangle(0, 0, 1, 1);
	}

	public RectangleSelection(int x, int y, int width, int height) {
		super();
		rectangle = new Rectangle();
		setRectangle(x, y, width, height);
	}
	
	private void setRectangle(int x, int y, int width, int height) {
		rectangle.x = x;
		rectangle.y = y;
		rectangle.width = width;
		rectangle.height = height;
	}
	
	private boolean isPointInObject(Point point) {
		return rectangle.contains(point);
	}
	
	public Rectangle getInnerRectangle() {
		return rectangle;
	}

	public void setInnerRectangle(Rectangle innerRectangle) {
		// Stores the given object itself, so later changes through either reference affect this
		// selection.
		this.rectangle = innerRectangle;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getPenWidth() {
		return penWidth;
	}

	public void setPenWidth(int penWidth) {
		this.penWidth = penWidth;
	}

	public void draw(Graphics g) {
		// A Graphics copy keeps stroke and color changes local, and a normalized rectangle copy
		// draws the right outline even with negative size.
		final Graphics2D g2d = (Graphics2D) g.create();
		g2d.setStroke(new BasicStroke(getPenWidth()));
		g2d.setColor(getColor());
		Rectangle tmpRec = getNormalizedRectangle(getInnerRectangle());
		g2d.drawRect( (int) tmpRec.getMinX(), (int) tmpRec.getMinY(), (int) tmpRec.getWidth(), (int) tmpRec.getHeight() );
		g2d.dispose();
	}

	public int getHandleCount() {
		return 8;
	}

	public Point getHandle(int handleNumber) {
		// Midpoints use integer division: x 10 and width 21 give 20.
		int xCenter = (int)rectangle.getX() + ((int)rectangle.getWidth()) / 2;
		int yCenter = (int)rectangle.getY() + ((int)rectangle.getHeight()) / 2;
		int x = (int)rectangle.getX();
		int y = (int)rectangle.getY();
		
		switch(handleNumber) {
			case 1:
				x = (int)rectangle.getX();
				y = (int)rectangle.getY();
				break;
			case 2:
				x = xCenter;
				y = (int)rectangle.getY();
				break;
			case 3:
				x = (int)rectangle.getX() + (int)rectangle.getWidth();
				y = (int)rectangle.getY();
				break;
			case 4:
				x = (int)rectangle.getX() + (int)rectangle.getWidth();
				y = yCenter;
				break;
			case 5:
				x = (int)rectangle.getX() + (int)rectangle.getWidth();
				y = (int)rectangle.getY() + (int)rectangle.getHeight();
				break;
			case 6:
				x = xCenter;
				y = (int)rectangle.getY() + (int)rectangle.getHeight();
				break;
			case 7:
				x = (int)rectangle.getX();
				y = (int)rectangle.getY() + (int)rectangle.getHeight();
				break;
			case 8:
				x = (int)rectangle.getX();
				y = yCenter;
				break;
		}
		return new Point(x, y);
	}

	public int hitTest(Point point) {
		// Handles are tried from 1 to 8, so where boxes overlap on a small rectangle the lowest
		// number wins, and any handle beats the body.
		if (isSelected()) {
			for (int i = 1; i <= getHandleCount(); i++) {
				if (getHandleRectangle(i).contains(point)) {
					return i;
				}
			}
		}
		// Rectangle.contains finds nothing when width or height is negative, so an unnormalized
		// rectangle can be hit only on its handles.
		if (isPointInObject(point)) {
			return 0;
		}
		return -1;
	}

	public Cursor getHandleCursor(int handleNumber) {
		switch (handleNumber) {
		case 1:
			return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
		case 2:
			return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
		case 3:
			return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
		case 4:
			return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
		case 5:
			return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
		case 6:
			return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
		case 7:
			return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
		case 8:
			return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
		default:
			return Cursor.getDefaultCursor();
		}
	}

	public void drawTrackers(Graphics g) {
		if (!isSelected()) {
			return;
		}
		
		final Graphics2D g2d = (Graphics2D) g.create();

		g2d.setColor(getColor());
		g2d.setStroke(new BasicStroke(5));

		for (int i = 1; i <= getHandleCount(); i++) {
			Rectangle tmp = getHandleRectangle(i);
			g2d.fillRect((int)tmp.getX(), (int)tmp.getY(), (int)tmp.getWidth(), (int)tmp.getHeight());
		}
		
		g2d.dispose();
	}
	
	public Rectangle getHandleRectangle(int handleNumber) {
		Point point = getHandle(handleNumber);
		// The box is centered on the handle: (20, 10) covers x 17 to 23 and y 7 to 13.
		return new Rectangle((int)point.getX() - 3, (int)point.getY() - 3, 7, 7);
	}
	
	public void moveHandleTo(Point point, int handleNumber) {
		Rectangle innerRect = getInnerRectangle();
		// Handles change only their own edges; rectangle (10, 10, 20, 20) with handle 5 dragged to
		// (5, 40) becomes (10, 10, -5, 30).
		int left = (int)innerRect.getX(), top = (int)innerRect.getY();
		int right = (int)innerRect.getX() + (int)innerRect.getWidth(), bottom = (int)innerRect.getY() + (int)innerRect.getHeight();
		
		switch(handleNumber) {
			case 1:
				left = (int)point.getX();
				top = (int)point.getY();
				break;
			case 2:
				top = (int)point.getY();
				break;
			case 3:
				right = (int)point.getX();
				top = (int)point.getY();
				break;
			case 4:
				right = (int)point.getX();
				break;
			case 5:
				right = (int)point.getX();
				bottom = (int)point.getY();
				break;
			case 6:
				bottom = (int)point.getY();
				break;
			case 7:
				left = (int)point.getX();
				bottom = (int)point.getY();
				break;
			case 8:
				left = (int)point.getX();
				break;
		}

		// Updates the existing Rectangle in place; an unknown handle number rewrites it unchanged.
		setRectangle(left, top, right - left, bottom - top);
	}
	
	public boolean intersectsWith(Rectangle otherRectangle) {
		return getInnerRectangle().intersects(otherRectangle);
	}

	public void move(int deltaX, int deltaY) {
		rectangle.x += deltaX;
		rectangle.y += deltaY;
	}

	public void normalize() {
		// Replaces the field with a new Rectangle, so objects returned earlier by
		// getInnerRectangle stop following this selection.
		rectangle = getNormalizedRectangle(rectangle);
	}
	
	public static Rectangle getNormalizedRectangle(int x1, int y1, int x2, int y2) { 
		// Swaps coordinates so the first corner is top-left: (30, 10, 10, 40) becomes x 10, y 10,
		// width 20, height 30.
		if (x2 < x1) {
			int tmp = x2;
			x2 = x1;
			x1 = tmp;
		} 
		if (y2 < y1) {
			int tmp = y2;
			y2 = y1;
			y1 = tmp;
		}
		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}
	
	public static Rectangle getNormalizedRectangle(Rectangle r) { 
		// Turns the rectangle into two opposite corners, so (30, 10, -20, 30) normalizes to (10,
		// 10, 20, 30).
		return getNormalizedRectangle((int)r.getX(), (int)r.getY(), (int)r.getX() + (int)r.getWidth(), (int)r.getY() + (int)r.getHeight());
	}
	
	public static Rectangle getNormalizedRectangle(Point p1, Point p2) { 
		return getNormalizedRectangle((int)p1.getX(), (int)p1.getY(), (int)p2.getX(), (int)p2.getY());
	}

}
