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

import java.util.Map;

/**
 * Outcome of a biometric operation: of engine and client calls (enroll, identify, verify, delete,
 * capture) and of device captures. NONE means that nothing has been done yet.
 */
public enum NBiometricStatus implements NEnum {

	NONE(0),
	OK(1),
	/**
	 * The operation was canceled, as by NBiometricClient.cancel().
	 */
	CANCELED(2),
	/**
	 * A capture ended because its time ran out.
	 */
	TIMEOUT(3),
	/**
	 * The sample was not good enough to make a template from.
	 */
	BAD_OBJECT(4),
	/**
	 * Identification or verification found no matching subject.
	 */
	MATCH_NOT_FOUND(5),
	/**
	 * Enrollment with the duplicate check found the subject already enrolled.
	 */
	DUPLICATE_FOUND(6),
	/**
	 * No subject with the given id is enrolled.
	 */
	ID_NOT_FOUND(7);

	private static final Map<Integer, NBiometricStatus> lookup = NTypes.getEnumMap(NBiometricStatus.class);

	static {
		Native.register(NBiometricStatus.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricStatusTypeOf(rhValue);
			}
		}, NBiometricStatus.class);
	}

	private static native int NBiometricStatusTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NBiometricStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NBiometricStatus(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
