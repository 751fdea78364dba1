/*
 * Maps the device kinds to their native bit values and back: get turns one int into a constant,
 * and getSet turns a combined int into a set, both through the lookup map built from the
 * constants. Class initialisation binds the native type query to the devices library and registers
 * it, so nativeTypeOf and the type map can reach the native enum type.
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

import java.util.EnumSet;
import java.util.Map;

/**
 * Kinds of devices, one bit each, so that a set of kinds fits one int (the device types of a
 * {@link NDeviceManager} or of a plug-in device).
 */
public enum NDeviceType implements NEnum {

	CAMERA(0x01),
	MICROPHONE(0x02),
	FINGER_SCANNER(0x04),
	PALM_SCANNER(0x08),
	IRIS_SCANNER(0x10);

	private int value;

	/**
	 * Built after the constants exist, because enum constants are initialised before any other
	 * static field.
	 */
	private static final Map<Integer, NDeviceType> lookup = NTypes.getEnumMap(NDeviceType.class);

	private static native int NDeviceTypeTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(NDeviceType.class, NDevices.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NDeviceTypeTypeOf(rhValue);
			}
		}, NDeviceType.class);
	}

	private NDeviceType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NDeviceType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * value may hold several kinds at once, for example CAMERA | FINGER_SCANNER = 0x01 | 0x04 =
	 * 0x05.
	 */
	public static EnumSet<NDeviceType> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NDeviceType.class);
	}

}
