/*
 * Maps lip-print surface codes to enum constants and exposes the native type descriptor. The
 * static block fills lookup, binds the native method, and registers the enum in NTypeMap; get(int)
 * reads lookup, and nativeTypeOf wraps the checked native handle.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

public enum ANLPSurface implements NEnum {

	UNSPECIFIED(0),
	GLASS_PHOTOGRAPHIC_MOUNT(1),
	HUMAN_SKIN(2),
	CLOTHING(4),
	/**
	 * Apart from UNSPECIFIED, every code here is a power of two (1, 2, 4, 2048), so a sum such as
	 * HUMAN_SKIN plus CLOTHING, 6, equals no single constant.
	 */
	OTHER(2048);

	private static final Map<Integer, ANLPSurface> lookup;

	// ==============================================
	// Static Initializer
	// ==============================================
	static {
		lookup = NTypes.getEnumMap(ANLPSurface.class);
		Native.register(ANLPSurface.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() { public int typeOf(HNObjectByReference rhValue) { return ANLPSurfaceTypeOf(rhValue); } }, ANLPSurface.class);
	}

	private static native int ANLPSurfaceTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANLPSurfaceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			final NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The NType now owns the handle, so the local is cleared and the finally block
			// releases it only when wrapping failed.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANLPSurface get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	ANLPSurface(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
