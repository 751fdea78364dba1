package com.pelnenor.biometrics.swing;

import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageFlipType;
import com.pelnenor.images.NImageRotateFlipType;
import com.pelnenor.images.NImageRotateType;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.EnumSet;

/**
 * AWT Image wrapper.
 *
 */
public final class NViewImage {

	/**
	 * In milliseconds. This is the longest gap between sets that still counts as streaming.
	 */
	private static final int STREAM_TIME_DIFFERENCE = 1500;

	private Image awtImage;
	private boolean rotateFlipImage = true;
	private final AffineTransform transform = new AffineTransform();
	private boolean oddQuadrant;
	private boolean streaming;

	private long lastImageSetTime1;
	private long lastImageSetTime2;

	
	// ===================================================================
	// Private methods.
	// ===================================================================
	
	private void detectStreaming() {
		long now = System.currentTimeMillis();
		// Both flags start at 0, so at least three calls are needed before this can be true. Sets
		// at 0, 1000 and 2000 ms make the third call streaming.
		streaming = ((now - lastImageSetTime2) < STREAM_TIME_DIFFERENCE) && (lastImageSetTime2 - lastImageSetTime1 < STREAM_TIME_DIFFERENCE);

		lastImageSetTime1 = lastImageSetTime2;
		lastImageSetTime2 = now;
	}

	
	private static Image adjustImageFormat(BufferedImage bufferedImage) {
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gs = env.getDefaultScreenDevice();
		GraphicsConfiguration gc = gs.getDefaultConfiguration();
		BufferedImage compatibleImage = gc.createCompatibleImage(bufferedImage.getWidth(), bufferedImage.getHeight());
		// The pixels are copied as packed RGB ints, one per pixel, into an image laid out like the
		// default screen.
		int[] pixels = bufferedImage.getRGB(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), null, 0, bufferedImage.getWidth());
		compatibleImage.setRGB(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), pixels, 0, bufferedImage.getWidth());
		return compatibleImage;
	}

	private void updateTransform(NImage image) {	
		// When rotateFlipImage is false, no rotation or flip is applied and oddQuadrant ends up
		// false.
		NImageRotateFlipType ntransform = rotateFlipImage ? image.getInfo().getTransform().minimizeRotation() : NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
		NImageRotateType rt = ntransform.getRotateType();
		if (rt == NImageRotateType.ROTATE_90) {
			oddQuadrant = true;
		} else if (rt == NImageRotateType.ROTATE_NONE) {
			oddQuadrant = false;
		} else {
			// Only ROTATE_NONE and ROTATE_90 are expected after minimizeRotation.
			throw new AssertionError("Rotation must have been minimized, and has been not.");
		}

		EnumSet<NImageFlipType> ft = ntransform.getFlipType();
		double m00, m01 = 0d, m10 = 0d, m11, m02 = 0d, m12 = 0d;

		if (ft.contains(NImageFlipType.FLIP_X)) {
			m00 = -1d;
			m02 = image.getWidth();
		} else  {
			m00 = 1d;
		}

		if (ft.contains(NImageFlipType.FLIP_Y)) {
			m11 = -1d;
			m12 = image.getHeight();
		} else {
			m11 = 1d;
		}

		// AffineTransform.setTransform takes its arguments column by column (m00, m10, m01, m11,
		// m02, m12). With FLIP_X on a 640-wide image, x maps to 640 - x, so the mirrored image
		// stays inside 0..640.
		transform.setTransform(m00, m10, m01, m11, m02, m12);
		if (oddQuadrant) {
			// quadrantRotate is concatenated after the flip matrix, so a point is turned 90
			// degrees about the image centre first and then flipped.
			transform.quadrantRotate(1, image.getWidth() / 2d, image.getHeight() / 2d);
		}
	}

	// ===================================================================
	// Public API.
	// ===================================================================
	
	/**
	 * Gets AWT image.
	 * @return AWT image.
	 */
	public Image getImage() {
		return awtImage;
	}
	
	/**
	 * Sets AWT image from <code>NImage</code>.<br>
	 * The <code>NImage</code> is written into the AWT image held by this <code>NViewImage</code> object.
	 * @param image Image to set.
	 * @param forceFormatAdjustment If <code>true</code> image will be converted to AWT
	 * compatible format regardless of whether it was drawn from video streaming or not.
	 * If set to <code>false</code> such conversion will happen only if the image was not
	 * drawn from video streaming.
	 * @see #setImage(Image, boolean)
	 */
	public void setImage(NImage image, boolean forceFormatAdjustment) {
		if (image == null) {
			setImage((Image) null, forceFormatAdjustment);
		} else {
			NImageRotateFlipType ntransform = image.getInfo().getTransform();
			// The current AWT image is passed in for writeTo to write into. A flipped or rotated
			// source is always format-adjusted, even while streaming.
			setImage(image.writeTo(awtImage), forceFormatAdjustment || !ntransform.getFlipType().isEmpty() ||
					ntransform.getRotateType() != NImageRotateType.ROTATE_NONE);
			// This must come after the call above, because setImage(Image, boolean) resets the
			// transform to identity.
			updateTransform(image);
		}
	}

	/**
	 * Sets AWT image.
	 * @param image Image to set.
	 * @param forceFormatAdjustment If <code>true</code> image will be converted to AWT
	 * compatible format regardless of whether it was drawn from video streaming or not.
	 * If set to <code>false</code> such conversion will happen only if the image was not
	 * drawn from video streaming.
	 * @see #setImage(NImage, boolean)
	 */
	public void setImage(Image image, boolean forceFormatAdjustment) {
		transform.setToIdentity();
		oddQuadrant = false;
		this.awtImage = image;
		if (awtImage != null) {
			detectStreaming();
			if ((!streaming || forceFormatAdjustment) && awtImage instanceof BufferedImage) {
				awtImage = adjustImageFormat((BufferedImage) awtImage);
			}
		}
	}

	/**
	 * Checks if image should be rotated and flipped so it is oriented
	 * straight and non-flipped.
	 * @return <code>true</code> if the image should be rotated and flipped.
	 * @see #setRotateFlipImage(boolean)
	 */
	public boolean isRotateFlipImage() {
		return rotateFlipImage;
	}
	
	/**
	 * Specifies if the image should be rotated and flipped so it is oriented
	 * straight and non-flipped.
	 * @param rotateFlip Specifies if the image should be rotated and flipped.
	 * @see #isRotateFlipImage()
	 */
	public void setRotateFlipImage(boolean rotateFlip) {
		this.rotateFlipImage = rotateFlip;
	}
	
	/**
	 * Checks if the last set image was streamed from video source.
	 * @return <code>true</code> if the image was streamed from video source.
	 */
	public boolean isStreaming() {
		return streaming;
	}
	
	/**
	 * Gets width of image, represented as <code>NImage</code>.<br>
	 * If {@link #isRotateFlipImage()} is <code>true</code>, the width may differ
	 * from width of non-rotated image.
	 * @return Width of image, represented as <code>NImage</code>.
	 * @see #setRotateFlipImage(boolean)
	 */
	public int getWidth() {
		if (awtImage == null) {
			return 0;
		}
		// A 90-degree rotation swaps the axes, so a 640x480 AWT image reports a width of 480.
		return (oddQuadrant) ? awtImage.getHeight(null) : (awtImage.getWidth(null));
	}

	/**
	 * Gets height of image, represented as <code>NImage</code>.<br>
	 * If {@link #isRotateFlipImage()} is <code>true</code>, the height may differ
	 * from height of non-rotated image.
	 * @return Height of image, represented as <code>NImage</code>.
	 * @see #setRotateFlipImage(boolean)
	 */
	public int getHeight() {
		if (awtImage == null) {
			return 0;
		}
		return (oddQuadrant) ? awtImage.getWidth(null) : (awtImage.getHeight(null));
	}

	/**
	 * Checks if image is <code>null</code>.
	 * @return Returns <code>true</code> if image is <code>null</code>.
	 */
	public boolean isEmpty() {
		return awtImage == null;
	}

	/**
	 * Checks if image is rotated for odd quadrant.<br>
	 * This may happen if the set <code>NImage</code> is rotated and {@link #isRotateFlipImage()}
	 * is <code>true</code>.
	 * @return <code>true</code> if image is rotated for odd quadrant.
	 */
	public boolean isOddQuadrantRotate() {
		return oddQuadrant;
	}

	/**
	 * Gets transform object of underlying AWT image if NImage is flipped or rotated.
	 * @return Transform object of underlying AWT image.
	 */
	public AffineTransform getTransform() {
		// A copy is returned, so callers cannot change the transform held here.
		return (AffineTransform) transform.clone();
	}
}
