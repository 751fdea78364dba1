/*
 * Defines six ways a resolution can be determined, each with a fixed integer code from 1 to 6, and
 * binds the enum to the native library through JNA. Loading the class builds the code-to-constant
 * map, registers the native type function and adds the enum to NTypeMap; nativeTypeOf then asks
 * the library for the matching NType.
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

public enum ANResolutionDetermination implements NEnum {

	FLATBED_SCANNER(1),

	FIXED_RESOLUTION_DEVICE(2),

	RULER(3),

	STANDARD_FORM(4),

	HUMAN(5),

	AUTOMATED_PROCESS(6);

	private int value;

	ANResolutionDetermination(int value) {
		this.value = value;
	}

	private static final Map<Integer, ANResolutionDetermination> lookup;

	private static native int ANResolutionDeterminationTypeOf(HNObjectByReference rhResolutionDetermination);

	public static NType nativeTypeOf() {
		HNObjectByReference rhResolutionDetermination = new HNObjectByReference();
		NResult.check(ANResolutionDeterminationTypeOf(rhResolutionDetermination));
		HNObject hNObject = rhResolutionDetermination.getValue();
		try {
			// On success hNObject is cleared so the finally block's unref does nothing and the
			// handle stays owned by the returned NType; if fromHandle throws, the handle is
			// released instead.
			NType nt = NObject.fromHandle(hNObject, true, true, NType.class);
			hNObject = null;
			return nt;
		} finally {
			NObject.unref(hNObject);
		}
	}

	/**
	 * Resolves a code such as 4 to STANDARD_FORM through the map built when the class loads.
	 */
	public static ANResolutionDetermination get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	@Override
	public int getValue() {
		return this.value;
	}

	static {
		lookup = NTypes.getEnumMap(ANResolutionDetermination.class);
		Native.register(ANResolutionDetermination.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
            public int typeOf(HNObjectByReference rhValue) {
				return ANResolutionDeterminationTypeOf(rhValue);
			}
		}, ANResolutionDetermination.class);
	}

}
