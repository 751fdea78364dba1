package com.pelnenor.util.concurrent;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A native operation that runs in the background and yields a result of type V.
 *
 * @param <V> the type of the operation's result
 */
public final class NAsyncOperation<V> extends NObject {

	static {
		Native.register(NAsyncOperation.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NAsyncOperationTypeOf(rhValue);
			}
		}, NAsyncOperation.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NAsyncOperation<Object>(handle, false);
			}
		});
	}

	private static native int NAsyncOperationTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NAsyncOperationTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Wraps an operation handle and takes over the caller's reference. The result type is not
	 * checked: it is the one the caller declares.
	 */
	@SuppressWarnings("unchecked")
	public static <V> NAsyncOperation<V> fromHandle(HNObject handle) {
		return NObject.fromHandle(handle, NAsyncOperation.class);
	}

	private NAsyncOperation(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
