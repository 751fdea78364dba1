/*
 * Holds a subject's condition as three enum codes: life status, body status and body class. The
 * static block registers the class with the native type map as a structure paired with
 * ANSubjectConditionData, so it can be exchanged with native code. Its fields are public and
 * mutable.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANSubjectConditionData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANSubjectCondition {

	static {
		Native.register(ANSubjectCondition.class, NBiometrics.NATIVE_LIBRARY);
		// Unlike the enums, this uses addStructure and passes the data class from the jna package
		// together with this class.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSubjectConditionTypeOf(rhValue);
			}
		}, ANSubjectCondition.class, ANSubjectConditionData.class);
	}
    
    private static native int ANSubjectConditionTypeOf(HNObjectByReference rhValue);

    /**
     * Wraps the native type descriptor in an NType; finally unrefs the handle only if wrapping
     * failed.
     */
    public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANSubjectConditionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public ANSubjectStatusCode subjectStatusCode;

	public ANSubjectBodyStatusCode subjectBodyStatusCode;

	public ANSubjectBodyClassCode subjectBodyClassCode;

	/**
	 * Sets every field to its code-0 constant: UNKNOWN, UNSPECIFIED and UNSPECIFIED.
	 */
	public ANSubjectCondition() {
		this(ANSubjectStatusCode.UNKNOWN, ANSubjectBodyStatusCode.UNSPECIFIED, ANSubjectBodyClassCode.UNSPECIFIED);
	}

	/**
	 * Stores the arguments as given; nothing is checked, so null is kept as it is.
	 */
	public ANSubjectCondition(ANSubjectStatusCode subjectStatusCode, ANSubjectBodyStatusCode subjectBodyStatusCode,
			ANSubjectBodyClassCode subjectBodyClassCode) {
		this.subjectStatusCode = subjectStatusCode;
		this.subjectBodyStatusCode = subjectBodyStatusCode;
		this.subjectBodyClassCode = subjectBodyClassCode;
	}

}
