/*
 * Maps the two native minutia-format codes, 0 and 1, to Java constants, and get turns a code back
 * into a constant through LOOKUP. The static block binds the native type-of function and registers
 * the enum with NTypeMap, and nativeTypeOf wraps the descriptor that function returns.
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

public enum FMCRMinutiaFormat implements NEnum  {

	/**
	 * These are consecutive codes rather than bit flags, and unlike the flag enums beside it this
	 * one has no getSet.
	 */
	COMPACT_SIZE(0),
	NORMAL_SIZE(1);

	/**
	 * Java initializes the constants first, so the map built here holds both of them.
	 */
	private static final Map<Integer, FMCRMinutiaFormat> LOOKUP = NTypes.getEnumMap(FMCRMinutiaFormat.class);

	static {
		Native.register(FMCRMinutiaFormat.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@SuppressWarnings("synthetic-access")
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FmcrMinutiaFormatTypeOf(rhValue);
			}
		}, FMCRMinutiaFormat.class);
	}

	private static native int FmcrMinutiaFormatTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FmcrMinutiaFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// After a successful wrap the returned NType keeps the handle. unref in the finally
			// block receives it only when fromHandle throws.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static FMCRMinutiaFormat get(int value) {
		return NTypes.getEnum(value, LOOKUP);
	}

	private final int value;

	FMCRMinutiaFormat(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
