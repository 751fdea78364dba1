/*
 * Maps the int codes of the native operation enumeration to Java constants. Loading the enum
 * builds a value-to-constant lookup map, binds the type query to the NBiometrics library and
 * registers the enum with NTypeMap.addEnum. get and getSet read codes coming back from native
 * calls through that map, and getValue gives the code to pass back.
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

/**
 * Operations of a biometric task, one bit each, so that a set fits one int; getSet splits such a
 * mask. Each one is the task form of an NBiometricEngine or NBiometricClient method.
 */
public enum NBiometricOperation implements NEnum {

	/**
	 * Codes are single bits from 0x0001 to 0x0400, so no two constants overlap. For example,
	 * {ENROLL, VERIFY} is 0x0004 | 0x0020 = 0x0024.
	 */
	CAPTURE(0x0001),
	CREATE_TEMPLATE(0x0002),
	ENROLL(0x0004),
	ENROLL_WITH_DUPLICATE_CHECK(0x0008),
	IDENTIFY(0x0010),
	VERIFY(0x0020),
	GET(0x0040),
	UPDATE(0x0080),
	DELETE(0x0100),
	CLEAR(0x0200),
	/**
	 * Face detection, as in NBiometricEngine.detectFaces.
	 */
	DETECT(0x0400);

	/**
	 * Java initialises the enum constants before this static field, and this field before the
	 * static block below, so getEnumMap sees all eleven constants.
	 */
	private static final Map<Integer, NBiometricOperation> lookup = NTypes.getEnumMap(NBiometricOperation.class);

	static {
		Native.register(NBiometricOperation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricOperationTypeOf(rhValue);
			}
		}, NBiometricOperation.class);
	}

	private static native int NBiometricOperationTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricOperationTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NBiometricOperation get(int value) {
		// Looks up a single code in the map built at class load.
		return NTypes.getEnum(value, lookup);
	}

	public static EnumSet<NBiometricOperation> getSet(int value) {
		// A mask such as 0x0011 is split across CAPTURE (0x0001) and IDENTIFY (0x0010).
		return NTypes.getEnumSet(value, lookup, NBiometricOperation.class);
	}

	/**
	 * The bit code fixed in each constant's declaration.
	 */
	private final int value;

	private NBiometricOperation(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
