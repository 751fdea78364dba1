/*
 * Holds a native face bounding box as a mutable Java value: four integer offsets and an
 * ANFacePosition. The static block binds the native method and registers the class with NTypeMap,
 * paired with ANFaceImageBoundingBoxData. nativeTypeOf fetches the native type handle and wraps it
 * as an NType, releasing the handle if wrapping fails.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFaceImageBoundingBoxData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANFaceImageBoundingBox {

	static {
		Native.register(ANFaceImageBoundingBox.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFaceImageBoundingBox.ANFaceImageBoundingBoxTypeOf(rhValue);
			}
		}, ANFaceImageBoundingBox.class, ANFaceImageBoundingBoxData.class);
	}

	private static native int ANFaceImageBoundingBoxTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFaceImageBoundingBoxTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling hValue after the wrap succeeds means unref in the finally block receives the
			// handle only when fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Offsets are stored exactly as given, and nothing checks that they are non-negative or that
	 * they form a non-empty box.
	 */
	public int leftHorzOffset;
	public int rightHorzOffset;
	public int topVertOffset;
	public int bottomVertOffset;
	public ANFacePosition facePosition;

	/**
	 * Defaults are zero offsets and UNSPECIFIED, whose code is 0, so a new instance carries no
	 * nulls.
	 */
	public ANFaceImageBoundingBox() {
		this(0, 0, 0, 0, ANFacePosition.UNSPECIFIED);
	}

	/**
	 * Argument order is left, right, top, bottom, then face position.
	 */
	public ANFaceImageBoundingBox(int leftHorzOffset, int rightHorzOffset, int topVertOffset, int bottomVertOffset, ANFacePosition facePosition) {
		super();
		this.leftHorzOffset = leftHorzOffset;
		this.rightHorzOffset = rightHorzOffset;
		this.topVertOffset = topVertOffset;
		this.bottomVertOffset = bottomVertOffset;
		this.facePosition = facePosition;
	}
}
