/*
 * Keeps the AWT image that an NView draws, turning library images into images that fit the default
 * screen and working out the flip and rotate transform used to draw them. The setImage(NImage)
 * method writes pixels into a screen-compatible BufferedImage; when that is unsupported, it falls
 * back to writeTo and may copy the pixels. The setImage(Image) method stores an AWT image and
 * copies it unless it is streaming at scale 1. Both setters first reset the transform and the
 * quadrant flag. In headless mode there is no graphics configuration, so images are stored without
 * conversion or transform.
 */
package com.pelnenor.biometrics.swing;

import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageFlipType;
import com.pelnenor.images.NImageRotateFlipType;
import com.pelnenor.images.NImageRotateType;
import com.pelnenor.media.NExtraChannel;
import com.pelnenor.swing.NView;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.EnumSet;

public final class NViewImage {
	private final NView owner;
	private final GraphicsConfiguration config;
	private final boolean headless;
	
	private Image awtImage;
	
	private boolean rotateFlipImage = true;
	private final AffineTransform transform = new AffineTransform();
	private boolean oddQuadrant;
	
	private boolean streaming;
	private long lastImageSetTime1, lastImageSetTime2;
	/**
	 * Streaming threshold in milliseconds.
	 */
	private static final int STREAM_TIME_DIFFERENCE = 1500;
	
	public NViewImage(NView owner) {
		this.owner = owner;
		final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		headless = env.isHeadlessInstance();
		if (headless) {
			config = null;
		} else {
			final GraphicsDevice device = env.getDefaultScreenDevice();
			config = device.getDefaultConfiguration();
		}
	}
	
	/**
	 * Copies pixels through an int ARGB array into an opaque image from the screen configuration,
	 * so it needs a non-null config and must not run headless.
	 */
	private Image adjustImageFormat(BufferedImage bufferedImage) {
		final BufferedImage newImage = config.createCompatibleImage(bufferedImage.getWidth(), bufferedImage.getHeight());
		final int[] rgb = bufferedImage.getRGB(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), null, 0, bufferedImage.getWidth());
		newImage.setRGB(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), rgb, 0, bufferedImage.getWidth());	
		return newImage;
	}
	
	/**
	 * Streaming is true only when both of the last two gaps between image sets are under the
	 * threshold; for example, sets at 0, 1000 and 2000 ms make the third call streaming. The first
	 * calls compare against zero timestamps, so they give false.
	 */
	private void detectStreaming() {
		final long now = System.currentTimeMillis();
		streaming = (now - lastImageSetTime2 < STREAM_TIME_DIFFERENCE) &&
					(lastImageSetTime2 - lastImageSetTime1 < STREAM_TIME_DIFFERENCE);
		lastImageSetTime1 = lastImageSetTime2;
		lastImageSetTime2 = now;
	}
	
	/**
	 * After minimizing, only no rotation or 90 degrees is expected. Each flip is a -1 scale moved
	 * back by the image size; for example, with width 200 and FLIP_X, x=0 maps to 200 and x=200
	 * maps to 0. A 90 degree rotation is then applied about the image centre.
	 */
	private void updateTransform(NImage image) {
		final NImageRotateFlipType ntransform = rotateFlipImage ? image.getInfo().getTransform().minimizeRotation() : NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
		switch (ntransform.getRotateType()) {
		case ROTATE_90:
			oddQuadrant = true;
			break;
		case ROTATE_NONE:
			oddQuadrant = false;
			break;
		default :
			throw new AssertionError("Rotation must have been minimized, and has been not.");
		}
		final EnumSet<NImageFlipType> flipType = ntransform.getFlipType(); //X, Y
		double m00, m10 = 0, m01 = 0, m11, m02, m12;
		if (flipType.contains(NImageFlipType.FLIP_X)) {
			m00 = -1;
			m02 = image.getWidth();
		} else {
			m00 = 1;
			m02 = 0;
		}
		if (flipType.contains(NImageFlipType.FLIP_Y)) {
			m11 = -1;
			m12 = image.getHeight();
		} else {
			m11 = 1;
			m12 = 0;
		}
		transform.setTransform(m00, m10, m01, m11, m02, m12);
		if (oddQuadrant) {
			transform.quadrantRotate(1, image.getWidth() / 2d, image.getHeight() / 2d);
		}
	}

	public Image getImage() {
		return awtImage;
	}
	
	public void setImage(NImage image) {
		transform.setToIdentity();
		oddQuadrant = false;
		if (image == null) {
			awtImage = null;
		} else {
			if (headless) {
				awtImage = image.toImage();
			} else {
				// Translucent is used only when the pixel format has an extra channel.
				final int transparency = image.getPixelFormat().getExtraChannel() == NExtraChannel.NONE ? java.awt.Transparency.OPAQUE :  java.awt.Transparency.TRANSLUCENT; //Bitonal and RGB on contrary
				BufferedImage compatibleImage = config.createCompatibleImage(image.getWidth(), image.getHeight(), transparency);
				try {
					awtImage = image.writeTo(compatibleImage, true);
				} catch (UnsupportedOperationException e) {
					detectStreaming();
					// Passing the previous awtImage lets writeTo reuse it as the destination.
					awtImage = image.writeTo(awtImage);
					final NImageRotateFlipType ntransform = image.getInfo().getTransform();
					// The pixel copy is skipped only when streaming at scale 1 with no flip and no
					// rotation.
					if ((!streaming || Double.compare(owner.getScale(), 1d) != 0 || !ntransform.getFlipType().isEmpty() || ntransform.getRotateType() != NImageRotateType.ROTATE_NONE)
							&& awtImage instanceof java.awt.image.BufferedImage) {
						awtImage = adjustImageFormat((BufferedImage)awtImage);
					}
				}
				updateTransform(image);
			}
		}
	}
	
	public void setImage(Image image) {
		transform.setToIdentity();
		oddQuadrant = false;
		this.awtImage = image;
		if (awtImage != null && !headless) {
			detectStreaming();
			if ((!streaming || Double.compare(owner.getScale(), 1d) != 0)) {
				// Convert to a format compatible with the screen configuration
				if (awtImage instanceof java.awt.image.BufferedImage) {
					awtImage = adjustImageFormat((BufferedImage)awtImage);
				}
			}
		}
	}
	

	public boolean isRotateFlipImage() {
		return rotateFlipImage;
	}

	public void setRotateFlipImage(boolean rotateFlipImage) {
		this.rotateFlipImage = rotateFlipImage;
	}

	public boolean isStreaming() {
		return streaming;
	}
	
	/**
	 * When rotated 90 degrees, the stored width and height are swapped, and getHeight does the
	 * same.
	 */
	public int getWidth() {
		if (awtImage == null) return 0;
		return oddQuadrant ? awtImage.getHeight(null) : awtImage.getWidth(null);
	}
	
	public int getHeight() {
		if (awtImage == null) return 0;
		return oddQuadrant ? awtImage.getWidth(null) : awtImage.getHeight(null);
	}

	public boolean isEmpty() {
		return awtImage == null;
	}
	
	public boolean isOddQuadrantRotate() {
		return oddQuadrant;
	}

	public AffineTransform getTransform() {
		// Returns a copy so that callers cannot change the internal transform.
		return (AffineTransform)transform.clone();
	}

}
