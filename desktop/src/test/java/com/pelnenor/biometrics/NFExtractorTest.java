/*
 * Tests finger extraction, template round-trips, matching and the minutiae view. Each uses ridges,
 * a seeded drawing of elliptic ridges with gaps and bridges. load writes any BufferedImage to a
 * PNG and reads it back as a grayscale image. reread, paint and differing are package-level
 * helpers that the iris, face, voice and matcher tests also call. Equal seeds give identical
 * images, so the tests expect matching on the same seed to score at least 48 and on different
 * seeds to score 0.
 */
package com.pelnenor.biometrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.swing.NFView;
import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.images.NImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Finger and palm extraction (NFExtractor), NFRecord in a saved NTemplate, matching with NMatcher
 * and the NFView, on generated ridge images read from files.
 */
public class NFExtractorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Elliptic ridges around a centre that the seed places, broken by gaps and joined by bridges at places it chooses. */
	public static BufferedImage ridges(long seed) {
		Random r = new Random(seed);
		BufferedImage image = new BufferedImage(256, 320, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 256, 320);
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(4));
		// The centre falls in x 100..159 and y 130..189, so different seeds shift the whole ridge
		// pattern.
		int cx = 100 + r.nextInt(60), cy = 130 + r.nextInt(60);
		for (int k = 1; k < 45; k++) {
			// There are 44 nested ellipses with half-axes 9k and 11k, for example 90 by 110 at k =
			// 10. The outer ones run past the 256x320 canvas and are clipped.
			g.drawOval(cx - 9 * k, cy - 11 * k, 18 * k, 22 * k);
		}
		// Even i paints 7x7 white gaps that break ridges, and odd i paints 3x7 black bridges that
		// join them. Both land within x 40..215 and y 40..279.
		for (int i = 0; i < 30; i++) {
			g.setColor(i % 2 == 0 ? Color.WHITE : Color.BLACK);
			g.fillRect(40 + r.nextInt(176), 40 + r.nextInt(240), i % 2 == 0 ? 7 : 3, 7);
		}
		g.dispose();
		return image;
	}

	public static NGrayscaleImage load(File file, BufferedImage image) throws Exception {
		ImageIO.write(image, "png", file);
		// The cast only succeeds if the loader returns a grayscale image for this PNG. Otherwise
		// it throws ClassCastException.
		return (NGrayscaleImage) NImage.fromFile(file.getPath());
	}

	private NFRecord extract(NFExtractor extractor, long seed) throws Exception {
		NFExtractor.ExtractResult result = extractor.extract(load(folder.newFile(), ridges(seed)), NFPosition.RIGHT_THUMB, NFImpressionType.LIVE_SCAN_PLAIN);
		// Checking the status here makes a failed extraction fail the test at this point, before a
		// null record is used.
		assertEquals(NFEExtractionStatus.TEMPLATE_CREATED, result.getStatus());
		return result.getRecord();
	}

	private static NTemplate template(NFRecord record) throws Exception {
		NTemplate template = new NTemplate();
		template.addFingers().getRecords().add(record);
		return reread(template);
	}

	/** The template saved and read back. */
	static NTemplate reread(NTemplate template) throws Exception {
		// The template is written to bytes and rebuilt from a ByteBuffer, so assertions see only
		// what survives serialization.
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		template.save(out);
		return new NTemplate(java.nio.ByteBuffer.wrap(out.toByteArray()));
	}

	@Test
	public void fingerIsExtractedSavedAndMatched() throws Exception {
		NFExtractor extractor = new NFExtractor();
		NFRecord record = extract(extractor, 1);
		// The record's size must equal the 256x320 source image.
		assertEquals(256, record.getWidth());
		assertEquals(320, record.getHeight());
		assertTrue(record.getMinutiae().size() >= 10);
		NTemplate template = template(record);
		NFRecord read = template.getFingers().getRecords().get(0);
		assertEquals(record.getMinutiae().size(), read.getMinutiae().size());
		// Index 3 is valid because at least 10 minutiae were asserted above.
		assertEquals(record.getMinutiae().get(3).x, read.getMinutiae().get(3).x);
		NMatcher matcher = new NMatcher();
		// Extracting seed 1 again must give a template that scores at least 48 against the first
		// one.
		assertTrue(matcher.verify(template.save(), template(extract(extractor, 1)).save()) >= 48);
		// Seed 2 moves the ridge centre and the gaps, so it must score exactly 0.
		assertEquals(0, matcher.verify(template.save(), template(extract(extractor, 2)).save()));
	}

	@Test
	public void blankImageFailsTheQualityCheck() throws Exception {
		// An all-black image with no ridges must fail the quality check, and no record is
		// returned.
		BufferedImage blank = new BufferedImage(256, 320, BufferedImage.TYPE_BYTE_GRAY);
		NFExtractor.ExtractResult result = new NFExtractor().extract(load(folder.newFile(), blank), NFPosition.UNKNOWN, NFImpressionType.LIVE_SCAN_PLAIN);
		assertEquals(NFEExtractionStatus.QUALITY_CHECK_FAILED, result.getStatus());
		assertNull(result.getRecord());
	}

	@Test
	public void viewDrawsTheRecordsMinutiae() throws Exception {
		NFRecord record = extract(new NFExtractor(), 3);
		NFView view = new NFView();
		view.setImage(ridges(3));
		view.setSize(256, 320);
		BufferedImage plain = paint(view);
		view.setTemplate(record);
		// The record from ridges(3) is drawn over the same image, and at least one pixel must
		// change.
		assertNotEquals(0, differing(plain, paint(view)));
	}

	static BufferedImage paint(javax.swing.JComponent view) {
		// The view needs a non-zero size set beforehand, because BufferedImage rejects a width or
		// height of 0.
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		view.paint(g);
		g.dispose();
		return image;
	}

	/**
	 * Counts pixels whose RGB values differ. The loop follows a's bounds, so b must be at least as
	 * large as a.
	 */
	static int differing(BufferedImage a, BufferedImage b) {
		int n = 0;
		for (int y = 0; y < a.getHeight(); y++) {
			for (int x = 0; x < a.getWidth(); x++) {
				n += a.getRGB(x, y) != b.getRGB(x, y) ? 1 : 0;
			}
		}
		return n;
	}
}
