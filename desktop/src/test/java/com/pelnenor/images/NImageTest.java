/*
 * Checks NImage loading from PNG and JPEG files, conversion to grayscale and to a colour ramp,
 * stride checking on create, and the error for a file format it cannot read. Pixel results are
 * compared as packed RGB integers read back from BufferedImage. For example, the pixel at (1,1) of
 * the test image is 36<<16 | 60<<8 | 40, which converts to grey level 51.
 */
package com.pelnenor.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnenor.lang.NIllegalArgumentException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Images on the native stand-in: files in the formats ImageIO handles, pixels, pixel formats and
 * their conversion.
 */
public class NImageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A small image with a different colour at each pixel. */
	private static BufferedImage colours() {
		// Red rises with x, green with y and blue with x+y, so pixel (6,4) is 216, 240 and 200,
		// all of which stay below 256.
		BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 7; x++) {
				image.setRGB(x, y, x * 36 << 16 | y * 60 << 8 | (x + y) * 20);
			}
		}
		return image;
	}

	private static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	private File write(BufferedImage image, String name) throws IOException {
		File file = new File(folder.getRoot(), name);
		// The text after the first dot is the ImageIO format name, so "colours.png" is written as
		// png; the assertion fails if no writer takes that name.
		assertTrue(ImageIO.write(image, name.substring(name.indexOf('.') + 1), file));
		return file;
	}

	@Test
	public void pngAndJpegFilesLoadAndConvert() throws IOException {
		BufferedImage colours = colours();
		NImage png = NImage.fromFile(write(colours, "colours.png").getPath());
		assertEquals(7, png.getWidth());
		assertEquals(5, png.getHeight());
		// PNG is lossless, so the pixels must match exactly.
		assertArrayEquals(pixels(colours), pixels(png.toImage()));

		File jpegFile = write(colours, "colours.jpg");
		NImage jpeg = NImage.fromFile(jpegFile.getPath());
		assertEquals(7, jpeg.getWidth());
		// JPEG is lossy, so the loaded pixels are compared with ImageIO's own decoding of the same
		// file rather than with the source image.
		assertArrayEquals(pixels(ImageIO.read(jpegFile)), pixels(jpeg.toImage()));

		NGrayscaleImage gray = png.toGrayscale();
		assertEquals(NPixelFormat.GRAYSCALE_8U.getValue(), gray.getPixelFormat().getValue());
		int[] levels = pixels(gray.toImage());
		int[] rgb = pixels(colours);
		for (int i = 0; i < rgb.length; i++) {
			int r = rgb[i] >> 16 & 0xff, g = rgb[i] >> 8 & 0xff, b = rgb[i] & 0xff;
			// The level is the rounded weighted sum; for red 36, green 60 and blue 40 that is
			// 10.764 + 35.22 + 4.56 = 50.544, which rounds to 51.
			assertEquals(Math.round(0.299 * r + 0.587 * g + 0.114 * b), levels[i] & 0xff);
			// The red channel equals the level, which shows the gray image reads back as equal
			// channels.
			assertEquals(levels[i] & 0xff, levels[i] >> 16 & 0xff);
		}
	}

	@Test
	public void strideShorterThanARowFails() {
		try {
			// A 10-pixel-wide 8-bit gray row needs 10 bytes, so a stride of 9 is rejected.
			NImage.create(NPixelFormat.GRAYSCALE_8U, 10, 2, 9);
			fail();
		} catch (NIllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("stride 9"));
		}
	}

	@Test
	public void grayscaleColorWrapperMapsLevelsOntoTheRamp() throws IOException {
		BufferedImage levels = new BufferedImage(3, 1, BufferedImage.TYPE_BYTE_GRAY);
		levels.getRaster().setPixels(0, 0, 3, 1, new int[] {0, 128, 255});
		NImage gray = NImage.fromFile(write(levels, "levels.png").getPath());
		// Levels map linearly from the first colour to the second; level 128 gives red 128, green
		// 230 + 25*128/255 rounded to 243, and blue 128, that is 0x80f380.
		NImage ramp = NImages.getGrayscaleColorWrapper(gray, new NRGB(0, 230, 0), new NRGB(255, 255, 255));
		assertArrayEquals(new int[] {0xff00e600, 0xff80f380, 0xffffffff}, pixels(ramp.toImage()));
	}

	@Test
	public void unsupportedFormatsFailWithTheSdkErrors() throws IOException {
		String filter = NImages.getOpenFileFilter();
		assertTrue(filter, filter.contains("*.png") && filter.contains("*.jpg") && filter.contains("*.bmp") && filter.contains("*.gif"));
		File wsq = folder.newFile("finger.wsq");
		// These bytes are written under a .wsq name, and the load must fail with an IOException
		// whose message says the format is not supported.
		Files.write(wsq.toPath(), new byte[] {(byte) 0xff, (byte) 0xa0, (byte) 0xff, (byte) 0xa8, 0, 2});
		try {
			NImage.fromFile(wsq.getPath());
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not supported"));
		}
	}
}
