package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.Collections;

/**
 * Native error objects: each holds a code, a message, the name of the parameter at fault, the
 * code of an external library and an inner error, any of which may be missing. A failing native
 * function records one as the last error of the calling thread.
 */
public final class NError {

	static {
		Native.register(NError.class, NCore.NATIVE_LIBRARY);
	}

	/**
	 * Writes a new reference to the last error recorded on the calling thread, or NULL when none
	 * is.
	 */
	private static native int NErrorGetLast(HNObjectByReference rhError);

	/**
	 * Records an error with code and message (which may be NULL) as the calling thread's last
	 * error; used when a callback written in Java fails.
	 */
	private static native int NErrorSetLastN(int code, HNString hMessage);

	private static native int NErrorGetCode(HNObject hError, IntByReference rValue);

	/**
	 * Writes a new string, or NULL when there is no message.
	 */
	private static native int NErrorGetMessageN(HNObject hError, HNStringByReference rhValue);

	/**
	 * Writes a new string naming the parameter at fault, or NULL.
	 */
	private static native int NErrorGetParamN(HNObject hError, HNStringByReference rhValue);

	/**
	 * Writes the code given by an external library, or 0.
	 */
	private static native int NErrorGetExternalError(HNObject hError, IntByReference rValue);

	/**
	 * Writes a new reference to the error that caused this one, or NULL.
	 */
	private static native int NErrorGetInnerError(HNObject hError, HNObjectByReference rhValue);

	private static final ErrorCreator creator = new RuntimeErrorCreator();

	private NError() {
	}

	/**
	 * The exception for a native error object; null for a null handle. The caller keeps its
	 * reference to hError.
	 */
	public static Throwable get(HNObject hError) {
		if (HNObject.NULL.equals(hError)) {
			return null;
		}
		IntByReference rValue = new IntByReference();
		NResult.checkError(NErrorGetCode(hError, rValue));
		return get(rValue.getValue(), hError);
	}

	/**
	 * The exception for a failed call: built from the last error of the thread when it has the
	 * same code, else from the code alone.
	 */
	static Throwable getLast(int code) {
		HNObjectByReference rhError = new HNObjectByReference();
		if (NErrorGetLast(rhError) >= 0) {
			HNObject hError = rhError.getValue();
			try {
				IntByReference rValue = new IntByReference();
				if (hError != null && NErrorGetCode(hError, rValue) >= 0 && rValue.getValue() == code) {
					return get(code, hError);
				}
			} finally {
				NObject.unref(hError);
			}
		}
		return create(code, null, null, 0, null);
	}

	static Throwable create(int code, String message, String param, int externalError, Throwable cause) {
		return creator.create(code, message, param, externalError, null, cause == null ? null : Collections.singletonList(cause));
	}

	private static Throwable get(int code, HNObject hError) {
		IntByReference rValue = new IntByReference();
		NResult.checkError(NErrorGetExternalError(hError, rValue));
		HNObjectByReference rhInner = new HNObjectByReference();
		NResult.checkError(NErrorGetInnerError(hError, rhInner));
		HNObject hInner = rhInner.getValue();
		try {
			return create(code, getString(hError, true), getString(hError, false), rValue.getValue(), get(hInner));
		} finally {
			NObject.unref(hInner);
		}
	}

	private static String getString(HNObject hError, boolean message) {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.checkError(message ? NErrorGetMessageN(hError, rhValue) : NErrorGetParamN(hError, rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Records a Java failure as the thread's last error; returns false when that fails.
	 */
	static boolean setLast(int code, String message) {
		NStringWrapper hMessage = new NStringWrapper(message);
		try {
			return NErrorSetLastN(code, hMessage.getHandle()) >= 0;
		} finally {
			hMessage.dispose();
		}
	}
}
