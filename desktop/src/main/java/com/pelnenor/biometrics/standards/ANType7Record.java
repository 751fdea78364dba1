/*
 * Wraps a native record handle in a Java object. The static block binds this class's native
 * functions and registers a type lookup and a handle-to-object factory with NTypeMap, so handles
 * of this native type can come back as ANType7Record instances. Each constructor asks the native
 * side to allocate a record and keeps ownership of the handle it returns. nativeTypeOf returns the
 * NType that describes this record type.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;

public final class ANType7Record extends ANBinaryRecord {

	// ===========================================================
	// Public static fields
	// ===========================================================

	public static final int FIELD_UDF = 999;

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		// Binds the private static native methods to the biometrics library; it sits first in the
		// static block because those methods cannot be called until it has run.
		Native.register(ANType7Record.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType7RecordTypeOf(rhValue);
			}
		}, ANType7Record.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles reached through the type map are wrapped with handleOwner false, so this
				// wrapper does not own them.
				return new ANType7Record(handle, false);
			}
		});
	}

	// ===========================================================
	// Private static native methods
	// ===========================================================

	private static native int ANType7RecordTypeOf(HNObjectByReference rhValue);
	private static native int ANType7RecordCreate(short version, int nIDC, int nFlags, HNObjectByReference rhType7Record);
	private static native int ANType7RecordCreateEx(int nFlags, HNObjectByReference rhType7Record);

	// ===========================================================
	// Private static methods
	// ===========================================================

	private static HNObject create(NVersion version, int idc, int flags) {
		HNObjectByReference hType7Record = new HNObjectByReference();
		// NResult.check throws on a failing status code, so the handle is read only after a
		// successful create.
		NResult.check(ANType7RecordCreate(version.getValue(), idc, flags, hType7Record));
		return hType7Record.getValue();
	}

	private static HNObject create(int flags) {
		HNObjectByReference hType7Record = new HNObjectByReference();
		NResult.check(ANType7RecordCreateEx(flags, hType7Record));
		return hType7Record.getValue();
	}

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference hValue = new HNObjectByReference();
		NResult.check(ANType7RecordTypeOf(hValue));
		HNObject object = hValue.getValue();
		try {
			// When fromHandle succeeds, object is set to null so finally does not release it; if
			// fromHandle throws, object stays set and finally unrefs it.
			NType value = fromHandle(object, true, true, NType.class);
			object = null;
			return value;
		} finally {
			unref(object);
		}
	}

	// ===========================================================
	// Constructors
	// ===========================================================

	private ANType7Record(HNObject handle, boolean handleOwner) {
		super(handle, handleOwner);
	}

	@Deprecated
	public ANType7Record(NVersion version, int idc) {
		// The new handle is passed with handleOwner true, and flags default to 0.
		this(create(version, idc, 0), true);
	}

	@Deprecated
	public ANType7Record(NVersion version, int idc, int flags) {
		this(create(version, idc, flags), true);
	}

	@Deprecated
	public ANType7Record() {
		// Calls the Ex entry point, which takes only flags and no version or idc.
		this(create(0), true);
	}

	@Deprecated
	public ANType7Record(int flags) {
		this(create(flags), true);
	}

}
