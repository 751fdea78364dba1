/*
 * Holds a record's acquisition source as four public fields: the source type and three optional
 * strings. Class loading binds the native type query and registers the class with NTypeMap as a
 * structure type tied to ANAcquisitionSourceData. That structure class does the conversion to and
 * from native memory. nativeTypeOf returns the native type object wrapped as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANAcquisitionSourceData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANAcquisitionSource {

	static {
		Native.register(ANAcquisitionSource.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANAcquisitionSourceTypeOf(rhValue);
			}
		}, ANAcquisitionSource.class, ANAcquisitionSourceData.class);
	}

	private static native int ANAcquisitionSourceTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANAcquisitionSourceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// On success hValue is cleared so the finally block skips unref; if wrapping fails,
			// the finally block releases the handle.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * The fields are public and mutable; nothing here checks them, and any of the three strings
	 * may be null.
	 */
	public ANAcquisitionSourceType acquisitionSourceType;
	public String analogToDigital;
	public String radioTransmissionFormat;
	public String specialCharacteristics;

	public ANAcquisitionSource() {
		// Defaults to the UNSPECIFIED source type with all three strings null.
		this(ANAcquisitionSourceType.UNSPECIFIED, null, null, null);
	}

	public ANAcquisitionSource(ANAcquisitionSourceType acquisitionSourceType, String analogToDigital, String radioTransmissionFormat, String specialCharacteristics) {
		this.acquisitionSourceType = acquisitionSourceType;
		this.analogToDigital = analogToDigital;
		this.radioTransmissionFormat = radioTransmissionFormat;
		this.specialCharacteristics = specialCharacteristics;
	}

}
