package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANPenVectorData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A class defining an <b>ANPenVector</b>.
 */
public final class ANPenVector {

	// ===========================================================
	// Static initializers
	// ===========================================================

	static {
		// Must run before the callback below calls the native method it binds.
		Native.register(ANPenVector.class, NBiometrics.NATIVE_LIBRARY);
		// Registers ANPenVector and ANPenVectorData as a structure pair with the type map.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANPenVectorTypeOf(rhValue);
			}
		}, ANPenVector.class, ANPenVectorData.class);
	}

	// ==========================================================================
	// Private Native Methods
	// ==========================================================================

	private static native int ANPenVectorTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// A failed native result throws before the handle is read.
		NResult.check(ANPenVectorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The handle now belongs to value. If fromHandle throws, finally releases it.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	// ===========================================================
	// Public fields
	// ===========================================================

	/**
	 * - The horizontal coordinate of the vector start point
	 */
	public int x;
	/**
	 * - The vertical coordinate of the vector start point
	 */
	public int y;
	/**
	 * - The amount of pressure applied by the pen during the given vector
	 */
	public short pressure;

	// ===========================================================
	// Public constructors
	// ===========================================================

	public ANPenVector() {
		// The start point and the pressure all default to 0.
		this(0, 0, (short) 0);
	}

	public ANPenVector(int x, int y, short pressure) {
		super();
		this.x = x;
		this.y = y;
		// pressure is a signed short, so it holds at most 32767. For example, 40000 cast to short
		// reads back as -25536.
		this.pressure = pressure;
	}
}
