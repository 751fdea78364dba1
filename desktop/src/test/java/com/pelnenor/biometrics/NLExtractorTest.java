package com.pelnenor.biometrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.swing.NLView;
import com.pelnenor.images.NGrayscaleImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Face detection and extraction (NLExtractor) from generated face images read from files, in one
 * image and over frames, NLTemplate in a saved NTemplate, matching with NMatcher, and the NLView.
 */
public class NLExtractorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A light oval face on a dark background, with eyes, eyebrows and mouth where the seed puts them. */
	static BufferedImage face(long seed, int cx) {
		Random r = new Random(seed);
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(50, 50, 50));
		g.fillRect(0, 0, 320, 240);
		int fw = 110 + r.nextInt(40), fh = 150 + r.nextInt(30), cy = 120 + r.nextInt(10), iod = fw * (35 + r.nextInt(10)) / 100;
		g.setColor(new Color(200, 200, 200));
		g.fillOval(cx - fw / 2, cy - fh / 2, fw, fh);
		int ey = cy - fh * 12 / 100, mw = 30 + r.nextInt(30);
		g.setColor(new Color(140, 140, 140));
		g.fillRect(cx - iod / 2 - 10, ey - 14 - r.nextInt(6), 20, 4);
		g.fillRect(cx + iod / 2 - 10, ey - 14 - r.nextInt(6), 20, 4);
		g.setColor(new Color(30, 30, 30));
		g.fillOval(cx - iod / 2 - 7, ey - 4, 14, 8);
		g.fillOval(cx + iod / 2 - 7, ey - 4, 14, 8);
		g.setColor(new Color(90, 90, 90));
		g.fillRect(cx - mw / 2, cy + fh * 22 / 100 + r.nextInt(8), mw, 6);
		g.dispose();
		return image;
	}

	private NGrayscaleImage load(BufferedImage image) throws Exception {
		return NFExtractorTest.load(folder.newFile(), image);
	}

	private static NTemplate template(NLTemplate faces) throws Exception {
		NTemplate template = new NTemplate();
		template.addFaces().getRecords().addCopy(faces.getRecords().get(0));
		return NFExtractorTest.reread(template);
	}

	@Test
	public void faceIsExtractedSavedAndMatched() throws Exception {
		NLExtractor extractor = new NLExtractor();
		NLExtractor.ExtractResult result = extractor.extract(load(face(1, 160)));
		assertEquals(NLEExtractionStatus.TEMPLATE_CREATED, result.getStatus());
		NLEDetectionDetails details = result.getDetectionDetails();
		assertTrue(details.isFaceAvailable());
		Rectangle rect = details.getFace().getRectangle();
		assertTrue(rect.contains(details.getRightEyeCenter().x, details.getRightEyeCenter().y));
		assertTrue(details.getRightEyeCenter().x < details.getLeftEyeCenter().x);
		NTemplate template = template(result.getTemplate());
		assertEquals(1, template.getFaces().getRecords().size());
		NMatcher matcher = new NMatcher();
		assertTrue(matcher.verify(template.save(), template(extractor.extract(load(face(1, 160))).getTemplate()).save()) >= 48);
		assertEquals(0, matcher.verify(template.save(), template(extractor.extract(load(face(2, 160))).getTemplate()).save()));
	}

	@Test
	public void blankImageHasNoFace() throws Exception {
		NLExtractor.ExtractResult result = new NLExtractor().extract(load(new BufferedImage(320, 240, BufferedImage.TYPE_BYTE_GRAY)));
		assertEquals(NLEExtractionStatus.FACE_NOT_DETECTED, result.getStatus());
		assertNull(result.getTemplate());
	}

	@Test
	public void faceCutByTheBorderIsTooClose() throws Exception {
		assertEquals(NLEExtractionStatus.FACE_TOO_CLOSE_TO_IMAGE_BORDER, new NLExtractor().extract(load(face(1, 30))).getStatus());
	}

	@Test
	public void framesGiveATemplateAtTheLastFrame() throws Exception {
		NLExtractor extractor = new NLExtractor();
		NGrayscaleImage blank = load(new BufferedImage(320, 240, BufferedImage.TYPE_BYTE_GRAY)), face = load(face(4, 150));
		extractor.extractStart();
		for (int i = 1; i < extractor.getMaxStreamDurationInFrames(); i++) {
			assertEquals(NLEExtractionStatus.NONE, extractor.extractNext(i == 3 ? face : blank).getStatus());
		}
		assertEquals(NLEExtractionStatus.TEMPLATE_CREATED, extractor.extractNext(blank).getStatus());
		NLExtractor.ExtractResult end = extractor.extractEnd();
		assertEquals(2, end.getBaseIndex());
		assertEquals(1, end.getTemplate().getRecords().size());
	}

	@Test
	public void viewDrawsTheDetectedFace() throws Exception {
		NLExtractor extractor = new NLExtractor();
		NGrayscaleImage image = load(face(3, 160));
		NLEFace[] faces = extractor.detectFaces(image);
		assertEquals(1, faces.length);
		NLView view = new NLView();
		view.setImage(face(3, 160));
		view.setSize(320, 240);
		BufferedImage plain = NFExtractorTest.paint(view);
		view.setDetectionDetails(new NLEDetectionDetails[] {extractor.detectFacialFeatures(image, faces[0])});
		assertNotEquals(0, NFExtractorTest.differing(plain, NFExtractorTest.paint(view)));
	}
}
