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
	}
}
