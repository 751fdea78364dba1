/*
 * Shows a finger image record. setRecord decodes it into a cached bitmap and sets the content size
 * from the record's line lengths, and paintComponent draws the bitmap or, after a failed decode, a
 * crossed-out white box with the error text. Wheel listeners are removed, and painting uses
 * prepareGraphics with an identity transform.
 */
package com.pelnenor.biometrics.standards.swing;

import com.pelnenor.biometrics.standards.FIRFingerView;
import com.pelnenor.images.NImage;
import com.pelnenor.swing.NView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public final class FIView extends NView {

	private static final long serialVersionUID = 1L;

	private FIRFingerView record;

	private int w;
	private int h;

	private BufferedImage image;
	private Color featureColor;
	private Exception imageError;

	public FIView() {
		super();
		setFeatureColor(Color.RED);
		// Every wheel listener present after super() is removed, so wheel input does nothing here.
		MouseWheelListener[] listeners = getMouseWheelListeners();
		for (MouseWheelListener l : listeners) {
			removeMouseWheelListener(l);
		}
	}

	@Override
	public void paint(Graphics g) {
		// Painting works on a copy of the Graphics that is disposed afterwards, leaving the
		// caller's Graphics unchanged.
		Graphics2D graphics = (Graphics2D)g.create();
		prepareGraphics(graphics, new AffineTransform());
		super.paint(graphics);
		graphics.dispose();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D graphics = (Graphics2D) g.create();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (image == null) {
			if (imageError != null) {
				graphics.setColor(Color.WHITE);
				// The box and diagonals cover w by h from the origin, and the text is centered on
				// the middle row.
				graphics.fillRect(0, 0, w, h);
				graphics.setColor(Color.RED);
				graphics.drawLine(0, 0, w - 1, h - 1);
				graphics.drawLine(0, h - 1, w - 1, 0);
				graphics.setColor(Color.BLACK);
				Font f = getFont();
				graphics.setFont(f);
				String text = imageError.toString();
				int xPosition = w / 2 - graphics.getFontMetrics(f).stringWidth(text) / 2;
				graphics.drawString(text, xPosition, h / 2);
			}
		} else {
			graphics.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), this);
		}
		graphics.dispose();
	}

	public Color getFeatureColor() {
		return featureColor;
	}

	public void setFeatureColor(Color color) {
		featureColor = color;
	}

	public FIRFingerView getRecord() {
		return record;
	}

	public void setRecord(FIRFingerView record) {
		// The previous bitmap is flushed before the new record is decoded; a null record gives a 1
		// by 1 size.
		if (image != null) {
			image.flush();
			image = null;
		}
		imageError = null;
		this.record = record;

		if (record == null) {
			this.w = 1;
			this.h = 1;
		} else {
			// The size comes from the header line lengths, so it still holds when decoding throws.
			this.w = record.getHorzLineLength();
			this.h = record.getVertLineLength();
			try {
				NImage nImage = record.toNImage();
				image = nImage.toImage();
			} catch (Exception e) {
				imageError = e;
			}
		}
		super.dataChanged(w, h);
	}

}
