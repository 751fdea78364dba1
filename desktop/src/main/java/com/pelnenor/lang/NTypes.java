package com.pelnenor.lang;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.sun.jna.Callback;
import com.sun.jna.CallbackReference;
import com.sun.jna.CallbackThreadInitializer;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Conversions between Java values and their native forms: strings, callbacks, Java objects handed
 * to native code as pointers, enums and flag sets, durations and dates.
 */
public final class NTypes {

	/**
	 * Turns the target of a callback into the object passed to the listener.
	 */
	public static interface TargetTransform {

		Object transform(NObject target);
	}

	/**
	 * Parameter of a callback made for a listener: the object it listens to and the listener.
	 * Two parameters are equal when they hold the same target and equal listeners, so a callback
	 * made again for removal matches the one registered.
	 */
	public static final class CallbackParam {

		private final Object target;
		private final EventListener listener;

		CallbackParam(Object target, EventListener listener) {
			this.target = target;
			this.listener = listener;
		}

		public Object getListener() {
			return listener;
		}

		/**
		 * The target given when the callback was made; without one, the object of hObject
		 * (wrapped without taking over the caller's reference).
		 */
		public <T extends NObject> T getTarget(HNObject hObject, Class<T> cls) {
			return target != null ? cls.cast(target) : NObject.fromHandle(hObject, false, true, cls);
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof CallbackParam)) {
				return false;
			}
			CallbackParam other = (CallbackParam) obj;
			return target == other.target && (listener == null ? other.listener == null : listener.equals(other.listener));
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(target) * 31 + (listener == null ? 0 : listener.hashCode());
		}
	}

	/**
	 * Options of every native library. Strings passed to native functions are UTF-8.
	 */
	public static final Map<String, ?> API_OPTIONS = Collections.singletonMap(Library.OPTION_STRING_ENCODING, StandardCharsets.UTF_8.name());

	/**
	 * Called by native code once the last handle made from a callback is gone.
	 */
	interface NCallbackFreeParamProc extends NCallback {

		int invoke(Pointer pParam);
	}

	private static final NCallbackFreeParamProc freeParamProc = new NCallbackFreeParamProc() {

		public int invoke(Pointer pParam) {
			try {
				freeObjectPointer(pParam);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	/**
	 * The native functions, bound on first use. NCore reads API_OPTIONS while it loads, so
	 * NTypes itself must not bind to NCore.
	 */
	private static final class Natives {

		static {
			Native.register(Natives.class, NCore.NATIVE_LIBRARY);
		}

		/**
		 * Creates a native string holding a copy of value, which JNA passes as a NUL-terminated
		 * UTF-8 char*.
		 */
		static native int NStringCreate(String value, HNStringByReference rhValue);

		/**
		 * Copies at most bufferLength bytes of the string's UTF-8 text, without terminator, to
		 * buffer (null when bufferLength is 0); rLength receives the text's whole length in
		 * bytes.
		 */
		static native int NStringGetBuffer(HNString hString, int bufferLength, byte[] buffer, IntByReference rLength);

		static native int NStringFree(HNString hString);

		/**
		 * Frees count strings and then the array, which was allocated with malloc.
		 */
		static native int NStringFreeArray(Pointer arhStrings, int count);

		/**
		 * Creates a callback handle from a function and its parameter. Registering a handle keeps
		 * a copy of it, and two handles of the same function and parameter are equal, so a
		 * handle made again unregisters the first. When the last copy or handle is freed, the
		 * native side calls freeParamProc(pParam) once.
		 */
		static native int NCallbackCreate(Callback callback, Pointer pParam, NCallbackFreeParamProc freeParamProc, PointerByReference rhCallback);

		static native int NCallbackFree(HNCallback hCallback);
	}

	private static final class ObjectEntry {

		final Object object;
		int refCount;

		ObjectEntry(Object object) {
			this.object = object;
		}
	}

	/**
	 * Java objects handed to native code, by their made-up addresses, and the reverse map.
	 */
	private static final Map<Long, ObjectEntry> objects = new HashMap<>();
	private static final Map<Object, Long> objectAddresses = new HashMap<>();
	private static long lastObjectAddress;

	private NTypes() {
	}

	public static String toString(HNString hValue) {
		if (hValue == null || hValue.getPointer() == null) {
			return null;
		}
		IntByReference rLength = new IntByReference();
		NResult.check(Natives.NStringGetBuffer(hValue, 0, null, rLength));
		int length = rLength.getValue();
		if (length == 0) {
			return "";
		}
		byte[] buffer = new byte[length];
		NResult.check(Natives.NStringGetBuffer(hValue, length, buffer, rLength));
		return new String(buffer, 0, Math.min(length, rLength.getValue()), StandardCharsets.UTF_8);
	}

	/**
	 * A new native string that the caller frees; null gives null.
	 */
	public static HNString toNativeString(String value) {
		if (value == null) {
			return null;
		}
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(Natives.NStringCreate(value, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Frees a native string; null is ignored.
	 */
	public static void free(HNString hValue) {
		if (hValue != null && hValue.getPointer() != null) {
			NResult.check(Natives.NStringFree(hValue));
		}
	}

	/**
	 * Frees a callback handle; null is ignored. Registrations made with it stay.
	 */
	public static void free(HNCallback hCallback) {
		if (hCallback != null && hCallback.getPointer() != null) {
			NResult.check(Natives.NCallbackFree(hCallback));
		}
	}

	/**
	 * Frees a native array of count strings; a null array is ignored.
	 */
	public static void freeStringArray(Pointer arhValues, int count) {
		if (arhValues != null) {
			NResult.check(Natives.NStringFreeArray(arhValues, count));
		}
	}

	/**
	 * A callback handle whose parameter is param, found again by
	 * {@link #getObjectFromPointer(Pointer)}.
	 */
	public static HNCallback createCallback(NCallback callback, Object param) {
		if (callback == null) {
			throw new NullPointerException("callback");
		}
		Pointer pParam = getPointerForObject(param);
		try {
			PointerByReference rhCallback = new PointerByReference();
			NResult.check(Natives.NCallbackCreate(callback, pParam, freeParamProc, rhCallback));
			pParam = null;
			HNCallback hCallback = new HNCallback();
			hCallback.setPointer(rhCallback.getValue());
			return hCallback;
		} finally {
			if (pParam != null) {
				freeObjectPointer(pParam);
			}
		}
	}

	/**
	 * A callback handle for a listener of target; the callback receives a {@link CallbackParam}.
	 * The target may be null.
	 */
	public static HNCallback createCallback(NCallback callback, Object target, EventListener listener) {
		if (listener == null) {
			throw new NullPointerException("listener");
		}
		return createCallback(callback, new CallbackParam(target, listener));
	}

	public static Object getObjectFromPointer(Pointer pointer) {
		if (pointer == null) {
			return null;
		}
		synchronized (objects) {
			ObjectEntry entry = objects.get(Pointer.nativeValue(pointer));
			return entry == null ? null : entry.object;
		}
	}

	/**
	 * A made-up address that stands for obj until {@link #freeObjectPointer(Pointer)} is called
	 * as many times as this; equal objects get the same address. Native code never reads
	 * through it.
	 */
	public static Pointer getPointerForObject(Object obj) {
		if (obj == null) {
			throw new NullPointerException("obj");
		}
		synchronized (objects) {
			Long address = objectAddresses.get(obj);
			if (address == null) {
				lastObjectAddress += 8;
				address = lastObjectAddress;
				objects.put(address, new ObjectEntry(obj));
				objectAddresses.put(obj, address);
			}
			objects.get(address).refCount++;
			return new Pointer(address);
		}
	}

	public static void freeObjectPointer(Pointer pointer) {
		if (pointer == null) {
			return;
		}
		synchronized (objects) {
			long address = Pointer.nativeValue(pointer);
			ObjectEntry entry = objects.get(address);
			if (entry == null) {
				throw new IllegalArgumentException("pointer is not an object pointer");
			}
			if (--entry.refCount == 0) {
				objects.remove(address);
				objectAddresses.remove(entry.object);
			}
		}
	}

	/**
	 * The native address of a callback function.
	 */
	public static Pointer getPointerForCallback(Callback callback) {
		return CallbackReference.getFunctionPointer(callback);
	}

	/**
	 * Native threads that call the callback are attached to the JVM as daemon threads and stay
	 * attached between calls.
	 */
	public static void setCallbackThreadInitializer(Callback callback) {
		Native.setCallbackThreadInitializer(callback, new CallbackThreadInitializer(true, false));
	}

	/**
	 * Maps each constant's value to the constant; the first constant wins for a shared value.
	 */
	public static <E extends Enum<E> & NEnum> Map<Integer, E> getEnumMap(Class<E> cls) {
		Map<Integer, E> map = new HashMap<>();
		for (E e : cls.getEnumConstants()) {
			map.putIfAbsent(e.getValue(), e);
		}
		return Collections.unmodifiableMap(map);
	}

	/**
	 * The constant with the value; IllegalArgumentException when there is none.
	 */
	public static <E extends Enum<E> & NEnum> E getEnum(int value, Map<Integer, E> map) {
		E e = map.get(value);
		if (e == null) {
			throw new IllegalArgumentException("No constant has the value " + value);
		}
		return e;
	}

	/**
	 * The flags whose bits are all set in value. A constant with value 0 is never part of a set.
	 * IllegalArgumentException when value has a bit no constant covers.
	 */
	public static <E extends Enum<E> & NEnum> EnumSet<E> getEnumSet(int value, Map<Integer, E> map, Class<E> cls) {
		EnumSet<E> set = EnumSet.noneOf(cls);
		int covered = 0;
		for (E e : map.values()) {
			int v = e.getValue();
			if (v != 0 && (value & v) == v) {
				set.add(e);
				covered |= v;
			}
		}
		if ((value & ~covered) != 0) {
			throw new IllegalArgumentException("No constant has the bits " + Integer.toHexString(value & ~covered));
		}
		return set;
	}

	/**
	 * The bits of all flags in the set; null gives 0.
	 */
	public static <E extends Enum<E> & NEnum> int getValue(EnumSet<E> values) {
		int value = 0;
		if (values != null) {
			for (E e : values) {
				value |= e.getValue();
			}
		}
		return value;
	}

	/**
	 * Native durations are milliseconds, like Java's; this and {@link #toNativeDuration(long)}
	 * are the places where the two would be converted.
	 */
	public static long toDuration(long value) {
		return value;
	}

	public static long toNativeDuration(long value) {
		return value;
	}

	/**
	 * Native dates count milliseconds since 1970-01-01 00:00 on a clock that is UTC when utc is
	 * true and the local time zone otherwise.
	 */
	public static Date toDate(long value, boolean utc) {
		if (utc) {
			return new Date(value);
		}
		LocalDateTime local = LocalDateTime.ofInstant(Instant.ofEpochMilli(value), ZoneOffset.UTC);
		return Date.from(local.atZone(ZoneId.systemDefault()).toInstant());
	}

	public static long toNativeDate(Date value, boolean utc) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		if (utc) {
			return value.getTime();
		}
		LocalDateTime local = LocalDateTime.ofInstant(value.toInstant(), ZoneId.systemDefault());
		return local.toInstant(ZoneOffset.UTC).toEpochMilli();
	}
}
