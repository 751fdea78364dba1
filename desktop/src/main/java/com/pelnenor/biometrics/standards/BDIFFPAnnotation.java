/*
 * Holds a finger position and an annotation code and renders them as text through the native
 * library. The static block binds the native methods and registers the class with NTypeMap
 * together with BDIFFPAnnotationData, the structure used to pass it across. toString copies the
 * object into that structure and calls the native formatter. It then converts the returned native
 * string and releases each native resource in nested finally blocks.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFFPAnnotationData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

public final class BDIFFPAnnotation {

	public BDIFFPPosition fingerPosition;
	public BDIFFPAnnotationCode annotationCode;

	static {
		Native.register(BDIFFPAnnotation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPAnnotationTypeOf(rhValue);
			}
		}, BDIFFPAnnotation.class, BDIFFPAnnotationData.class);
		Native.register(BDIFFPAnnotation.class, NBiometrics.NATIVE_LIBRARY);
	}

	private native static int BdifFPAnnotationTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(BdifFPAnnotationTypeOf(rhObject));
		HNObject hValue = rhObject.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private native static int BdifFPAnnotationToStringN(BDIFFPAnnotationData value, HNString rhValue, HNStringByReference rhResult);

	public BDIFFPAnnotation(BDIFFPPosition fingerPosition, BDIFFPAnnotationCode annotationCode) {
		this.fingerPosition = fingerPosition;
		this.annotationCode = annotationCode;
	}

	/**
	 * Returns a {@code String} that represents this object. (Invokes
	 * {@linkplain #toString(String)} with {@code null} as an argument)
	 *
	 * @return {@code String} that represents this object.
	 */
	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * Returns a {@code String} that represents this object.
	 *
	 * @param format {@code String} that represents the desired format of output.
	 * @return {@code String} that represents this object.
	 */
	public final String toString(String format) {
		// toString() reaches this method with null, which is wrapped here like any other format.
		NStringWrapper f = new NStringWrapper(format);
		try {
			BDIFFPAnnotationData value = new BDIFFPAnnotationData();
			try {
				value.setObject(this);
				HNStringByReference rhResult = new HNStringByReference();
				NResult.check(BdifFPAnnotationToStringN(value, f.getHandle(), rhResult));
				HNString hResult = rhResult.getValue();
				try {
					// The Java String is built from the native one before the finally block frees
					// it, because a return expression is evaluated before finally runs.
					return NTypes.toString(hResult);
				} finally {
					NTypes.free(hResult);
				}
			} finally {
				// Disposed after the string has been converted and freed and before the format
				// wrapper, so the allocations are undone in reverse order.
				value.dispose();
			}
		} finally {
			f.dispose();
		}
	}

}
