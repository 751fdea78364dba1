/*
 * Holds a reference number and a segment position as two public ints, and registers the class with
 * NTypeMap as the Java form of the native ANSourceContextRepresentationData structure. The static
 * initializer does the binding and registration once. nativeTypeOf then calls the bound native
 * function, checks its result and returns the type handle wrapped as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANSourceContextRepresentationData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANSourceContextRepresentation {
	public int referenceNumber;
	public int segmentPosition;

	static {
		Native.register(ANSourceContextRepresentation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSourceContextRepresentationTypeOf(rhValue);
			}
		}, ANSourceContextRepresentation.class, ANSourceContextRepresentationData.class);
	}

	private static native int ANSourceContextRepresentationTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANSourceContextRepresentationTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// On success the local is nulled, so the finally block is handed null rather than the
			// handle the returned NType wraps.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public ANSourceContextRepresentation() {
		// Both fields start at 0 in the default form, and neither constructor checks a range for
		// either value.
		this(0, 0);
	}

	public ANSourceContextRepresentation(int referenceNumber, int segmentPosition) {
		this.referenceNumber = referenceNumber;
		this.segmentPosition = segmentPosition;
	}

}
