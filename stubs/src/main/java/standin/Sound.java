package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Native stand-in: sound. An NSoundBuffer object's data is {@link Samples}: its audio format and
 * its PCM bytes. The other parts of the stand-in (engine, devices) make and read sound buffers
 * only through {@link #buffer(AudioFormat, byte[])} and {@link #samples(Obj)}.
 * <p>
 * Media readers read the sound files that javax.sound.sampled reads (WAV, AU, AIFF); no video
 * file is readable here. The SDK sees samples as signed little-endian PCM.
 */
final class Sound {

	/** The samples of a sound buffer, as PCM bytes in the given format. */
	record Samples(AudioFormat format, byte[] pcm) {
	}

	/** The NMediaType flag of audio. */
	private static final int AUDIO = 0x01;

	private Sound() {
	}

	/** A new sound buffer object (no reference taken yet). */
	static Obj buffer(AudioFormat format, byte[] pcm) {
		return new Obj(Type.named("NSoundBuffer", "com.pelnenor.sound.NSoundBuffer"), new Samples(format, pcm));
	}

	/** The samples of a sound buffer object. */
	static Samples samples(Obj buffer) {
		if (buffer == null || !(buffer.data instanceof Samples)) {
			throw new Failure(Failure.ARGUMENT, buffer + " is no sound buffer");
		}
		return (Samples) buffer.data;
	}

	/** A stream in signed little-endian PCM of the same rate, channels and sample size. */
	private static AudioInputStream signed(AudioInputStream in) {
		AudioFormat f = in.getFormat();
		if (f.getEncoding() == AudioFormat.Encoding.PCM_SIGNED && (!f.isBigEndian() || f.getSampleSizeInBits() == 8)) {
			return in;
		}
		int bits = f.getEncoding() == AudioFormat.Encoding.PCM_SIGNED || f.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED ? f.getSampleSizeInBits() : 16;
		try {
			return AudioSystem.getAudioInputStream(new AudioFormat(f.getSampleRate(), bits, f.getChannels(), true, false), in);
		} catch (IllegalArgumentException e) {
			throw new Failure(Failure.NOT_SUPPORTED, "sound in " + f + " can't be read by the native stand-in");
		}
	}

	/** A sound buffer's samples as signed little-endian PCM. */
	static Samples signed(Samples s) throws IOException {
		AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(s.pcm), s.format, s.pcm.length / Math.max(1, s.format.getFrameSize()));
		AudioInputStream out = signed(in);
		return out == in ? s : new Samples(out.getFormat(), out.readAllBytes());
	}

	/** The loudness of the samples: their root mean square over full scale, 0 (silence) to 1. */
	static double level(Samples s) throws IOException {
		s = signed(s);
		int bytes = (s.format.getSampleSizeInBits() + 7) / 8, n = s.pcm.length / bytes;
		double sum = 0;
		for (int i = 0; i < n; i++) {
			long v = s.pcm[i * bytes + bytes - 1]; // the top byte keeps the sign
			for (int k = bytes - 2; k >= 0; k--) {
				v = v << 8 | s.pcm[i * bytes + k] & 0xff;
			}
			sum += (double) v * v;
		}
		return n == 0 ? 0 : Math.min(1, Math.sqrt(sum / n) / (1L << (bytes * 8 - 1)));
	}

	/** A media reader's state: the sound it reads, whether it is started, and where it is. */
	private static final class Reader implements AutoCloseable {

		final AudioInputStream in;
		final boolean live;
		boolean started;
		long frames;
		long startedAt;

		Reader(AudioInputStream in, boolean live) {
			this.in = in;
			this.live = live;
		}

		/** The next tenth of a second of sound, or null at the end; a live reader keeps the sound's pace. */
		synchronized Obj read() throws IOException, InterruptedException {
			if (!started) {
				throw new Failure(Failure.INVALID_OPERATION, "the media reader is not started");
			}
			AudioFormat f = in.getFormat();
			int count = Math.max(1, (int) (f.getFrameRate() / 10));
			byte[] b = in.readNBytes(count * f.getFrameSize());
			if (b.length == 0) {
				return null;
			}
			frames += b.length / f.getFrameSize();
			if (live) {
				long due = startedAt + (long) (frames * 1000 / f.getFrameRate());
				Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
			}
			return buffer(f, b);
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}

	private static Reader reader(Obj o) {
		if (!(o.data instanceof Reader r)) {
			throw new Failure(Failure.ARGUMENT, o + " is no media reader");
		}
		return r;
	}

	static void install() {
		Dispatcher.on("NMediaReaderCreateFromFileN", c -> {
			File file = new File(c.s(0));
			if ((c.i(1) & AUDIO) == 0) {
				throw new Failure(Failure.IO, file + ": the stand-in reads no media but sound");
			}
			AudioInputStream in;
			try {
				in = AudioSystem.getAudioInputStream(file);
			} catch (UnsupportedAudioFileException | IOException e) {
				throw new Failure(Failure.IO, file + ": no sound the native stand-in can read (" + e.getMessage() + ")");
			}
			Obj reader = new Obj(Type.named("NMediaReader", "com.pelnenor.media.NMediaReader"), new Reader(signed(in), c.b(2)));
			reader.props.put("Source", new Obj(Type.named("NMediaSource", "com.pelnenor.media.NMediaSource")).ref());
			c.out(3, reader);
			return 0;
		});
		Dispatcher.on("NMediaReaderGetSource", c -> {
			c.out(1, c.need(0).props.get("Source"));
			return 0;
		});
		Dispatcher.on("NMediaReaderStart", c -> {
			Reader r = reader(c.need(0));
			synchronized (r) {
				r.started = true;
				r.startedAt = System.currentTimeMillis() - (long) (r.frames * 1000 / r.in.getFormat().getFrameRate());
			}
			return 0;
		});
		Dispatcher.on("NMediaReaderStop", c -> {
			Reader r = reader(c.need(0));
			synchronized (r) {
				r.started = false;
			}
			return 0;
		});
		Dispatcher.on("NMediaReaderReadAudioSample", c -> {
			c.out(1, reader(c.need(0)).read());
			return 0;
		});
		Dispatcher.on("NMediaSourceSetCurrentFormat", c -> {
			if (c.i(1) != AUDIO || c.o(2) != null && !c.o(2).type().isA("NAudioFormat")) {
				throw new Failure(Failure.ARGUMENT, "a media reader here delivers only audio formats");
			}
			Rules.set(c.need(0), "CurrentFormat", c.o(2));
			return 0;
		});
		Dispatcher.on("NSoundProcGetSoundLevel", c -> {
			c.out(1, level(samples(c.need(0))));
			return 0;
		});
	}
}
