/*
 * Defines the tiered markup collection levels as an enum whose constants each carry a fixed
 * integer code, from 0 for unspecified to 5. Loading the class binds its native method to the
 * biometrics library and registers the enum with NTypeMap through a callback that asks the native
 * side for its type. get turns a raw code back into a constant through a map built once from the
 * constants.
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

public enum ANTieredMarkupCollection implements NEnum {

	/**
	 * Tiered Markup Collection is unspecified.
	 */
	UNSPECIFIED(0),

	/**
	 * Eye centers.
	 */
	EYE_CENTERS(1),

	/**
	 * Eyes and mouth.
	 */
	EYES_MOUTH(2),

	/**
	 * Eyes, nose and mouth.
	 */
	EYES_NOSE_MOUTH(3),

	/**
	 * Eyes, nose, mouth and head.
	 */
	EYES_NOSE_MOUTH_HEAD(4),

	/**
	 * Feature points and face contours.
	 */
	FEATURE_POINTS_AND_FACE_COUNTOURS(5);

	/**
	 * Built from the constants' codes when the class loads, and read by get.
	 */
	private static final Map<Integer, ANTieredMarkupCollection> lookup = NTypes
			.getEnumMap(ANTieredMarkupCollection.class);

	static {
		Native.register(ANTieredMarkupCollection.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANTieredMarkupCollectionTypeOf(rhValue);
			}
		}, ANTieredMarkupCollection.class);
	}

	private static native int ANTieredMarkupCollectionTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANTieredMarkupCollectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// After the handle is wrapped, clearing it keeps the finally block from releasing it.
			// If wrapping throws, the handle is still released.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANTieredMarkupCollection get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANTieredMarkupCollection(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
