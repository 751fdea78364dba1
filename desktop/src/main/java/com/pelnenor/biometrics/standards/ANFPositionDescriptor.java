/*
 * Holds a native position descriptor as a plain Java pair: a BDIFFPPosition and an ANFMajorCase
 * portion. The static block binds the native method and registers the class with NTypeMap
 * alongside ANFPositionDescriptorData. nativeTypeOf then fetches the native type and wraps it as
 * an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFPositionDescriptorData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANFPositionDescriptor {

	static {
		// Binding has to happen before any native method is called, so it sits in the static
		// initializer that runs on first use of the class.
		Native.register(ANFPositionDescriptor.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFPositionDescriptor.ANFPositionDescriptorTypeOf(rhValue);
			}
		}, ANFPositionDescriptor.class, ANFPositionDescriptorData.class);
	}

	private static native int ANFPositionDescriptorTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFPositionDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue after a successful wrap means the finally block hands the handle to
			// unref only when fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public BDIFFPPosition position;
	public ANFMajorCase portion;

	/**
	 * Fields default to UNKNOWN and NA rather than null.
	 */
	public ANFPositionDescriptor() {
		this(BDIFFPPosition.UNKNOWN, ANFMajorCase.NA);
	}

	public ANFPositionDescriptor(BDIFFPPosition position, ANFMajorCase portion) {
		super();
		this.position = position;
		this.portion = portion;
	}
}
