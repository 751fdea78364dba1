package com.pelnenor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnenor.lang.NIllegalStateException;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.sound.processing.NSoundProc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.EnumSet;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sound files read by NMediaReader on the native stand-in and the sound level NSoundProc computes
 * from their sound buffers.
 */
public class NMediaReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Half a second of a 440 Hz tone of the given amplitude: 16-bit signed little-endian mono at 8000 Hz. */
	private static byte[] tone(int amplitude) {
		byte[] pcm = new byte[8000];
		for (int i = 0; i < pcm.length / 2; i++) {
			int v = (int) Math.round(amplitude * Math.sin(2 * Math.PI * 440 * i / 8000));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	private File wav(String name, byte[] pcm) throws IOException {
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		File file = new File(folder.getRoot(), name);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/** Reads the whole file; returns the highest sound level of a buffer. */
	private static double read(File file) throws IOException {
		NMediaReader reader = new NMediaReader(file.getPath(), EnumSet.of(NMediaType.AUDIO), false);
		reader.start();
		double level = 0;
		for (NSoundBuffer buffer; (buffer = reader.readAudioSample().getSoundBuffer()) != null;) {
			level = Math.max(level, NSoundProc.getSoundLevel(buffer));
			buffer.dispose();
		}
		assertNull(reader.readAudioSample().getSoundBuffer());
		reader.dispose();
		return level;
	}

	@Test
	public void wavFileGivesALevelThatFollowsLoudness() throws IOException {
		// a sine's root mean square is its amplitude over the square root of 2
		assertEquals(1000 / Math.sqrt(2) / 32768, read(wav("quiet.wav", tone(1000))), 0.001);
		assertEquals(20000 / Math.sqrt(2) / 32768, read(wav("loud.wav", tone(20000))), 0.001);
	}

	@Test
	public void readingBeforeStartFails() throws IOException {
		NMediaReader reader = new NMediaReader(wav("tone.wav", tone(1000)).getPath(), EnumSet.of(NMediaType.AUDIO), false);
		try {
			reader.readAudioSample();
			fail();
		} catch (NIllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not started"));
		}
	}

	@Test
	public void videoFileCannotBeOpened() throws IOException {
		File video = folder.newFile("clip.avi");
		Files.write(video.toPath(), new byte[] {'R', 'I', 'F', 'F', 4, 0, 0, 0, 'A', 'V', 'I', ' '});
		try {
			new NMediaReader(video.getPath(), EnumSet.of(NMediaType.AUDIO), false);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("clip.avi"));
		}
	}
}
