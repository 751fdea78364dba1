/*
 * Describes one processing step applied to a record: a time plus algorithm name, owner and
 * description. Class loading binds the native type query and registers the class with NTypeMap as
 * a structure mapped through ANAnnotationData. nativeTypeOf returns the native type object wrapped
 * as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANAnnotationData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Date;

public final class ANAnnotation {

	static {
		Native.register(ANAnnotation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANAnnotationTypeOf(rhValue);
			}
		}, ANAnnotation.class, ANAnnotationData.class);
	}

	private static native int ANAnnotationTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANAnnotationTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// When wrapping succeeds hValue is nulled so the finally block does not unref the
			// handle now held by the NType; on failure it is released.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Stored in the native date form that NTypes.toNativeDate produces, not as a java.util.Date.
	 */
	public long gmt;
	public String processingAlgorithmName;
	public String algorithmOwner;
	public String processDescription;

	public ANAnnotation() {
		// Resolves to the Date constructor, the only one with four parameters, so the null time
		// also goes through NTypes.toNativeDate.
		this(null, null, null, null);
	}

	public ANAnnotation(Date gmt, String processingAlgorithmName, String algorithmOwner, String processDescription) {
		// The Date is converted once here; the true argument is passed to NTypes.toNativeDate
		// unchanged.
		this.gmt = NTypes.toNativeDate(gmt, true);
		this.processingAlgorithmName = processingAlgorithmName;
		this.algorithmOwner = algorithmOwner;
		this.processDescription = processDescription;
	}

}
