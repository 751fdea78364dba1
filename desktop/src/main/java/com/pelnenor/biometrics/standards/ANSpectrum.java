/*
 * Describes a range by a lower and an upper bound stored as shorts, and registers the class with
 * NTypeMap as the Java form of ANSpectrumData when it loads. nativeTypeOf queries the bound native
 * function for the type and wraps the result as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANSpectrumData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANSpectrum {
	/**
	 * Java short is signed, so a bound above 32767 cannot be held here.
	 */
	public short lowerBound;
	public short upperBound;

	static {
		Native.register(ANSpectrum.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSpectrumTypeOf(rhValue);
			}
		}, ANSpectrum.class, ANSpectrumData.class);
	}

	private static native int ANSpectrumTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANSpectrumTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public ANSpectrum() {
		this((short)0, (short)0);
	}

	/**
	 * Both bounds are stored as given, and nothing here requires lowerBound to be at most
	 * upperBound.
	 */
	public ANSpectrum(short lowerBound, short upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}
}
