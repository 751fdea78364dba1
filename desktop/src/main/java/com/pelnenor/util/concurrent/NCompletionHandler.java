package com.pelnenor.util.concurrent;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Hands the outcome of a native asynchronous operation to a {@link CompletionHandler}.
 */
public final class NCompletionHandler {

	static {
		Native.register(NCompletionHandler.class, NCore.NATIVE_LIBRARY);
	}

	private interface NAsyncOperationCompletedCallback extends NCallback {

		int invoke(HNObject hAsyncOperation, Pointer pParam);
	}

	/**
	 * One registered handler together with the operation handle it owns.
	 */
	private static final class Registration<V, A> {

		private final HNObject hAsyncOperation;
		private final A attachment;
		private final CompletionHandler<V, ? super A> handler;

		Registration(HNObject hAsyncOperation, A attachment, CompletionHandler<V, ? super A> handler) {
			this.hAsyncOperation = hAsyncOperation;
			this.attachment = attachment;
			this.handler = handler;
		}

		/**
		 * Reads the error or the result, releases the operation, then calls the handler.
		 */
		@SuppressWarnings("unchecked")
		void complete() {
			Throwable error;
			Object result = null;
			try {
				error = getError(hAsyncOperation);
				if (error == null) {
					result = getResult(hAsyncOperation);
				}
			} catch (Throwable th) {
				error = th;
			} finally {
				NObject.unref(hAsyncOperation);
			}
			if (error != null) {
				handler.failed(error, attachment);
			} else {
				handler.completed((V) result, attachment);
			}
		}
	}

	private static final NAsyncOperationCompletedCallback completedCallback = new NAsyncOperationCompletedCallback() {
		@Override
		public int invoke(HNObject hAsyncOperation, Pointer pParam) {
			try {
				((Registration<?, ?>) NTypes.getObjectFromPointer(pParam)).complete();
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static native int NAsyncOperationAddCompleted(HNObject hAsyncOperation, HNCallback hCallback);

	private static native int NAsyncOperationGetError(HNObject hAsyncOperation, HNObjectByReference rhError);

	private static native int NAsyncOperationGetResult(HNObject hAsyncOperation, HNObjectByReference rhResult);

	private static Throwable getError(HNObject hAsyncOperation) {
		HNObjectByReference rhError = new HNObjectByReference();
		NResult.check(NAsyncOperationGetError(hAsyncOperation, rhError));
		HNObject hError = rhError.getValue();
		if (HNObject.NULL.equals(hError)) {
			return null;
		}
		try {
			return NError.get(hError);
		} finally {
			NObject.unref(hError);
		}
	}

	/**
	 * A value result is unwrapped to its Java value; an object result is returned as its wrapper.
	 */
	private static Object getResult(HNObject hAsyncOperation) {
		HNObjectByReference rhResult = new HNObjectByReference();
		NResult.check(NAsyncOperationGetResult(hAsyncOperation, rhResult));
		HNObject hResult = rhResult.getValue();
		NObject result;
		try {
			result = NObject.fromHandle(hResult, true, true, NObject.class);
			hResult = null;
		} finally {
			NObject.unref(hResult);
		}
		Object value = NObject.toObject(result);
		if (value != result) {
			result.dispose();
		}
		return value;
	}

	/**
	 * Calls handler once the operation completes; the native side calls back at once when it has
	 * already completed. On success this takes over the caller's reference to the operation; if
	 * it throws, the caller still owns it.
	 */
	public static <V, A> void register(HNObject hAsyncOperation, A attachment, CompletionHandler<V, ? super A> handler) {
		HNCallback hCallback = NTypes.createCallback(completedCallback, new Registration<V, A>(hAsyncOperation, attachment, handler));
		try {
			NResult.check(NAsyncOperationAddCompleted(hAsyncOperation, hCallback));
		} finally {
			NTypes.free(hCallback);
		}
	}
}
