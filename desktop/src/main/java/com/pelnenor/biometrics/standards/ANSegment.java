/*
 * Pairs a one-byte segment position with a text pointer, and ties the class to the native
 * ANSegmentData structure type through NTypeMap when the class loads. nativeTypeOf fetches the
 * type handle from ANSegmentTypeOf, checks its status and wraps the handle as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANSegmentData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANSegment {
	/**
	 * Java byte is signed, so a stored value above 127 reads back as negative here.
	 */
	public byte segmentPosition;
	public String internalFilePointer;

	static {
		Native.register(ANSegment.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSegmentTypeOf(rhValue);
			}
		}, ANSegment.class, ANSegmentData.class);
	}

	private static native int ANSegmentTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANSegmentTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling the local on success hands the finally block null rather than the handle the
			// returned NType now wraps.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public ANSegment() {
		this((byte)0, null);
	}

	public ANSegment(byte segmentPosition, String internalFilePointer) {
		this.segmentPosition = segmentPosition;
		this.internalFilePointer = internalFilePointer;
	}

}
