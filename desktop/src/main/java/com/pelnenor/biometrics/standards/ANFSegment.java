/*
 * Holds a native segment record as a mutable Java value: a BDIFFPPosition plus four integer edges.
 * The static block binds the native method and registers the class with NTypeMap, paired with
 * ANFSegmentData. nativeTypeOf fetches the native type handle and wraps it as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFSegmentData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANFSegment {

	static {
		Native.register(ANFSegment.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFSegment.ANFSegmentTypeOf(rhValue);
			}
		}, ANFSegment.class, ANFSegmentData.class);
	}

	private static native int ANFSegmentTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFSegmentTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// With hValue cleared after a successful wrap, unref in the finally block gets the
			// handle only when fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public BDIFFPPosition position;
	public int left;
	public int right;
	public int top;
	public int bottom;

	/**
	 * Defaults are position UNKNOWN and all edges 0.
	 */
	public ANFSegment() {
		this(BDIFFPPosition.UNKNOWN, 0, 0, 0, 0);
	}

	/**
	 * Edge order is left, right, top, bottom, and none of the values is validated.
	 */
	public ANFSegment(BDIFFPPosition position, int left, int right, int top, int bottom) {
		super();
		this.position = position;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}
}
