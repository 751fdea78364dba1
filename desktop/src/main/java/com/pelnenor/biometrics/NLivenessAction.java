/*
 * Maps liveness action codes to enum constants and exposes the native type descriptor for this
 * enum. On class load, the static block binds NLivenessActionTypeOf to the biometrics native
 * library and registers it with NTypeMap. get resolves a single code, and getSet turns an int into
 * an EnumSet.
 */
package com.pelnenor.biometrics;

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

import java.util.EnumSet;
import java.util.Map;

public enum NLivenessAction implements NEnum {

	/**
	 * Each code is a distinct single bit, so several actions can be combined into one int, for
	 * example 0x0003 for KEEP_STILL plus BLINK.
	 */
	KEEP_STILL(0x0001),
	BLINK(0x0002),
	ROTATE_YAW(0x0004),
	KEEP_ROTATING_YAW(0x0008),
	TURN_TO_CENTER(0x0010),
	TURN_LEFT(0x0020),
	TURN_RIGHT(0x0040),
	TURN_UP(0x0080),
	TURN_DOWN(0x0100);

	private int value;

	private static final Map<Integer, NLivenessAction> lookup = NTypes.getEnumMap(NLivenessAction.class);

	private native static int NLivenessActionTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(NLivenessAction.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NLivenessActionTypeOf(rhValue);
			}
		}, NLivenessAction.class);
	}

	private NLivenessAction(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native call fills rhValue, and its status code is checked before the handle is read.
		NResult.check(NLivenessActionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue once fromHandle succeeds stops the finally block from releasing a
			// handle that now belongs to the returned NType. If fromHandle throws, the handle is
			// still released.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NLivenessAction get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static EnumSet<NLivenessAction> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NLivenessAction.class);
	}

}
