package com.pelnenor.biometrics.ffv;

import com.pelnenor.biometrics.client.NBiometricClient;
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
 * Specifies the NFFV operation status.
 */
public enum NFFVStatus implements NEnum {

	/**
	 * Default status value.
	 */
	NONE(0),
	/**
	 * Template was successfully created.
	 */
	TEMPLATE_CREATED(1),
	/**
	 * Scanner was not found. Status of an enrollment or verification operation.
	 */
	NO_SCANNER(2),
	/**
	 * Scanner timed out. Status of an enrollment or verification operation.
	 */
	SCANNER_TIMEOUT(3),
	/**
	 * Enrollment or verification was canceled by the user. Status of an enrollment or verification operation.
	 */
	USER_CANCELLED(4),
	/**
	 * Quality check failed. Status of an enrollment or verification operation.
	 */
	QUALITY_CHECK_FAILED(100);

	/**
	 * This initializer runs before the static block. Codes are not contiguous, since
	 * QUALITY_CHECK_FAILED is 100, so lookup goes by value and never by ordinal.
	 */
	private static final Map<Integer, NFFVStatus> lookup = NTypes.getEnumMap(NFFVStatus.class);

	static {
		// The native library must be registered before NffvStatusTypeOf can back the enum type
		// map.
		Native.register(NFFVStatus.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NffvStatusTypeOf(rhValue);
			}
		}, NFFVStatus.class);
	}

	private native static int NffvStatusTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NffvStatusTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			NType type = NObject.fromHandle(hType, true, true, NType.class);
			// Clearing the local hands the reference to the returned NType, so the finally unref
			// only runs if fromHandle threw.
			hType = null;
			return type;
		} finally {
			NObject.unref(hType);
		}
	}

	/**
	 * Maps a native status code to its constant through lookup. NFFV uses it to convert enroll and
	 * verify statuses.
	 */
	public static NFFVStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NFFVStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
