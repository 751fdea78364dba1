/*
 * Tests NMatcher's identification over a gallery and its face threshold setting. fingers builds a
 * saved finger template from seeded ridges, so equal seeds give matching templates.
 */
package com.pelnenor.biometrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * NMatcher's identification over saved templates and the threshold setting, with templates of
 * generated finger and face images.
 */
public class NMatcherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns the template's serialized bytes, which identifyStart and identifyNext accept
	 * directly.
	 */
	private ByteBuffer fingers(long seed) throws Exception {
		NTemplate template = new NTemplate();
		template.addFingers().getRecords().add(new NFExtractor().extract(NFExtractorTest.load(folder.newFile(), NFExtractorTest.ridges(seed)),
				NFPosition.UNKNOWN, NFImpressionType.LIVE_SCAN_PLAIN).getRecord());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		template.save(out);
		return ByteBuffer.wrap(out.toByteArray());
	}

	@Test
	public void identificationScoresEachGalleryTemplate() throws Exception {
		NMatcher matcher = new NMatcher();
		// The probe is set once with identifyStart, then each identifyNext scores one gallery
		// template, and identifyEnd closes the run.
		matcher.identifyStart(fingers(5));
		int[] scores = new int[3];
		ByteBuffer[] gallery = {fingers(6), fingers(5), fingers(7)};
		for (int i = 0; i < gallery.length; i++) {
			scores[i] = matcher.identifyNext(gallery[i]);
		}
		matcher.identifyEnd();
		assertTrue(scores[1] >= 48);
		// Only the gallery entry sharing seed 5 scores above 0, and seeds 6 and 7 score exactly 0.
		assertArrayEquals(new int[] {0, scores[1], 0}, scores);
	}

	@Test
	public void scoreBelowTheFacesThresholdIsNoMatch() throws Exception {
		NTemplate template = new NTemplate();
		template.addFaces().getRecords().addCopy(new NLExtractor().extract(NFExtractorTest.load(folder.newFile(), NLExtractorTest.face(1, 160)))
				.getTemplate().getRecords().get(0));
		NMatcher matcher = new NMatcher();
		int score = matcher.verify(template.save(), template.save());
		assertTrue(score > 0);
		// Raising the threshold one above the self-match score turns that same comparison into 0.
		matcher.setFacesMatchingThreshold(score + 1);
		assertEquals(0, matcher.verify(template.save(), template.save()));
	}
}
