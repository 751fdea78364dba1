/*
 * Wraps a native database connection identified by a file name. The static initializer binds the
 * native functions and registers the type and a handle-wrapping factory in NTypeMap. The two
 * constructors differ in whether the native object is created without a file name or with one,
 * each through its own create helper. Afterwards getFileName and setFileName read and replace the
 * name on the native object.
 */
package com.pelnenor.biometrics.client;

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

public final class NSQLiteBiometricConnection extends NDatabaseBiometricConnection {

	static {
		Native.register(NSQLiteBiometricConnection.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSQLiteBiometricConnectionTypeOf(rhValue);
			}
		}, NSQLiteBiometricConnection.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NSQLiteBiometricConnection(handle, false);
			}
		});
	}

	private static native int NSQLiteBiometricConnectionTypeOf(HNObjectByReference rhValue);

	private static native int NSQLiteBiometricConnectionCreate(HNObjectByReference rhValue);

	private static native int NSQLiteBiometricConnectionCreateWithFileNameN(HNString fileName, HNObjectByReference rhValue);

	private static native int NSQLiteBiometricConnectionGetFileName(HNObject handle, HNStringByReference rhValue);

	private static native int NSQLiteBiometricConnectionSetFileNameN(HNObject handle, HNString value);

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSQLiteBiometricConnectionCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * The file name exists as a native string only for the native create call and is disposed in
	 * finally, whether or not NResult.check accepts the status.
	 */
	private static HNObject create(String fileName) {
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NSQLiteBiometricConnectionCreateWithFileNameN(hFileName.getHandle(), rhValue));
			return rhValue.getValue();
		} finally {
			hFileName.dispose();
		}
	}

	/**
	 * @return Returns the actual native(unmanaged) type object.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSQLiteBiometricConnectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// After a successful wrap hValue is set to null, so finally does not unreference the
			// handle owned by the returned NType.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NSQLiteBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NSQLiteBiometricConnection() {
		this(create(), true);
	}

	public NSQLiteBiometricConnection(String fileName) {
		// Like the no-argument constructor, claims the handle it just created by passing true.
		this(create(fileName), true);
	}

	public String getFileName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NSQLiteBiometricConnectionGetFileName(getHandle(), rhValue));
		try {
			// The returned native string is converted and then freed in finally, so it is released
			// even when conversion throws.
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setFileName(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NSQLiteBiometricConnectionSetFileNameN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

}
