package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.sound.NSoundBuffer;
import com.sun.jna.Native;

import java.io.IOException;
import java.util.EnumSet;

/**
 * Reads samples of the chosen media types from a media file, between start() and stop().
 */
public final class NMediaReader extends NObject {

	/**
	 * One sample read by readAudioSample.
	 */
	public static final class AudioSample {

		private final NSoundBuffer soundBuffer;

		private AudioSample(NSoundBuffer soundBuffer) {
			this.soundBuffer = soundBuffer;
		}

		/**
		 * The samples, owned by the caller; null once the media has no more.
		 */
		public NSoundBuffer getSoundBuffer() {
			return soundBuffer;
		}

	}

	static {
		Native.register(NMediaReader.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMediaReaderTypeOf(rhValue);
			}
		}, NMediaReader.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMediaReader(handle, false);
			}
		}, NMediaSource.class, NMediaType.class, NSoundBuffer.class);
	}

	private static native int NMediaReaderTypeOf(HNObjectByReference rhValue);

	/**
	 * Opens a media file for the media types in mediaTypes (NMediaType flags). With live set,
	 * samples come at the media's own pace; otherwise as fast as they are read. Fails with an I/O
	 * error when the file can't be opened or has none of the media types.
	 */
	private static native int NMediaReaderCreateFromFileN(HNString hFileName, int mediaTypes, boolean live, HNObjectByReference rhValue);

	/**
	 * rhValue receives a new reference to the reader's source.
	 */
	private static native int NMediaReaderGetSource(HNObject hReader, HNObjectByReference rhValue);

	private static native int NMediaReaderStart(HNObject hReader);

	private static native int NMediaReaderStop(HNObject hReader);

	/**
	 * rhSoundBuffer receives a new sound buffer with the next audio samples, owned by the caller,
	 * or NULL at the end of the media. Fails when the reader is not started.
	 */
	private static native int NMediaReaderReadAudioSample(HNObject hReader, HNObjectByReference rhSoundBuffer);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaReaderTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static HNObject create(String fileName, EnumSet<NMediaType> mediaTypes, boolean live) throws IOException {
		if (fileName == null) {
			throw new NullPointerException("fileName");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NMediaReaderCreateFromFileN(hFileName.getHandle(), NTypes.getValue(mediaTypes), live, rhValue))));
		} finally {
			hFileName.dispose();
		}
		return rhValue.getValue();
	}

	private NMediaReader(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NMediaReader(String fileName, EnumSet<NMediaType> mediaTypes, boolean live) throws IOException {
		this(create(fileName, mediaTypes, live), true);
	}

	public NMediaSource getSource() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaReaderGetSource(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMediaSource value = NObject.fromHandle(hValue, true, true, NMediaSource.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public void start() {
		NResult.check(NMediaReaderStart(getHandle()));
	}

	public void stop() {
		NResult.check(NMediaReaderStop(getHandle()));
	}

	public AudioSample readAudioSample() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaReaderReadAudioSample(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = NObject.fromHandle(hValue, true, false, NSoundBuffer.class);
			hValue = null;
			return new AudioSample(value);
		} finally {
			NObject.unref(hValue);
		}
	}

}
