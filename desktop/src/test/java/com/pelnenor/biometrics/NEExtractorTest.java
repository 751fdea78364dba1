package com.pelnenor.biometrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.swing.NEView;
import com.pelnenor.images.NGrayscaleImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Iris extraction (NEExtractor) from generated eye images read from files, NETemplate in a saved
 * NTemplate, matching with NMatcher and its rotation setting, and the NEView.
 */
public class NEExtractorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A dark pupil in a textured iris (the seed places the texture, turned by the given degrees) on a light sclera. */
	static BufferedImage eye(long seed, double degrees) {
		Random r = new Random(seed);
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(210, 210, 210));
		g.fillRect(0, 0, 320, 240);
		g.setColor(new Color(120, 120, 120));
		g.fillOval(160 - 75, 120 - 75, 150, 150);
		for (int i = 0; i < 60; i++) {
			double a = r.nextDouble() * 2 * Math.PI + Math.toRadians(degrees), d = 35 + r.nextDouble() * 35;
			g.setColor(i % 2 == 0 ? new Color(70, 70, 70) : new Color(170, 170, 170));
			g.fillOval((int) (160 + d * Math.cos(a)) - 4, (int) (120 + d * Math.sin(a)) - 4, 9, 9);
		}
		g.setColor(new Color(15, 15, 15));
		g.fillOval(160 - 28, 120 - 28, 56, 56);
		g.dispose();
		return image;
	}

	private NGrayscaleImage load(BufferedImage image) throws Exception {
		return NFExtractorTest.load(folder.newFile(), image);
	}

	private NTemplate template(long seed, double degrees) throws Exception {
		NTemplate template = new NTemplate();
		template.addIrises().getRecords().add(new NEExtractor().extract(load(eye(seed, degrees)), NEPosition.RIGHT).getRecord());
		return NFExtractorTest.reread(template);
	}

	@Test
	public void irisIsExtractedSavedAndMatched() throws Exception {
		NEExtractor.ExtractResult result = new NEExtractor().extract(load(eye(1, 0)), NEPosition.RIGHT);
		assertTrue(result.getSegmentationDetails().innerBoundaryAvailable && result.getSegmentationDetails().outerBoundaryAvailable);
		assertEquals(160 + 28, result.getSegmentationDetails().getInnerBoundaryPoints()[0].x, 2);
		assertEquals(160 + 75, result.getSegmentationDetails().getOuterBoundaryPoints()[0].x, 3);
		NTemplate template = new NTemplate();
		template.addIrises().getRecords().add(result.getRecord());
		template = NFExtractorTest.reread(template);
		assertEquals(NEPosition.RIGHT, template.getIrises().getRecords().get(0).getPosition());
		NMatcher matcher = new NMatcher();
		assertTrue(matcher.verify(template.save(), template(1, 0).save()) >= 48);
		assertEquals(0, matcher.verify(template.save(), template(2, 0).save()));
	}

	@Test
	public void blankImageHasNoIris() throws Exception {
		NEExtractor.ExtractResult result = new NEExtractor().extract(load(new BufferedImage(320, 240, BufferedImage.TYPE_BYTE_GRAY)), NEPosition.UNKNOWN);
		assertEquals(NEEExtractionStatus.SEGMENTATION_FAILED, result.getStatus());
		assertNull(result.getRecord());
		assertFalse(result.getSegmentationDetails().innerBoundaryAvailable);
	}

	@Test
	public void turnedIrisMatchesWithinTheMaximalRotation() throws Exception {
		NMatcher matcher = new NMatcher();
		NTemplate template = template(3, 0), turned = template(3, 12);
		assertTrue(matcher.verify(template.save(), turned.save()) >= 48);
		matcher.setIrisesMaximalRotation(0);
		assertEquals(0, matcher.verify(template.save(), turned.save()));
	}

	@Test
	public void viewDrawsTheBoundaries() throws Exception {
		NEView view = new NEView();
		view.setImage(eye(4, 0));
		view.setSize(320, 240);
		BufferedImage plain = NFExtractorTest.paint(view);
		view.setSegmentationDetails(new NEExtractor().extract(load(eye(4, 0)), NEPosition.RIGHT).getSegmentationDetails());
		assertNotEquals(0, NFExtractorTest.differing(plain, NFExtractorTest.paint(view)));
	}
}
