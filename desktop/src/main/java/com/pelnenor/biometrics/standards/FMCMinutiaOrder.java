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

/**
 * Each constant's value is passed unchanged as the order argument of the FMCard read and write
 * calls, so these numbers must match what the native library expects.
 */
public enum FMCMinutiaOrder implements NEnum {
	NONE(0),
	/**
	 * Order minutiae in the normal size minutiae block by the minutia x coordinate, from left to right. In the case they are the same, order
	 * them by the y coordinate from the bottom up.
	 */
	CARTESIAN_XY_ASCENDING(0x5),
	/**
	 * Order minutiae in the normal size minutiae block by the minutia x coordinate, from right to left. In the case they are the same, order
	 * them by the y coordinate from the top down.
	 */
	CARTESIAN_XY_DESCENDING(0x6),
	/**
	 * Order minutiae in the normal size minutiae block by the minutia y coordinate, from bottom up. In the case they are the same, order them
	 * by the x coordinate from left to right.
	 */
	CARTESIAN_YX_ASCENDING(0x9),
	/**
	 * Order minutiae in the normal size minutiae block by the minutia y coordinate, from top down. In the case they are the same, order them
	 * by the x coordinate from right to left.
	 */
	CARTESIAN_YX_DESCENDING(0xA),
	/**
	 * Order minutiae in the normal size minutiae block by the minutia angle, from low to high angle values ranging from: -π radians to π
	 * radians or -180 degrees to 180 degrees
	 */
	ANGLE_ASCENDING(0xD),
	/**
	 * Order minutiae in the normal size minutiae block by the minutia angle, from high to low angle values ranging from: π radians to -π
	 * radians or 180 degrees to -180 degrees
	 */
	ANGLE_DESCENDING(0xE),
	/**
	 * Order minutiae in the normal size minutiae block by the minutia polar coordinate angle, from low to high angle values ranging from:
	 * 0 radians to 2π radians or 0 degrees to 360 degrees. Order them by polar coordinate radius, from low to high. Order them by minutia
	 * angle, from low to high. In the case they are the same, order them by the x coordinate from left to right.
	 */
	POLAR_ASCENDING(0x11),
	/**
	 * Order minutiae in the normal size minutiae block by the minutia polar coordinate angle, from high to low angle values ranging from:
	 * 360 degrees to 0 degrees. Order them by polar coordinate radius, from low to high. Then order them by minutia angle, from high to
	 * low. In the case they are the same, order them by the x coordinate from left to right.
	 */
	POLAR_DESCENDING(0x12),
	/**
	 * If the number of minutiae is the same in the normal size and compact size blocks, then order minutiae in the extended compact size
	 * minutiae block by the minutia x coordinate, from left to right. At most one instance of this bit is needed.
	 * <dl>
	 * <dd>OR</dd>
	 * </dl>
	 * If the number of minutiae is different in the normal size and compact size blocks, then interpret the extension similar to the X
	 * coordinate, except do the sorting by y coordinate.
	 */
	X_OR_Y_COORDINATE_EXTENSION(0x20);

	private static final Map<Integer, FMCMinutiaOrder> lookup;

	static {
		// The lookup map is filled first, so get works as soon as the class has loaded. The next
		// steps bind the native method and tie this enum to its native type.
		lookup = NTypes.getEnumMap(FMCMinutiaOrder.class);
		Native.register(FMCMinutiaOrder.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FmcMinutiaOrderTypeOf(rhValue);
			}
		}, FMCMinutiaOrder.class);
	}

	private static native int FmcMinutiaOrderTypeOf(HNObjectByReference rhValue);

	/**
	 * Returns the native type registered for this enum; NResult.check turns a failing native
	 * result into an exception before the handle is used.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FmcMinutiaOrderTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// After fromHandle the wrapper owns the handle; clearing hValue keeps the finally block
		// from releasing a handle that is still in use.
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * There is no getSet here, so a value is looked up as a whole rather than split into bits.
	 */
	public static FMCMinutiaOrder get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private FMCMinutiaOrder(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
