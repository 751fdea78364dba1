/*
 * Shows a face image record with its 2D feature points drawn as small dots. setRecord decodes the
 * image and fixes the content size, and paintComponent draws either the image or, if decoding
 * failed, a crossed-out box with the error text. Mouse wheel listeners are removed in the
 * constructor, and painting goes through prepareGraphics with an identity transform.
 */
package com.pelnenor.biometrics.standards.swing;

import com.pelnenor.biometrics.standards.BDIFFaceFeaturePoint;
import com.pelnenor.biometrics.standards.BDIFFaceFeaturePointType;
import com.pelnenor.biometrics.standards.FCRFaceImage;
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

public final class FCView extends NView {

	private static final long serialVersionUID = 1L;

	private FCRFaceImage record;

	private int w;
	private int h;

	private BufferedImage image;
	private Color featureColor;
	private Exception imageError;

	public FCView() {
		super();
		setFeatureColor(Color.RED);
		// Every wheel listener present after super() is removed, so wheel input has no effect
		// here.
		MouseWheelListener[] listeners = getMouseWheelListeners();
		for (MouseWheelListener l : listeners) {
			removeMouseWheelListener(l);
		}
	}

	@Override
	public void paint(Graphics g) {
		// A copy of the Graphics is prepared and disposed afterwards, so the caller's Graphics
		// keeps its own state.
		Graphics2D g2d = (Graphics2D)g.create();
		prepareGraphics(g2d, new AffineTransform());
		super.paint(g2d);
		g2d.dispose();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D graphics = (Graphics2D) g.create();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (image == null) {
			if (imageError != null) {
				graphics.setColor(Color.WHITE);
				// The error box is drawn from the origin at the record's width and height, with
				// the text centered horizontally on the middle row.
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
		if (record != null) {
			graphics.setColor(getFeatureColor());
			for (BDIFFaceFeaturePoint current : record.getFeaturePoints()) {
				// Only POINT_2D points are marked, as 5-pixel dots centered on the point in image
				// pixels.
				if (current.type == BDIFFaceFeaturePointType.POINT_2D) {
					int cx = current.x;
					int cy = current.y;
					graphics.fillOval(cx - 2, cy - 2, 5, 5);
				}
			}
		}
		graphics.dispose();
	}

	public Color getFeatureColor() {
		return featureColor;
	}

	public void setFeatureColor(Color color) {
		featureColor = color;
	}

	public FCRFaceImage getRecord() {
		return record;
	}

	public void setRecord(FCRFaceImage record) {
		if (image != null) {
			image.flush();
			image = null;
		}
		imageError = null;
		this.record = record;

		// A null record gives a 1 by 1 content size; otherwise the record's own width and height
		// are used, even when decoding fails.
		if (record == null) {
			this.w = 1;
			this.h = 1;
		} else {
			this.w = record.getWidth();
			this.h = record.getHeight();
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
