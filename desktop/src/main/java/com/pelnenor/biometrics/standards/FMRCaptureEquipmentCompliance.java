/*
 * Maps the native capture-equipment compliance flags to Java constants, with get for one value and
 * getSet for a combined int. The static block binds the native type-of function and registers the
 * enum with NTypeMap. nativeTypeOf returns that function's descriptor wrapped as an NType.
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

import java.util.EnumSet;
import java.util.Map;

public enum FMRCaptureEquipmentCompliance implements NEnum {

	/**
	 * FBI is 0x0080 and ISO is 0x0001, two distinct bits, so both together are 0x0081.
	 */
	FBI(0x0080),
	ISO(0x0001);

	/**
	 * Filled after both constants are created, because Java initializes enum constants ahead of
	 * static fields.
	 */
	private static final Map<Integer, FMRCaptureEquipmentCompliance> lookup = NTypes.getEnumMap(FMRCaptureEquipmentCompliance.class);

	static {
		Native.register(FMRCaptureEquipmentCompliance.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@SuppressWarnings("synthetic-access")
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FmrCaptureEquipmentComplianceTypeOf(rhValue);
			}
		}, FMRCaptureEquipmentCompliance.class);
	}

	private static native int FmrCaptureEquipmentComplianceTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FmrCaptureEquipmentComplianceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Once fromHandle succeeds, the NType keeps the handle. The finally block's unref
			// receives it only on failure.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static FMRCaptureEquipmentCompliance get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static EnumSet<FMRCaptureEquipmentCompliance> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, FMRCaptureEquipmentCompliance.class);
	}

	/**
	 * Only the private constructor assigns this value.
	 */
	private int value;

	private FMRCaptureEquipmentCompliance(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
