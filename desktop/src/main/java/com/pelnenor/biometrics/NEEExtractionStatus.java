/*
 * Maps the native status codes of the deprecated iris extraction to Java constants. The lookup map
 * built at load time serves get, which NEExtractor.extract calls on the status the native call
 * wrote. The static block binds the type query to the NBiometrics library and registers the enum
 * with NTypeMap.addEnum.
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

import java.util.Map;

/**
 * Result of an NEExtractor extraction.
 */
@Deprecated
public enum NEEExtractionStatus implements NEnum {

	/**
	 * The codes start at 1; no constant here has the value 0.
	 */
	TEMPLATE_CREATED(1),
	SEGMENTATION_FAILED(2);

	/**
	 * Filled after both constants are created, because enum constants are initialised before other
	 * static fields.
	 */
	private static final Map<Integer, NEEExtractionStatus> lookup = NTypes.getEnumMap(NEEExtractionStatus.class);

	static {
		Native.register(NEEExtractionStatus.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NEEExtractionStatusTypeOf(rhValue);
			}
		}, NEEExtractionStatus.class);
	}

	private static native int NEEExtractionStatusTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEEExtractionStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local after a successful wrap keeps unref in the finally block from
			// receiving the handle.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NEEExtractionStatus get(int value) {
		// Called by NEExtractor.extract with the int written by the native extract call.
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	/**
	 * Keeps the native code so getValue returns it unchanged.
	 */
	private NEEExtractionStatus(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
