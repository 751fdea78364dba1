/*
 * Maps the native camera status codes 0, 1 and 2 to constants; get turns a code back into a
 * constant through the lookup map, and nativeTypeOf fetches the native type descriptor.
 */
package com.pelnenor.devices;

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
 * Outcome of a camera focus or still capture.
 */
public enum NCameraStatus implements NEnum {

	NONE(0),
	SUCCEEDED(1),
	FAILED(2);

	private int value;

	private static final Map<Integer, NCameraStatus> lookup = NTypes.getEnumMap(NCameraStatus.class);

	private static native int NCameraStatusTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(NCameraStatus.class, NDevices.NATIVE_LIBRARY);
		// Registers the enum's native type with addEnum, which takes no FromHandle factory.
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NCameraStatusTypeOf(rhValue);
			}
		}, NCameraStatus.class);
	}

	private NCameraStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCameraStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// hValue is cleared once the NType holds the reference, so the finally block releases it
		// only if fromHandle throws.
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NCameraStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

}
