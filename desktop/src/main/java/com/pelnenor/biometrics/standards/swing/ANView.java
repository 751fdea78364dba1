/*
 * Renders a validated record as an image with overlays. setRecord picks the view size, scale
 * factors and what to draw from the record's kind, and paintComponent draws from that cached
 * state. Type 9 minutia records are placed on a companion image record with the same IDC, scaled
 * by its resolution, or sized from their own feature extents when no image decodes; other type 9
 * data goes to an overlaid FMView instead. Pen-vector records are drawn as polylines and image
 * records as bitmaps, with type 14 records adding segment outlines. A failed image decode is kept
 * and drawn as a crossed-out box with the error text.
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
import com.pelnenor.biometrics.standards.BDIFFPMinutiaType;
import com.pelnenor.biometrics.standards.BDIFStandard;
import com.pelnenor.biometrics.standards.FMRFingerView;
import com.pelnenor.biometrics.standards.FMRecord;
import com.pelnenor.images.NImage;
import com.pelnenor.swing.NView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.NoSuchElementException;

import javax.swing.OverlayLayout;

public final class ANView extends NView {

	private static final long serialVersionUID = 1L;

	/**
	 * Mixes two colors weighted by their alphas and keeps the larger alpha; for example opaque
	 * green (0,255,0) and opaque yellow (255,255,0) each weigh 0.5, giving (127,255,0) at alpha
	 * 255.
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
	 * Scale from record units to pixels, set in setRecord; y values are flipped using h / sy so
	 * that larger record y values are drawn higher up.
	 */
	private float sx;
	private float sy;
	/**
	 * Pixel size of the drawn area: the decoded image's size when one decodes, otherwise derived
	 * from header line lengths or the largest feature coordinate.
	 */
	private int w;
	private int h;
	/**
	 * Decoded image, or null when the record has none or decoding failed; it is flushed whenever a
	 * new record is set.
	 */
	private BufferedImage bitmap;
	private ANType8Record type8Record;
	private ANType9Record type9Record;
	private ANType14Record type14Record;
	/**
	 * Decode failure kept by setRecord; when set, paintComponent draws the error instead of an
	 * image.
	 */
	private Exception imageError;
	/**
	 * Overlaid child that shows the FMRecord template of a non-minutia-format type 9 record; its
	 * template is cleared on every setRecord.
	 */
	private FMView fmView;

	public ANView() {
		// OverlayLayout stacks fmView over this component so the template view shares the same
		// area.
		LayoutManager overlay = new OverlayLayout(this);
		setLayout(overlay);
		fmView = new FMView();
		fmView.setFeatureAreaColor(Color.WHITE);
		add(fmView);
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);

		Graphics2D g = (Graphics2D) graphics;
		// The saved hints are restored at the end, so antialiasing does not carry over to later
		// painting with the same Graphics.
		RenderingHints hints = g.getRenderingHints();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// x and y become the top-left corner of the centered image or blank area and offset the
		// type 9 overlays; for a component 800 wide and a bitmap 500 wide, x = 400 - 250 = 150.
		int x = 0;
		int y = 0;

		if (bitmap != null) {
			x = getWidth() / 2 - bitmap.getWidth() / 2;
			y = getHeight() / 2 - bitmap.getHeight() / 2;
			g.drawImage(bitmap, x, y, bitmap.getWidth(), bitmap.getHeight(), null);
		} else if (imageError != null || (type9Record != null)) {

			// Without a bitmap, a failed decode or a type 9 record still gets a white w by h box,
			// centered as the bitmap would be, so overlays land on a background.
			g.setColor(Color.WHITE);

			x = getWidth() / 2 - w / 2;
			y = getHeight() / 2 - h / 2;
			g.fillRect(x, y, w, h);

			if (imageError != null) {
				// The red diagonals span the whole component, not just the box, and the error text
				// is centered horizontally on the middle line.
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

		// Pen vectors draw as a polyline: each segment's color is the starting vector's pressure
		// read as an RGB value and blended with dark blue, and y is flipped within the h-pixel
		// area.
		if (type8Record != null) {
			ANType8Record.PenVectorCollection type8Vectors = type8Record.getPenVectors();
			if (type8Vectors.size() > 0) {
				ANPenVector prevVector = type8Vectors.get(0);
				for (int i = 1; i < type8Vectors.size(); i++) {
					ANPenVector currentVector = type8Vectors.get(i);
					g.setColor(blend(new Color(prevVector.pressure), Color.BLUE.darker()));
					g.drawLine((int) (prevVector.x * sx), (int) ((h / sy - 1f - prevVector.y) * sy),
							(int) (currentVector.x * sx), (int) ((h / sy - 1f - currentVector.y) * sy));
					prevVector = currentVector;
				}
			}
		}

		if (type9Record != null && type9Record.isMinutiaFormat()) {
			// Marker sizes are in record units multiplied by sx and sy, so markers scale with the
			// image; with sx = 0.19685039 a minutia circle is about 7.9 pixels wide.
			float minutiaWidth = 40f * sx;
			float minutiaWidthHalf = minutiaWidth / 2.0f;
			float minutiaHeight = 40f * sy;
			float minutiaHeightHalf = minutiaHeight / 2.0f;
			float minutiaAngleWidth = 80f * sx;
			float minutiaAngleHeight = 80f * sy;

			g.setColor(Color.RED);
			for (ANFPMinutia minutia : type9Record.getMinutiae()) {
				float cx = minutia.x * sx + x;
				// Record y is flipped: with h = 100, sy = 0.5 and y = 20, cy = (200 - 1 - 20) *
				// 0.5 = 89.5, plus the top offset.
				float cy = (h / sy - 1f - minutia.y) * sy + y;
				// Adding pi reverses the stored direction before the direction line is drawn from
				// the center.
				double th = minutia.getTheta() + Math.PI;
				g.draw(new Ellipse2D.Double(cx - minutiaWidthHalf, cy - minutiaHeightHalf, minutiaWidth, minutiaHeight));
				// Bifurcations get two lines at pi/12 (15 degrees) either side of th and other
				// types get one line, each 80 record units long.
				if (minutia.type == BDIFFPMinutiaType.BIFURCATION) {
					float dx = (float) (minutiaAngleWidth * Math.cos(th - Math.PI / 12));
					float dy = (float) (minutiaAngleHeight * Math.sin(th - Math.PI / 12));
					g.drawLine((int) cx, (int) cy, (int) (cx + dx), (int) (cy + dy));
					dx = (float) (minutiaAngleWidth * Math.cos(th + Math.PI / 12));
					dy = (float) (minutiaAngleHeight * Math.sin(th + Math.PI / 12));
					g.drawLine((int) cx, (int) cy, (int) (cx + dx), (int) (cy + dy));
				} else {
					g.drawLine((int) cx, (int) cy, (int) (cx + (Math.cos(th)) * minutiaAngleWidth), (int) (cy + (Math
							.sin(th)) * minutiaAngleHeight));
				}
			}

			// Cores are squares 100 record units wide, centered on the point.
			float coreWidth = 100f * sx;
			float coreWidthHalf = coreWidth / 2.0f;
			float coreHeight = 100f * sy;
			float coreHeightHalf = coreHeight / 2.0f;
			g.setColor(Color.ORANGE);
			for (ANFCore core : type9Record.getCores()) {
				float cx = core.x * sx + x;
				float cy = (h / sy - 1f - core.y) * sy + y;
				g.drawRect((int) (cx - coreWidthHalf), (int) (cy - coreHeightHalf), (int) coreWidth, (int) coreHeight);
			}

			// The delta vertices sit at -90, 30 and 150 degrees on a 75-unit radius; because
			// screen y grows downward, the -90 degree vertex is the top of the triangle.
			float deltaWidth = 75f * sx;
			float deltaHeight = 75f * sy;
			float deltaX1 = (float) (Math.cos(-Math.PI / 2.0) * deltaWidth);
			float deltaY1 = (float) (Math.sin(-Math.PI / 2.0) * deltaHeight);
			float deltaX2 = (float) (Math.cos(Math.PI / 6.0) * deltaWidth);
			float deltaY2 = (float) (Math.sin(Math.PI / 6.0) * deltaHeight);
			float deltaX3 = (float) (Math.cos(5 * Math.PI / 6.0) * deltaWidth);
			float deltaY3 = (float) (Math.sin(5 * Math.PI / 6.0) * deltaHeight);
			g.setColor(Color.ORANGE);
			for (ANFDelta delta : type9Record.getDeltas()) {
				float cx = delta.x * sx + x;
				float cy = (h / sy - 1f - delta.y) * sy + y;
				g.drawPolygon(new int[] { (int) (cx + deltaX1), (int) (cx + deltaX2), (int) (cx + deltaX3) },
						new int[] { (int) (cy + deltaY1), (int) (cy + deltaY2), (int) (cy + deltaY3) }, 3);
			}
		}

		if (type14Record != null) {
			// Type 14 segments and alternate-segment polygons are drawn directly in the record's
			// coordinates, without the centering offset or scale.
			g.setColor(Color.GREEN);
			for (ANFSegment segment : type14Record.getSegments()) {
				g.drawRect(segment.left, segment.top, segment.right - segment.left, segment.bottom - segment.top);
			}
			g.setColor(blend(Color.GREEN, Color.YELLOW));
			for (Point[] points : type14Record.getAlternateSegmentsVertices()) {
				int length = points.length;
				int[] xArray = new int[length];
				int[] yArray = new int[length];
				for (int i = 0; i < length; i++) {
					Point p = points[i];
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

	/**
	 * Resets all cached state and then picks one branch by record kind; a null or unvalidated
	 * record leaves an empty 0 by 0 view.
	 */
	public void setRecord(ANRecord value) {
		if (this.bitmap != null) {
			bitmap.flush();
			bitmap = null;
		}
		type8Record = null;
		type9Record = null;
		type14Record = null;
		imageError = null;
		record = value;
		sx = 0.0f;
		sy = 0.0f;
		w = 0;
		h = 0;
		fmView.setTemplate(null);
		if (value != null && value.isValidated()) {
			if (value instanceof ANType9Record) {
				type9Record = (ANType9Record) value;
				if (type9Record.isMinutiaFormat()) {
					// Palm impressions are the codes from LIVE_SCAN_PALM to LATENT_PALM_LIFT
					// inclusive; they change which companion record types qualify below.
					boolean isPalmprint = type9Record.getImpressionType().getValue() >= BDIFFPImpressionType.LIVE_SCAN_PALM.getValue()
							&& type9Record.getImpressionType().getValue() <= BDIFFPImpressionType.LATENT_PALM_LIFT.getValue();
					// get record with the same IDC
					for (ANRecord r : type9Record.getOwner().getRecords()) {
						if (r.getIdc() != type9Record.getIdc()) {
							continue;
						}

						// Record types 3 to 6 pair only with finger data, and the first match ends
						// the search; the resolution divided by 100000 gives the scale, so 19685
						// gives sx = 0.19685.
						if (!isPalmprint && r.getRecordType().getNumber() >= 3 && r.getRecordType().getNumber() <= 6) {
							ANFImageBinaryRecord fImageBinaryRecord = (ANFImageBinaryRecord) r;
							this.sx = fImageBinaryRecord.getImageResolution() / 100000.0f;
							this.sy = this.sx;
							// Header line lengths are the fallback size if decoding throws; on
							// success the decoded image's own size replaces them.
							this.w = fImageBinaryRecord.getHorzLineLength();
							this.h = fImageBinaryRecord.getVertLineLength();
							try {
								NImage image = fImageBinaryRecord.toNImage();
								this.w = image.getWidth();
								this.h = image.getHeight();
								bitmap = image.toImage();
							} catch (Exception e) {
								imageError = e;
							}
							break;
						} else if (r.getRecordType().getNumber() == 13 || (!isPalmprint && r.getRecordType().getNumber() == 14)
								|| (isPalmprint && r.getRecordType().getNumber() == 15)) {
							// Type 13 pairs with either kind, type 14 only with finger data and
							// type 15 only with palm data.
							ANFPImageASCIIBinaryRecord fpImageAsciiBinaryRecord = (ANFPImageASCIIBinaryRecord) r;
							// Pixels per inch are divided by 2540 and pixels per centimeter by
							// 1000, so 500 per inch gives sx = 0.19685; NONE leaves both scales at
							// 0, and any other unit throws.
							switch (fpImageAsciiBinaryRecord.getScaleUnits()) {
							case NONE:
								break;
							case PIXELS_PER_INCH:
								this.sx = fpImageAsciiBinaryRecord.getHorzPixelScale() / 2540.0f;
								this.sy = fpImageAsciiBinaryRecord.getVertPixelScale() / 2540.0f;
								break;
							case PIXELS_PER_CENTIMETER:
								this.sx = fpImageAsciiBinaryRecord.getHorzPixelScale() / 1000.0f;
								this.sy = fpImageAsciiBinaryRecord.getVertPixelScale() / 1000.0f;
								break;
							default:
								throw new NoSuchElementException();

							}
							this.w = fpImageAsciiBinaryRecord.getHorzLineLength();
							this.h = fpImageAsciiBinaryRecord.getVertLineLength();
							try {
								NImage image = fpImageAsciiBinaryRecord.toNImage();
								this.w = image.getWidth();
								this.h = image.getHeight();
								bitmap = image.toImage();
							} catch (Exception e) {
								imageError = e;
							}
							break;
						}
					}

					// When no companion image decoded, the view is sized from the largest feature
					// coordinates; cores and deltas count only for finger data.
					if (bitmap == null) {
						int maxX = 0;
						int maxY = 0;
						if (!isPalmprint) {
							for (ANFCore core : type9Record.getCores()) {
								if (maxX < core.x) {
									maxX = core.x;
								}
								if (maxY < core.y) {
									maxY = core.y;
								}
							}
							for (ANFDelta delta : type9Record.getDeltas()) {
								if (maxX < delta.x) {
									maxX = delta.x;
								}
								if (maxY < delta.y) {
									maxY = delta.y;
								}
							}
						}
						for (ANFPMinutia minutia : type9Record.getMinutiae()) {
							if (maxX < minutia.x) {
								maxX = minutia.x;
							}
							if (maxY < minutia.y) {
								maxY = minutia.y;
							}
						}
						// Fixed scale used when there is no image: a largest x of 1269 gives w =
						// round(1270 * 0.19685039) = 250.
						this.sx = 0.19685039f;
						this.sy = this.sx;
						this.w = Math.round((maxX + 1) * sx);
						this.h = Math.round((maxY + 1) * sy);
					}
				} else {
					// Non-minutia type 9 data is parsed as an ANSI FMRecord, and only its first
					// finger view is shown through fmView.
					if (type9Record.getFMRecordBuffer() != null) {
						FMRecord fmRecord = new FMRecord(type9Record.getFMRecordBuffer(), BDIFStandard.ANSI);
						FMRFingerView fmrView = fmRecord.getFingerViews().get(0);
						fmView.setTemplate(fmrView);
					}
				}
			} else if (value instanceof ANType8Record && ((ANType8Record) value).getPenVectors().size() > 0) {
				// Pen-vector records with at least one vector use the same fixed scale, sized from
				// the largest vector coordinates.
				type8Record = (ANType8Record) value;
				int maxX = 0;
				int maxY = 0;
				for (ANPenVector penVector : type8Record.getPenVectors()) {
					if (maxX < penVector.x) {
						maxX = penVector.x;
					}
					if (maxY < penVector.y) {
						maxY = penVector.y;
					}
				}
				this.sx = 0.19685039f;
				this.sy = this.sx;
				this.w = Math.round((maxX + 1) * sx);
				this.h = Math.round((maxY + 1) * sy);
			} else if (value instanceof ANImageBinaryRecord) {
				// Image records fall back to header line lengths and take the decoded size when
				// decoding works; sx and sy stay 0 here.
				ANImageBinaryRecord imageBinaryRecord = (ANImageBinaryRecord) value;
				this.w = imageBinaryRecord.getHorzLineLength();
				this.h = imageBinaryRecord.getVertLineLength();
				try {
					NImage image = imageBinaryRecord.toNImage();
					this.w = image.getWidth();
					this.h = image.getHeight();
					bitmap = image.toImage();
				} catch (Exception e) {
					imageError = e;
				}
			} else if (value instanceof ANImageASCIIBinaryRecord) {
				ANImageASCIIBinaryRecord imageAsciiBinaryRecord = (ANImageASCIIBinaryRecord) value;
				this.w = imageAsciiBinaryRecord.getHorzLineLength();
				this.h = imageAsciiBinaryRecord.getVertLineLength();
				try {
					NImage image = imageAsciiBinaryRecord.toNImage();
					this.w = image.getWidth();
					this.h = image.getHeight();
					bitmap = image.toImage();
				} catch (Exception e) {
					e.printStackTrace();
					imageError = e;
				}
				// Type 14 records also keep a typed reference, so paintComponent draws their
				// segments over the image.
				if (imageAsciiBinaryRecord instanceof ANType14Record) {
					type14Record = (ANType14Record) imageAsciiBinaryRecord;
				}

			}
		} else {
			this.w = 0;
			this.h = 0;
		}

		// The final w and h are passed to dataChanged before a repaint is queued.
		super.dataChanged(this.w, this.h);
		this.repaint();
	}

	/**
	 * Wheel events do nothing in this view.
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
	}

}
