package standin;

import javax.sound.sampled.AudioFormat;

/**
 * Native stand-in: sound. An NSoundBuffer object's data is {@link Samples}: its audio format and
 * its PCM bytes. The other parts of the stand-in (engine, devices) make and read sound buffers
 * only through {@link #buffer(AudioFormat, byte[])} and {@link #samples(Obj)}.
 */
final class Sound {

	/** The samples of a sound buffer, as PCM bytes in the given format. */
	record Samples(AudioFormat format, byte[] pcm) {
	}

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

	static void install() {
		// A minimal WAV reader for the engine's tests until the sound part serves media files: the whole file is one sample.
		Dispatcher.on("NMediaReaderCreateFromFileN", c -> {
			try (javax.sound.sampled.AudioInputStream in = javax.sound.sampled.AudioSystem.getAudioInputStream(new java.io.File(c.s(0)))) {
				java.util.Deque<Obj> samples = new java.util.ArrayDeque<>(java.util.List.of(buffer(in.getFormat(), in.readAllBytes())));
				c.out(3, new Obj(Type.named("NMediaReader", "com.pelnenor.media.NMediaReader"), samples));
			} catch (javax.sound.sampled.UnsupportedAudioFileException e) {
				throw new Failure(Failure.IO, c.s(0) + ": " + e.getMessage());
			}
			return 0;
		});
		Dispatcher.on("NMediaReaderStart", c -> 0);
		Dispatcher.on("NMediaReaderStop", c -> 0);
		Dispatcher.on("NMediaReaderReadAudioSample", c -> {
			c.out(1, ((java.util.Deque<?>) c.need(0).data).poll());
			return 0;
		});
	}
}
