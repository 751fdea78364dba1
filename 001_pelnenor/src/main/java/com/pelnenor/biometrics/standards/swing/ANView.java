/*
 * Draws one ANRecord in a Swing view. setRecord clears the previous state, works out an image or a
 * canvas size, and sets the scale factors sx/sy and the content size w/h. It then calls
 * NView.dataChanged and repaint. paintComponent reads only that state: it draws the image centred,
 * or a white placeholder with an error cross. It then overlays pen strokes, minutiae, cores,
 * deltas or segments. For a type-9 record the image comes from the first record in the same owner
 * with the same IDC and a suitable record type.
 */
package com.pelnenor.biometrics.standards.swing;

import com.pelnenor.biometrics.standards.ANFCore;
import com.pelnenor.biometrics.standards.ANFDelta;
import com.pelnenor.biometrics.standards.ANFImageBinaryRecord;
import com.pelnenor.biometrics.standards.ANFPImageASCIIBinaryRecord;
import com.pelnenor.biometrics.standards.ANFPMinutia;
import com.pelnenor.biometrics.standards.ANFSegment;
import com.pelnenor.biometrics.standards.ANImageASCIIBinaryRecord;
import com.pelnenor.biometrics.standards.ANImageBinaryRecord;
import com.pelnenor.biometrics.standards.ANPenVector;
import com.pelnenor.biometrics.standards.ANRecord;
import com.pelnenor.biometrics.standards.ANType14Record;
import com.pelnenor.biometrics.standards.ANType8Record;
import com.pelnenor.biometrics.standards.ANType9Record;
import com.pelnenor.biometrics.standards.BDIFFPImpressionType;
import com.pelnenor.images.NImage;
import com.pelnenor.swing.NView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.NoSuchElementException;

public final class ANView extends NView {

	private static final long serialVersionUID = 1L;

	/**
	 * Averages the RGB channels weighted by each colour's alpha and keeps the larger alpha. For
	 * GREEN and YELLOW, both alphas are 255, so the weights are 0.5 and the result is (127, 255,
	 * 0, 255) after int truncation. If both alphas are 0, the weights are NaN and every channel
	 * casts to 0.
	 */
	private static Color blend(Color c0, Color c1) {
		double totalAlpha = c0.getAlpha() + c1.getAlpha();
		double weight0 = c0.getAlpha() / totalAlpha;
		double weight1 = c1.getAlpha() / totalAlpha;

		double r = weight0 * c0.getRed() + weight1 * c1.getRed();
		double g = weight0 * c0.getGreen() + weight1 * c1.getGreen();
		double b = weight0 * c0.getBlue() + weight1 * c1.getBlue();
		double a = Math.max(c0.getAlpha(), c1.getAlpha());

		return new Color((int) r, (int) g, (int) b, (int) a);
	}

	private ANRecord record;

	/**
	 * Scale from record coordinates to pixels. It is reset to 0 on each setRecord, and some record
	 * types leave it at 0.
	 */
	private float sx;
	private float sy;
	/**
	 * Content size in pixels. It is taken from the decoded image when there is one, otherwise from
	 * the record header or the feature extents.
	 */
	private int w;
	private int h;

	private BufferedImage bitmap;
	private ANType8Record type8Record;
	private ANType9Record type9Record;
	private ANType14Record type14Record;

	/**
	 * Set when decoding an image throws; paintComponent then draws the error text.
	 */
	private Exception imageError;

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		Graphics2D g = (Graphics2D) graphics;
		// The hints are saved here so that turning on antialiasing does not leak to other painting
		// that shares this Graphics.
		RenderingHints hints = g.getRenderingHints();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The centring offset stays 0 when nothing is centred. Minutiae, cores and deltas add it,
		// but pen strokes and segments do not.
		int x = 0;
		int y = 0;
		if (bitmap != null) {
			x = getWidth() / 2 - bitmap.getWidth() / 2;
			y = getHeight() / 2 - bitmap.getHeight() / 2;
			g.drawImage(bitmap, x, y, bitmap.getWidth(), bitmap.getHeight(), null);
		} else if (imageError != null || type9Record != null) {
			g.setColor(Color.WHITE);
			x = getWidth() / 2 - w / 2;
			y = getHeight() / 2 - h / 2;
			g.fillRect(x, y, w, h);
			if (imageError != null) {
				g.setColor(Color.RED);
				g.drawLine(0, 0, getWidth() - 1, getHeight() - 1);
				g.drawLine(0, getHeight() - 1, getWidth() - 1, 0);
				g.setColor(Color.BLACK);
				Font f = getFont();
				graphics.setFont(f);
				String text = imageError.toString();
				int xPosition = getWidth() / 2 - graphics.getFontMetrics(f).stringWidth(text) / 2;
				g.drawString(imageError.toString(), xPosition, getHeight() / 2);
			}
		}
		if (type8Record != null) {
			ANType8Record.PenVectorCollection type8Vectors = type8Record.getPenVectors();
			if (type8Vectors.size() > 0) {
				ANPenVector prevVector = type8Vectors.get(0);
				for (int i = 1; i < type8Vectors.size(); i++) {
					ANPenVector currentVector = type8Vectors.get(i);
					// Color(int) reads the pressure as an opaque RGB value, so blending it with
					// the opaque dark blue gives equal weights.
					g.setColor(blend(new Color(prevVector.pressure), Color.BLUE.darker()));
					// The y axis is flipped: h / sy is the height in record units. For example,
					// with h=100 and sy=0.5, y=0 maps to (200-1-0)*0.5 = 99.5, near the bottom.
					g.drawLine((int) (prevVector.x * sx), (int) ((h / sy - 1 - prevVector.y) * sy),
							   (int) (currentVector.x * sx), (int) ((h / sy - 1 - currentVector.y) * sy));
					prevVector = currentVector;
				}
			}
		}
		if (type9Record != null) {
			float minutiaWidth = 50 * sx;
			float minutiaWidthHalf = minutiaWidth / 2;
			float minutiaHeight = 50 * sy;
			float minutiaHeightHalf = minutiaHeight / 2;
			float minutiaAngleWidth = 100 * sx;
			float minutiaAngleHeight = 100 * sy;

			g.setColor(Color.RED);
			for (ANFPMinutia minutia : type9Record.getMinutiae()) {
				float cx = minutia.x * sx + x;
				float cy = (h / sy - 1 - minutia.y) * sy + y;
				// Adding π points the direction line opposite to the stored theta.
				double th = minutia.getTheta() + Math.PI;
				g.draw(new Ellipse2D.Double(cx - minutiaWidthHalf, cy - minutiaHeightHalf, minutiaWidth, minutiaHeight));
				g.drawLine((int) cx, (int) cy,
						   (int) (cx + Math.cos(th) * minutiaAngleWidth),
						   (int) (cy + Math.sin(th) * minutiaAngleHeight));
			}

			float coreWidth = 100 * sx;
			float coreWidthHalf = coreWidth / 2;
			float coreHeight = 100 * sy;
			float coreHeightHalf = coreHeight / 2;

			g.setColor(Color.ORANGE);
			for (ANFCore core : type9Record.getCores()) {
				float cx = core.x * sx + x;
				float cy = (h / sy - 1 - core.y) * sy + y;
				g.drawRect((int) (cx - coreWidthHalf), (int) (cy - coreHeightHalf), (int) coreWidth, (int) coreHeight);
			}

			float deltaWidth = 75 * sx;
			float deltaHeight = 75 * sy;
			// The triangle's vertices lie at -90°, 30° and 150° on a 75-unit radius. sin(-90°) is
			// negative, so the first vertex is the upper one on screen.
			float deltaX1 = (float) (Math.cos(-Math.PI / 2) * deltaWidth);
			float deltaY1 = (float) (Math.sin(-Math.PI / 2) * deltaHeight);
			float deltaX2 = (float) (Math.cos(Math.PI / 6) * deltaWidth);
			float deltaY2 = (float) (Math.sin(Math.PI / 6) * deltaHeight);
			float deltaX3 = (float) (Math.cos(Math.PI - Math.PI / 6) * deltaWidth);
			float deltaY3 = (float) (Math.sin(Math.PI - Math.PI / 6) * deltaHeight);
			g.setColor(Color.ORANGE);
			for (ANFDelta delta : type9Record.getDeltas()) {
				float cx = delta.x * sx + x;
				float cy = (h / sy - 1 - delta.y) * sy + y;
				g.drawPolygon(new int[] {(int) (cx + deltaX1), (int) (cx + deltaX2), (int) (cx + deltaX3)},
							  new int[] {(int) (cy + deltaY1), (int) (cy + deltaY2), (int) (cy + deltaY3)}, 3);
			}
		}
		if (type14Record != null) {
			g.setColor(Color.GREEN);
			for (ANFSegment segment : type14Record.getSegments()) {
				// Segment rectangles use raw record coordinates, with no scale or centring offset.
				g.drawRect(segment.left, segment.top, segment.right - segment.left, segment.bottom - segment.top);
			}
			g.setColor(blend(Color.GREEN, Color.YELLOW));
			for (Point[] alternateSegmentVertices : type14Record.getAlternateSegmentsVertices()) {
				int length = alternateSegmentVertices.length;
				int[] xArray = new int[length];
				int[] yArray = new int[length];
				for (int i = 0; i < length; i++) {
					Point p = alternateSegmentVertices[i];
					xArray[i] = p.x;
					yArray[i] = p.y;
				}
				g.drawPolygon(xArray, yArray, length);
			}
		}
		g.setRenderingHints(hints);
	}

	public ANRecord getRecord() {
		return record;
	}

	public void setRecord(ANRecord value) {
		// Everything from the previous record is cleared first, so overlays or an image from it
		// cannot show with the new one.
		if (bitmap != null) {
			bitmap.flush();
			bitmap = null;
		}
		type8Record = null;
		type9Record = null;
		type14Record = null;

		imageError = null;

		record = value;

		sx = 0;
		sy = 0;

		// Unvalidated or null records show nothing and get a zero content size.
		if (value != null && value.isValidated()) {
			if (value instanceof ANType9Record) {
				type9Record = (ANType9Record) value;
				// The palmprint test is an inclusive range on impression-type values. It decides
				// which companion image record types qualify and whether cores and deltas count
				// toward the extent.
				boolean isPalmprint = type9Record.getImpressionType().getValue() >= BDIFFPImpressionType.LIVE_SCAN_PALM.getValue() &&
									  type9Record.getImpressionType().getValue() <= BDIFFPImpressionType.LATENT_PALM_LIFT.getValue();
				// Only records sharing this record's IDC are considered, and the loop stops at the
				// first qualifying image record.
				for (ANRecord rec : type9Record.getOwner().getRecords()) {
					if (rec.getIdc() != type9Record.getIdc()) {
						continue;
					}
					if (!isPalmprint && rec.getRecordType().getNumber() >= 3 && rec.getRecordType().getNumber() <= 6) {
						ANFImageBinaryRecord fImageBinaryRecord = (ANFImageBinaryRecord) rec;
						// The binary image resolution divided by 100000 gives the scale, and x and
						// y share it.
						sx = fImageBinaryRecord.getImageResolution() / 100000f;
						sy = sx;
						// The header line lengths are a fallback size that stays in effect if
						// decoding below throws.
						w = fImageBinaryRecord.getHorzLineLength();
						h = fImageBinaryRecord.getVertLineLength();
						try {
							NImage image = fImageBinaryRecord.toNImage();
							w = image.getWidth();
							h = image.getHeight();
							bitmap = image.toImage();
						} catch (Exception e) {
							imageError = e;
						}
						break;
					} else if (rec.getRecordType().getNumber() == 13 || !isPalmprint && rec.getRecordType().getNumber() == 14 || isPalmprint && rec.getRecordType().getNumber() == 15) {
						ANFPImageASCIIBinaryRecord fpImageAsciiBinaryRecord = (ANFPImageASCIIBinaryRecord) rec;
						switch (fpImageAsciiBinaryRecord.getScaleUnits()) {
						case PIXELS_PER_INCH:
							sx = fpImageAsciiBinaryRecord.getHorzPixelScale() / 2540f;
							sy = fpImageAsciiBinaryRecord.getVertPixelScale() / 2540f;
							break;
						case PIXELS_PER_CENTIMETER:
							sx = fpImageAsciiBinaryRecord.getHorzPixelScale() / 1000f;
							sy = fpImageAsciiBinaryRecord.getVertPixelScale() / 1000f;
							break;
						case NONE:
							break;
						default:
							// A scale-units value other than the three listed ends setRecord with
							// an exception.
							throw new NoSuchElementException();
						}
						w = fpImageAsciiBinaryRecord.getHorzLineLength();
						h = fpImageAsciiBinaryRecord.getVertLineLength();
						try {
							NImage image = fpImageAsciiBinaryRecord.toNImage();
							w = image.getWidth();
							h = image.getHeight();
							bitmap = image.toImage();
						} catch (Exception e) {
							imageError = e;
						}
						break;
					}
				}
				// This runs both when no companion image exists and when decoding it failed. In
				// either case the scale and size are recomputed from the largest feature
				// coordinates.
				if (bitmap == null) {
					int maxX = 0;
					int maxY = 0;
					if (!isPalmprint) {
						for (ANFCore core : type9Record.getCores()) {
							if (maxX < core.x) maxX = core.x;
							if (maxY < core.y) maxY = core.y;
						}
						for (ANFDelta delta : type9Record.getDeltas()) {
							if (maxX < delta.x) maxX = delta.x;
							if (maxY < delta.y) maxY = delta.y;
						}
					}
					for (ANFPMinutia minutia : type9Record.getMinutiae()) {
						if (maxX < minutia.x) maxX = minutia.x;
						if (maxY < minutia.y) maxY = minutia.y;
					}
					// 1/5.08 equals 500/2540, the same scale that a 500 pixels-per-inch companion
					// record would give. For example, maxX=1015 gives w = round(1016/5.08) = 200.
					sx = 1.0f / 5.08f;
					sy = sx;
					w = Math.round((maxX + 1) * sx);
					h = Math.round((maxY + 1) * sy);
				}
			} else if (value instanceof ANType8Record && ((ANType8Record) value).getPenVectors().size() > 0) {
				type8Record = (ANType8Record) value;
				int maxX = 0;
				int maxY = 0;
				for (ANPenVector penVector : type8Record.getPenVectors()) {
					if (maxX < penVector.x) maxX = penVector.x;
					if (maxY < penVector.y) maxY = penVector.y;
				}
				sx = 1.0f / 5.08f;
				sy = sx;
				w = Math.round((maxX + 1) * sx);
				h = Math.round((maxY + 1) * sy);
			} else if (value instanceof ANImageBinaryRecord) {
				ANImageBinaryRecord imageBinaryRecord = (ANImageBinaryRecord) value;
				w = imageBinaryRecord.getHorzLineLength();
				h = imageBinaryRecord.getVertLineLength();
				try {
					NImage image = imageBinaryRecord.toNImage();
					w = image.getWidth();
					h = image.getHeight();
					bitmap = image.toImage();
				} catch (Exception e) {
					imageError = e;
				}
			} else if (value instanceof ANImageASCIIBinaryRecord) {
				ANImageASCIIBinaryRecord imageAsciiBinaryRecord = (ANImageASCIIBinaryRecord) value;
				w = imageAsciiBinaryRecord.getHorzLineLength();
				h = imageAsciiBinaryRecord.getVertLineLength();
				try {
					NImage image = imageAsciiBinaryRecord.toNImage();
					w = image.getWidth();
					h = image.getHeight();
					bitmap = image.toImage();
				} catch (Exception e) {
					e.printStackTrace();
					imageError = e;
				}
				// A type-14 record keeps its segment overlays even when its image failed to
				// decode.
				if (imageAsciiBinaryRecord instanceof ANType14Record) {
					type14Record = (ANType14Record) imageAsciiBinaryRecord;
				}
			}
		} else {
			w = 0;
			h = 0;
		}
		// The base view is told the new content size before repainting.
		super.dataChanged(w, h);
		repaint();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Wheel events are swallowed here instead of reaching NView's handler.
		return;
	}
}
