/*
 * Shows one iris image from a record. setRecord converts the image to a BufferedImage once, works
 * out the size to report to the base view and calls dataChanged; paintComponent then draws that
 * cached image at its own size from the origin. When conversion throws, the exception is kept, and
 * painting shows a white box crossed in red with the error text instead. The constructor strips
 * the mouse wheel listeners the base installs.
 */
package com.pelnenor.biometrics.standards.swing;

import com.pelnenor.biometrics.standards.IIRImageFormat;
import com.pelnenor.biometrics.standards.IIRIrisImage;
import com.pelnenor.biometrics.standards.IIRecord;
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

public final class IIView extends NView {

	private static final long serialVersionUID = 1L;

	private IIRIrisImage record;
	private int w;
	private int h;
	private BufferedImage image;
	private Color featureColor;
	/**
	 * Set only when conversion failed; cleared on every setRecord.
	 */
	private Exception imageError;

	public IIView() {
		setFeatureColor(Color.RED);

		// remove the inherited mouse wheel listeners
		MouseWheelListener[] listeners = getMouseWheelListeners();
		for (MouseWheelListener l : listeners) {
			removeMouseWheelListener(l);
		}
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D graphics = (Graphics2D) g.create();
		// Drawing goes through a copy prepared with an identity transform and disposed afterwards,
		// so the caller's Graphics keeps its state.
		prepareGraphics(graphics, new AffineTransform());
		super.paint(graphics);
		graphics.dispose();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D graphics = (Graphics2D) g.create();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// With no image and no error, for example after a null record, nothing is painted beyond
		// the background.
		if (image == null) {
			if (imageError != null) {
				graphics.setColor(Color.WHITE);
				graphics.fillRect(0, 0, w, h);
				graphics.setColor(Color.RED);
				graphics.drawLine(0, 0, w - 1, h - 1); // X, red color
				graphics.drawLine(0, h - 1, w - 1, 0);
				graphics.setColor(Color.BLACK);
				Font f = getFont();
				graphics.setFont(f);
				String text = imageError.toString();
				// Centers the text horizontally; its baseline sits at half the height.
				int xPosition = w / 2 - graphics.getFontMetrics(f).stringWidth(text) / 2;
				graphics.drawString(text, xPosition, h / 2); // error message, black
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
		this.featureColor = color;
	}

	public IIRIrisImage getRecord() {
		return record;
	}

	public void setRecord(IIRIrisImage record) {
		if (image != null) {
			// The old image is flushed before a new record replaces it, releasing its cached pixel
			// data.
			image.flush();
			image = null;
		}
		imageError = null;
		this.record = record;
		if (this.record == null) {
			// A null record reports a 1 by 1 size to the base.
			w = 1;
			h = 1;
		} else {
			try {
				NImage nImage = this.record.toNImage();
				image = nImage.toImage();
			} catch (Exception e) {
				imageError = e;
			}
			// raw images of version 1.0 records take their size from the owner record
			if ((record.getVersion().equals(IIRecord.VERSION_ISO_10) || record.getVersion().equals(IIRecord.VERSION_ANSI_10)) &&
					(record.getImageFormat() == IIRImageFormat.MONO_RAW || record.getImageFormat() == IIRImageFormat.RGB_RAW)) {
				w = record.getOwner().getRawImageWidth();
				h = record.getOwner().getRawImageHeight();
			} else if (image != null) {
				w = image.getWidth();
				h = image.getHeight();
			}
		}
		super.dataChanged(w, h);
	}
}
