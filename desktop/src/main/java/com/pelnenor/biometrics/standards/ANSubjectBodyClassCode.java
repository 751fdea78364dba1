/*
 * Mirrors a native enumeration of subject body class codes, whose constants carry integer codes 0
 * to 3. The static block builds a code-to-constant map for get and registers the enum with the
 * native type map.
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

public enum ANSubjectBodyClassCode implements NEnum {

	UNSPECIFIED(0),
	NATURAL_TISSUE(1),
	DECOMPOSED(2),
	SKELETAL(3);
	
	private static final Map<Integer, ANSubjectBodyClassCode> lookup;

	static {
		// Runs first in the static block; enum constants are created before it, so the map can
		// cover all four.
		lookup = NTypes.getEnumMap(ANSubjectBodyClassCode.class);
		Native.register(ANSubjectBodyClassCode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSubjectBodyClassCodeTypeOf(rhValue);
			}
		}, ANSubjectBodyClassCode.class);
	}
    
    private static native int ANSubjectBodyClassCodeTypeOf(HNObjectByReference rhValue);

    /**
     * Wraps the native type descriptor in an NType; finally unrefs the handle only if wrapping
     * failed.
     */
    public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANSubjectBodyClassCodeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}
	
	/**
	 * Resolves a native integer code through lookup, the inverse of getValue; with the codes
	 * above, 3 corresponds to SKELETAL.
	 */
	public static ANSubjectBodyClassCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANSubjectBodyClassCode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
