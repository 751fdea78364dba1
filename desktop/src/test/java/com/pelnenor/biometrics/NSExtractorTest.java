/*
 * Tests voice extraction from generated WAV files. wav writes 2.1 s of 16 kHz PCM that is voiced
 * from 0.3 s to 1.5 s, and sound reads the file back as the media reader's buffers. extract
 * streams those buffers through extractStart, extractNext and extractEnd, stopping at the first
 * status other than NONE. Records are then saved in templates, matched, counted and shown in the
 * voice view.
 */
package com.pelnenor.biometrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.swing.NVoiceView;
import com.pelnenor.media.NMediaReader;
import com.pelnenor.media.NMediaType;
import com.pelnenor.sound.NSoundBuffer;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Voice extraction (NSExtractor) from generated WAV files, in one buffer and streamed, NSTemplate
 * in a saved NTemplate, and matching with NMatcher.
 */
public class NSExtractorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * 2.1 s at 16 kHz: a voiced sound from 0.3 s to 1.5 s whose pitch and harmonics the seed chooses,
	 * unless silent; the buffers as the media reader gives them from a WAV file.
	 */
	private List<NSoundBuffer> sound(long seed, boolean silent) throws Exception {
		// Each call creates a new temporary file, so repeated calls in one test do not overwrite
		// each other.
		File file = wav(folder.newFile(), seed, silent);
		NMediaReader reader = new NMediaReader(file.getPath(), EnumSet.of(NMediaType.AUDIO), false);
		// The reader must be started before samples are read.
		reader.start();
		List<NSoundBuffer> buffers = new ArrayList<>();
		// The loop ends at the first null buffer, which marks the end of the audio.
		for (NSoundBuffer b = reader.readAudioSample().getSoundBuffer(); b != null; b = reader.readAudioSample().getSoundBuffer()) {
			buffers.add(b);
		}
		return buffers;
	}

	/** The WAV file of {@link #sound}: 2.1 s at 16 kHz, voiced from 0.3 s to 1.5 s unless silent. */
	public static File wav(File file, long seed, boolean silent) throws Exception {
		Random r = new Random(seed);
		// The pitch is 100..299 Hz, and each of the ten harmonics takes its own weight between 0
		// and 1.
		double f0 = 100 + r.nextInt(200);
		double[] weights = new double[10];
		for (int k = 0; k < weights.length; k++) {
			weights[k] = r.nextDouble();
		}
		// 2.1 s at 16000 samples per second is 33600 samples, and each takes 2 little-endian
		// bytes.
		ByteBuffer pcm = ByteBuffer.allocate(2 * 33600).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 33600; i++) {
			double t = i / 16000.0, v = 0;
			// The loop only runs when the sample is not silent and t is in [0.3, 1.5), that is,
			// samples 4800 to 23999. Everywhere else v stays 0.
			for (int k = 0; k < weights.length && !silent && t >= 0.3 && t < 1.5; k++) {
				// Ten weights below 1 times 0.04 keep |v| under 0.4, so v * 32767 stays below
				// about 13107 and fits in a short.
				v += 0.04 * weights[k] * Math.sin(2 * Math.PI * (k + 1) * f0 * t);
			}
			pcm.putShort((short) (v * 32767));
		}
		// The format is 16 kHz, 16-bit, mono, signed and little-endian, which matches how the
		// bytes were written.
		AudioFormat format = new AudioFormat(16000, 16, 1, true, false);
		// The length is given in frames, which here equals the 33600 samples.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), format, 33600), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/** Streams the buffers through the extractor, as the sample's voices page does. */
	private static NSExtractor.ExtractResult extract(NSExtractor extractor, int phraseId, List<NSoundBuffer> sound) {
		extractor.extractStart(phraseId);
		for (NSoundBuffer b : sound) {
			// Feeding stops as soon as the extractor reports a result, so any buffers after that
			// are never passed in.
			if (extractor.extractNext(b).getStatus() != NSEExtractionStatus.NONE) {
				break;
			}
		}
		return extractor.extractEnd(true);
	}

	private NTemplate template(NSRecord record) throws Exception {
		NTemplate template = new NTemplate();
		template.addVoices().getRecords().add(record);
		return NFExtractorTest.reread(template);
	}

	@Test
	public void voiceIsExtractedSavedAndMatched() throws Exception {
		NSExtractor extractor = new NSExtractor();
		NSExtractor.ExtractResult result = extract(extractor, 7, sound(1, false));
		assertEquals(NSEExtractionStatus.TEMPLATE_CREATED, result.getStatus());
		// The expected start of 300 and duration of 1200 are the 0.3 s and 1.2 s of the voiced
		// span, in milliseconds.
		assertEquals(300, result.getVoiceStart());
		assertEquals(1200, result.getVoiceDuration());
		NTemplate template = template(result.getRecord());
		// The phrase id survives saving and reading back.
		assertEquals(7, template.getVoices().getRecords().get(0).getPhraseId());
		NMatcher matcher = new NMatcher();
		assertTrue(matcher.verify(template.save(), template(extract(extractor, 7, sound(1, false)).getRecord()).save()) >= 48);
		// Seed 2 has a different pitch and different harmonic weights, so it must score exactly 0.
		assertEquals(0, matcher.verify(template.save(), template(extract(extractor, 7, sound(2, false)).getRecord()).save()));
	}

	@Test
	public void silenceGivesNoRecord() throws Exception {
		NSExtractor.ExtractResult result = extract(new NSExtractor(), 7, sound(1, true));
		// With no voice, extraction ends with status NONE and no record.
		assertEquals(NSEExtractionStatus.NONE, result.getStatus());
		assertNull(result.getRecord());
	}

	@Test
	public void streamEndsAfterThePauseThatFollowsTheVoice() throws Exception {
		NSExtractor extractor = new NSExtractor();
		extractor.extractStart(3);
		NSExtractor.ExtractResult next = null;
		for (NSoundBuffer b : sound(4, false)) {
			next = extractor.extractNext(b);
			if (next.getStatus() != NSEExtractionStatus.NONE) {
				break;
			}
		}
		// The status that ends the loop must be TEMPLATE_CREATED and must come after a voice was
		// detected. This holds because the pause after 1.5 s follows the voiced part.
		assertTrue(next.getVoiceDetected());
		assertEquals(NSEExtractionStatus.TEMPLATE_CREATED, next.getStatus());
		NSExtractor.ExtractResult end = extractor.extractEnd(true);
		assertEquals(3, end.getRecord().getPhraseId());
		// extractEnd gives the phrase id passed to extractStart and also returns the voice sound.
		assertNotNull(end.getVoice());
	}

	@Test
	public void savedTemplateTellsItsRecordCountAndSize() throws Exception {
		NSTemplate template = new NSTemplate();
		template.getRecords().add(extract(new NSExtractor(), 1, sound(6, false)).getRecord());
		// An empty record is added as a second entry so that the count covers records without
		// extracted data.
		template.getRecords().add(new NSRecord());
		com.pelnenor.io.NBuffer saved = template.save();
		assertEquals(2, NSTemplate.getRecordCount(saved));
		// getSize read from the saved buffer must equal the buffer's own size.
		assertEquals(saved.size(), NSTemplate.getSize(saved));
		assertEquals(1, new NSTemplate(saved).getRecords().get(0).getPhraseId());
	}

	@Test
	public void viewShowsTheVoiceOfARecord() throws Exception {
		NSExtractor.ExtractResult result = extract(new NSExtractor(), 2, sound(5, false));
		NVoice voice = NVoice.fromSoundBufferAndTemplate(result.getVoice(), result.getRecord());
		assertEquals(2, voice.getObjects().get(0).getTemplate().getPhraseId());
		// The subclass calls updateGUI after every setVoice, so the status labels hold the voice's
		// values before they are read.
		NVoiceView view = new NVoiceView() {
			private static final long serialVersionUID = 1L;

			@Override
			public void setVoice(NVoice value) {
				super.setVoice(value);
				updateGUI();
			}
		};
		view.setVoice(voice);
		JFrame frame = new JFrame();
		try {
			frame.add(view);
			frame.pack();
			// Showing a JFrame needs a display, and in a headless environment it throws
			// HeadlessException.
			frame.setVisible(true);
			List<String> texts = new ArrayList<>();
			labels(view, texts);
			// The message lists every label found, which helps when the expected texts are
			// missing.
			assertTrue(texts.toString(), texts.contains("Status: OK") && texts.contains("Voice detected: Yes"));
		} finally {
			frame.dispose();
		}
	}

	/**
	 * Walks the component tree depth-first and collects the text of every JLabel in it.
	 */
	private static void labels(Container c, List<String> texts) {
		for (Component x : c.getComponents()) {
			if (x instanceof JLabel l) {
				texts.add(l.getText());
			} else if (x instanceof Container y) {
				labels(y, texts);
			}
		}
	}
}
