package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * The type of an ANSI/NIST record (Type-1 to Type-99), shared by all records of that type.
 */
public final class ANRecordType extends NObject {

	static {
		Native.register(ANRecordType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANRecordTypeTypeOf(rhValue);
			}
		}, ANRecordType.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANRecordType(handle, false);
			}
		});
	}

	private static native int ANRecordTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANRecordType::ANRecordTypeTypeOf);
	}

	private ANRecordType(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int ANRecordTypeGetType99(HNObjectByReference rhValue);
	private static native int ANRecordTypeGetNumber(HNObject hRecordType, IntByReference rValue);

	/**
	 * The type of Type-99 (CBEFF biometric data) records; every call gives the same object.
	 */
	public static ANRecordType getType99() {
		return NativeList.getObject(ANRecordType.class, ANRecordType::ANRecordTypeGetType99);
	}

	/**
	 * The type number, as in "Type-14".
	 */
	public int getNumber() {
		return NativeList.getInt(r -> ANRecordTypeGetNumber(getHandle(), r));
	}

}
