/*
 * Wraps a native image recoverer. open creates one from a file path, readNext steps it and returns
 * the native availability flag, and getData and getImage fetch an NBuffer and an NImage from it as
 * Java objects. Every native call returns a status code that NResult.check inspects before any
 * out-value is used. Each handle received is wrapped with NObject.fromHandle and passed to unref
 * in a finally block only if that wrap throws. The static initializer binds the native methods and
 * registers a factory so NTypeMap can build instances from handles.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometric;
import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.images.NImage;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public class NImageRecoverer extends NObject {

	private static native int NImageRecovererTypeOf(HNObjectByReference phType);

	public static NType nativeTypeOf() {
		HNObjectByReference nTypeRef = new HNObjectByReference();
		NResult.check(NImageRecovererTypeOf(nTypeRef));

		HNObject hNType = nTypeRef.getValue();

		try {
			NType value = NObject.fromHandle(hNType, true, true, NType.class);
			hNType = null;
			return value;
		} finally {
			NObject.unref(hNType);
		}
	}

	private static native int NImageRecovererOpen(HNString path, HNObjectByReference phRecoverer);

	public static NImageRecoverer open(String path) {
		HNObjectByReference recovererRef = new HNObjectByReference();
		// The Java string is converted to a native string that must be disposed; the finally block
		// does that right after the open call, whether it succeeded or not.
		NStringWrapper pathWrapper = new NStringWrapper(path);
		try {
			NResult.check(NImageRecovererOpen(pathWrapper.getHandle(), recovererRef));
		} finally {
			pathWrapper.dispose();
		}

		HNObject hRecoverer = recovererRef.getValue();
		try {
			NImageRecoverer recoverer = NObject.fromHandle(hRecoverer, NImageRecoverer.class);
			// Cleared so that the finally block only unrefs the handle when fromHandle threw.
			hRecoverer = null;
			return recoverer;
		} finally {
			NObject.unref(hRecoverer);
		}
	}

	/**
	 * Private, so instances come only from open or from the factory registered in the static
	 * block.
	 */
	private NImageRecoverer(HNObject handle, boolean disposeable) {
		super(handle, disposeable);
	}

	private static native int NImageRecovererReadNext(HNObject handle, BooleanByReference phAvailable);

	public final boolean readNext() {
		BooleanByReference available = new BooleanByReference();
		NResult.check(NImageRecovererReadNext(getHandle(), available));
		// Returns the flag that the native call wrote into the out-reference.
		return available.getValue();
	}

	private static native int NImageRecovererGetData(HNObject handle, HNObjectByReference phBuffer);

	public final NBuffer getData() {
		HNObjectByReference bufferRef = new HNObjectByReference();
		NResult.check(NImageRecovererGetData(getHandle(), bufferRef));

		HNObject hBuffer = bufferRef.getValue();
		try {
			NBuffer buffer = NObject.fromHandle(hBuffer, true, false, NBuffer.class);
			hBuffer = null;
			return buffer;
		} finally {
			NObject.unref(hBuffer);
		}
	}

	private static native int NImageRecovererGetImage(HNObject handle, HNObjectByReference phImage);

	public final NImage getImage() {
		HNObjectByReference imageRef = new HNObjectByReference();
		NResult.check(NImageRecovererGetImage(getHandle(), imageRef));

		HNObject hImage = imageRef.getValue();
		try {
			NImage image = NObject.fromHandle(hImage, true, false, NImage.class);
			hImage = null;
			return image;
		} finally {
			NObject.unref(hImage);
		}
	}

	static {
		Native.register(NImageRecoverer.class, NBiometrics.NATIVE_LIBRARY);
		
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference hTypeRef) {
				return NImageRecoverer.NImageRecovererTypeOf(hTypeRef);
			}
		}, NImageRecoverer.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject hObject) {
				// Objects built through the type map are created with disposeable set to false.
				return new NImageRecoverer(hObject, false);
			}
		}, NBiometric.class);
	}
}
