/*
 * Holds a native print-position record as a mutable Java value: two ANFMajorCase codes (finger
 * view and segment) plus four integer edges. The static block binds the native method and
 * registers the class with NTypeMap, paired with ANFPrintPositionData. nativeTypeOf wraps the
 * native type handle as an NType and releases the handle if wrapping fails.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFPrintPositionData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANFPrintPosition {

	static {
		Native.register(ANFPrintPosition.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFPrintPosition.ANFPrintPositionTypeOf(rhValue);
			}
		}, ANFPrintPosition.class, ANFPrintPositionData.class);
	}

	private static native int ANFPrintPositionTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFPrintPositionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// After a successful wrap, hValue is nulled so the finally block passes the handle to
			// unref only when fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public ANFMajorCase fingerView;
	public ANFMajorCase segment;
	/**
	 * The four edges are stored exactly as given, with no check that left is at most right or top
	 * at most bottom.
	 */
	public int left;
	public int right;
	public int top;
	public int bottom;

	public ANFPrintPosition() {
		this(ANFMajorCase.NA, ANFMajorCase.NA, 0, 0, 0, 0);
	}

	/**
	 * The edges are passed in the order left, right, top, bottom, not left, top, right, bottom, so
	 * callers must keep this order.
	 */
	public ANFPrintPosition(ANFMajorCase fingerView, ANFMajorCase segment, int left, int right, int top, int bottom) {
		super();
		this.fingerView = fingerView;
		this.segment = segment;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}
}
