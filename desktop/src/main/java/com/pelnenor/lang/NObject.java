/*
 * Wraps a reference-counted native object handle in a Java object and exposes the native library's
 * generic object operations: type lookup, properties, serialization, invocation, events, equality,
 * hashing and formatting. The static fromHandle methods turn a handle into a Java wrapper,
 * optionally reusing a cached wrapper from objectMap keyed by the handle's pointer. The
 * constructor and dispose(boolean) keep a bit set of ownership and registration flags that decides
 * whether the handle is released and whether the cache entry is removed. The native callbacks
 * receive a pointer that resolves to a Java object and forward to Java code, turning any Throwable
 * into a native error code. Most methods call a native function, check its result with NResult,
 * wrap any returned handle, and unref it in a finally block unless ownership passed to the
 * wrapper.
 */
package com.pelnenor.lang;

import com.pelnenor.event.ChangeEvent;
import com.pelnenor.event.ChangeListener;
import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.event.NChangeListener;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

@SuppressWarnings("all")
public class NObject extends NAbstractDisposable {

	/**
	 * Factory that builds the Java wrapper for a handle; fromHandleInternal reaches it through the
	 * registration NTypeMap returns for the handle's native type.
	 */
	protected static interface FromHandle {

		NObject fromHandle(HNObject handle);
	}

	/**
	 * Shape of a native callback that gets the object handle and an opaque parameter pointer; the
	 * callbacks below return 0 on success and NResult.setLastError's code when a Java exception
	 * escapes.
	 */
	protected static interface NObjectCallback extends NCallback {

		int invoke(HNObject hObject, Pointer pParam);
	}

	/**
	 * Like NObjectCallback, but also carries the native string naming the property that changed.
	 */
	protected static interface NObjectPropertyChangedCallback extends NCallback {

		int invoke(HNObject hObject, HNString hPropertyName, Pointer pParam);
	}

	/**
	 * Bits kept in the state field, set with OR and tested or cleared with AND masks.
	 */
	private static final int STATE_NONE = 0x00;
	/**
	 * Set when dispose must unref the handle; the constructor writes it as the literal 1, so
	 * claimHandle true gives state 0x02 | 1 = 0x03.
	 */
	private static final int STATE_OWNS_HANDLE = 0x01;
	/**
	 * Set until dispose has released the native side, and cleared before the unref so a second
	 * dispose cannot release the handle twice.
	 */
	private static final int STATE_NATIVE_ALLOCATED = 0x02;
	/**
	 * Set only while the wrapper's weak reference sits in objectMap.
	 */
	private static final int STATE_REGISTERED = 0x04;
	/**
	 * pParam resolves to the wrapper's weak reference rather than the wrapper, so the native
	 * registration does not keep the wrapper alive; once it has been collected, get() returns null
	 * and the event is ignored.
	 */
	private static final NObjectCallback ownerChangedCallback = new NObjectCallback() {

		public int invoke(HNObject hObject, Pointer pParam) {
			try {
				@SuppressWarnings("unchecked")
				WeakReference<NObject> p = (WeakReference<NObject>) NTypes.getObjectFromPointer(pParam);
				NObject obj = p.get();
				if (obj != null) {
					obj.updateOwner();
				}
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			return 0;
		}
	};
	/**
	 * Resolves the CallbackParam behind pParam, builds a ChangeEvent for the target wrapper, and
	 * hands it to the stored ChangeListener; the static initializer registers it in NTypeMap for
	 * ChangeListener.
	 */
	protected static final NObjectCallback stateChangedCallback = new NObjectCallback() {


		public int invoke(HNObject hObject, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				((ChangeListener) p.getListener()).stateChanged(new ChangeEvent(p.getTarget(hObject, NObject.class)));
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			return 0;
		}
	};
	/**
	 * Forwards the native notice to NChangeListener.changing with a plain EventObject for the
	 * target.
	 */
	protected static final NObjectCallback changingCallback = new NObjectCallback() {


		public int invoke(HNObject hObject, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				((NChangeListener) p.getListener()).changing(new EventObject(p.getTarget(hObject, NObject.class)));
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			return 0;
		}
	};
	/**
	 * Counterpart of changingCallback that calls NChangeListener.changed.
	 */
	protected static final NObjectCallback changedCallback = new NObjectCallback() {


		public int invoke(HNObject hObject, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				((NChangeListener) p.getListener()).changed(new EventObject(p.getTarget(hObject, NObject.class)));
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			return 0;
		}
	};
	/**
	 * The PropertyChangeEvent carries only the converted property name, with null old and new
	 * values, so a listener must read the property again to learn its value.
	 */
	protected static final NObjectPropertyChangedCallback propertyChangedCallback = new NObjectPropertyChangedCallback() {


		public int invoke(HNObject hObject, HNString hPropertyName, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				((PropertyChangeListener) p.getListener()).propertyChange(new PropertyChangeEvent(p.getTarget(hObject, NObject.class), NTypes.toString(hPropertyName), null, null));
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			return 0;
		}
	};
	/**
	 * Cache from native pointer to wrapper weak reference used when fromHandle is asked to cache.
	 * fromHandle and dispose also lock it so their get-then-put and get-then-remove steps are
	 * atomic. A collected wrapper leaves an entry whose get() returns null, and fromHandle then
	 * builds a new wrapper and overwrites the entry.
	 */
	static final Hashtable<Pointer, WeakReference<NObject>> objectMap = new Hashtable<Pointer, WeakReference<NObject>>();

	private static native int NObjectCallbackTypeOf(HNObjectByReference rhValue);

	private static native int NObjectPropertyChangedCallbackTypeOf(HNObjectByReference rhValue);

	private static native int NObjectTypeOf(HNObjectByReference rhValue);

	private static native int NObjectCopyProperties(HNObject hDstObject, HNObject hSrcObject);

	private static native int NObjectSaveManyToStream(NObjectArray<NObject> hObjects, int count, HNObject hStream, int flags);

	private static native int NObjectSaveManyToMemoryN(NObjectArray<NObject> hObjects, int count, int flags, HNObjectByReference rhValue);

	private static native int NObjectGetSizeMany(NObjectArray<NObject> hObjects, int count, int flags, NativeSizeByReference rValue);

	private static native int NObjectSaveManyToMemoryDstN(NObjectArray<NObject> hObjects, int count, HNObject hBuffer, int flags, NativeSizeByReference rSize);

	private static native int NObjectSaveManyToMemoryDst(NObjectArray<NObject> hObjects, int count, ByteBuffer buffer, NativeSize bufferSize, int flags, NativeSizeByReference rSize);

	private static native int NObjectEquals(HNObject hObject, HNObject hOther, BooleanByReference rResult);

	private static native int NObjectCompareTo(HNObject hObject, HNObject hOther, IntByReference rResult);

	private static native int NObjectGetHashCode(HNObject hObject, IntByReference rValue);

	private static native int NObjectToStringN(HNObject hObject, HNString hFormat, HNStringByReference rhValue);

	private static native int NObjectGetType(HNObject hObject, HNObjectByReference rhType);

	private static native int NObjectGetOwnerEx(HNObject hObject, HNObjectByReference rhOwner);

	private static native int NObjectGetFlags(HNObject hObject, IntByReference rValue);

	private static native int NObjectSetFlags(HNObject hObject, int flags);

	private static native int NObjectClone(HNObject hObject, HNObjectByReference rhClone);

	private static native int NObjectReset(HNObject hObject);

	private static native int NObjectGetPropertyN(HNObject hObject, HNString hName, HNObjectByReference rhValue);

	@Deprecated
	private static native int NObjectGetParameterWithPartExN(HNObject hObject, short partId, int parameterId, HNObjectByReference rhValue);

	private static native int NObjectSetPropertyN(HNObject hObject, HNString hName, HNObject hValue);

	@Deprecated
	private static native int NObjectSetParameterWithPartExN(HNObject hObject, short partId, int parameterId, HNObject hValue);

	private static native int NObjectResetPropertyN(HNObject hObject, HNString hName);

	private static native int NObjectSaveToStream(HNObject hObject, HNObject hStream, int flags);

	private static native int NObjectSaveToMemoryN(HNObject hObject, int flags, HNObjectByReference rhValue);

	private static native int NObjectGetSize(HNObject hObject, int flags, NativeSizeByReference rValue);

	private static native int NObjectSaveToMemoryDstN(HNObject hObject, HNObject hBuffer, int flags, NativeSizeByReference rSize);

	private static native int NObjectSaveToMemoryDst(HNObject hObject, ByteBuffer buffer, NativeSize bufferSize, int flags, NativeSizeByReference rSize);

	private static native int NObjectCaptureProperties(HNObject hObject, HNObject hProperties);

	private static native int NObjectInvokeN(HNObject hObject, HNString hName, ObjectArray parameters, int count, HNObjectByReference rhResult);

	private static native int NObjectInvokeWithPropertyBagN(HNObject hObject, HNString hName, HNObject hParameters, HNObjectByReference rhResult);

	private static native int NObjectInvokeWithStringN(HNObject hObject, HNString hName, HNString hParameters, HNObjectByReference rhResult);

	private static native int NObjectAddHandlerN(HNObject hObject, HNString hName, HNObject hHandler);

	private static native int NObjectRemoveHandlerN(HNObject hObject, HNString hName, HNObject hHandler);

	private static native int NObjectAddOwnerChanged(HNObject hObject, HNCallback hCallback);

	private static native int NObjectRemoveOwnerChanged(HNObject hObject, HNCallback hCallback);

	private static native int NObjectAddPropertyChanged(HNObject hObject, HNCallback hCallback);

	private static native int NObjectRemovePropertyChanged(HNObject hObject, HNCallback hCallback);

	private static native int NObjectUnrefElements(Pointer arhObjects, int objectCount);

	private static native int NObjectUnrefArray(Pointer arhObjects, int objectCount);

	private static native int NObjectRef(Pointer pObject);

	private static native int NObjectUnref(Pointer pObject);

	/**
	 * Overload that returns the type as a raw pointer, used where the type is only queried and
	 * then released at once with NObjectUnref.
	 */
	private static native int NObjectGetType(HNObject hObject, PointerByReference rpType);

	private static native int NTypeHasOwnerType(Pointer pType, BooleanByReference rHasOwnerType);

	public static final int FLAG_REF_RET = 0x10;

	static {
		// Binds this class's native methods to the library through JNA direct mapping; no native
		// method here can be called before this runs.
		Native.register(NObject.class, NCore.NATIVE_LIBRARY);
		// Maps the base native type to plain NObject; the factory passes claimHandle false, and
		// fromHandleInternal sets the ownership bit itself after deciding whether to add a
		// reference.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NObjectTypeOf(rhValue);
			}
		}, NObject.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NObject(handle, false);
			}
		});
		// Links the listener interfaces to the native callback types so listener values can be
		// converted into the callbacks above.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NObjectCallbackTypeOf(rhValue);
			}
		}, ChangeListener.class, stateChangedCallback);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NObjectPropertyChangedCallbackTypeOf(rhValue);
			}
		}, PropertyChangeListener.class, propertyChangedCallback);
	}

	/**
	 * Empty body: calling it forces class initialization and so runs the static registration block
	 * first.
	 */
	static void ensureRegistered() {
	}

	/**
	 * The returned handle belongs to the caller; wrapping with ownsHandle true hands it to the
	 * NType, and nulling hValue stops the finally block from releasing it, so it is released there
	 * only when wrapping throws.
	 */
	public static NType nObjectCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectCallbackTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public static NType nObjectPropertyChangedCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectPropertyChangedCallbackTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Takes ownership of the handle and does not cache, so each call builds a separate wrapper for
	 * the same pointer.
	 */
	public static <T extends NObject> T fromHandle(HNObject handle, Class<T> cls) {
		return fromHandle(handle, true, false, cls);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static <T extends NObject> T fromHandleInternal(HNObject handle, boolean ownsHandle, boolean cache, Class<T> cls, T obj) {
		if (obj == null) {
			PointerByReference rhType = new PointerByReference();
			// The type pointer comes back with a reference that the finally block below releases
			// even when lookup or construction fails.
			NResult.check(NObjectGetType(handle, rhType));
			Pointer hType = rhType.getValue();
			try {
				// Looks up the registration for the handle's native type together with the
				// requested class; a null result means nothing is registered for it.
				NObjectReg typeReg = (NObjectReg) NTypeMap.get(hType, cls);
				if (typeReg == null) {
					throw new IllegalStateException("No types are registered yet for the specified handle type");
				}
				obj = cls.cast(typeReg.getFromHandle().fromHandle(handle));
				if (!ownsHandle) {
					NObject.ref(handle);
				}
				((NObject) obj).state |= STATE_OWNS_HANDLE;
				// Caching stores the wrapper's weakThis, the same reference dispose later compares
				// against when removing the entry.
				if (cache) {
					objectMap.put(handle.getPointer(), ((NObject) obj).weakThis);
					((NObject) obj).state |= STATE_REGISTERED;
				}
			} finally {
				NResult.check(NObjectUnref(hType));
			}
		} else if (ownsHandle) {
			NObject.unref(handle);
		}
		return obj;
	}

	/**
	 * A null cls throws NullPointerException and a NULL handle returns null before any ref or
	 * unref. With caching, lookup and insertion happen under the objectMap lock, so two threads
	 * wrapping one pointer get one wrapper. cls.cast throws ClassCastException when the cached
	 * wrapper is of an unrelated class. Example: a cached wrapper exists and ownsHandle is true,
	 * so the handle is unreffed and the cached wrapper returned.
	 */
	public static <T extends NObject> T fromHandle(HNObject handle, boolean ownsHandle, boolean cache, Class<T> cls) {
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		if (HNObject.NULL.equals(handle)) {
			return null;
		}
		T obj = null;
		if (cache) {
			synchronized (objectMap) {
				WeakReference<NObject> objRef = objectMap.get(handle.getPointer());
				if (objRef != null) {
					obj = cls.cast(objRef.get());
				}
				return fromHandleInternal(handle, ownsHandle, cache, cls, obj);
			}
		} else {
			return fromHandleInternal(handle, ownsHandle, cache, cls, obj);
		}
	}

	/**
	 * A null array counts as empty and null elements are skipped.
	 */
	public static <E extends NObject> void disposeArray(E[] objects) {
		int objectCount = (objects == null) ? 0 : objects.length;
		for (int i = 0; i < objectCount; i++) {
			if (objects[i] != null) {
				objects[i].dispose();
			}
		}
	}

	/**
	 * Unlike unref, there is no NULL check here, so the handle must be non-null.
	 */
	public static void ref(HNObject hObject) {
		NResult.check(NObjectRef(hObject.getPointer()));
	}

	/**
	 * A NULL handle is ignored, which lets the finally blocks above call this after ownership was
	 * handed off.
	 */
	public static void unref(HNObject hObject) {
		if (!HNObject.NULL.equals(hObject)) {
			NResult.check(NObjectUnref(hObject.getPointer()));
		}
	}

	public static void unrefElements(Pointer arhObjects, int objectCount) {
		NResult.check(NObjectUnrefElements(arhObjects, objectCount));
	}

	public static void unrefArray(Pointer arhObjects, int objectCount) {
		NResult.check(NObjectUnrefArray(arhObjects, objectCount));
	}

	/**
	 * A null wrapper maps to a null Java reference, not to HNObject.NULL.
	 */
	public static HNObject toHandle(NObject obj) {
		return obj == null ? null : obj.getHandle();
	}

	/**
	 * Existing wrappers are returned as they are; any other value is converted through
	 * NValue.fromObject.
	 */
	public static NObject fromObject(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof NObject) {
			return (NObject) obj;
		}
		return NValue.fromObject(obj);
	}

	/**
	 * NValue wrappers are unwrapped into their Java value; other wrappers are returned unchanged.
	 */
	public static Object toObject(NObject obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof NValue) {
			return ((NValue) obj).toObject();
		}
		return obj;
	}

	public static void copyParameters(NObject srcObj, NObject dstObj) {
		NObject.copyProperties(srcObj, dstObj);
	}

	public static void copyProperties(NObject srcObj, NObject dstObj) {
		if (srcObj == null) {
			throw new IllegalArgumentException("srcObj");
		}
		if (dstObj == null) {
			throw new IllegalArgumentException("dstObj");
		}
		// The native function takes the destination first, the reverse of this method's parameter
		// order.
		NResult.check(NObjectCopyProperties(dstObj.getHandle(), srcObj.getHandle()));
	}

	@Deprecated
	public static <E extends NObject> void saveMany(E[] objects, OutputStream out) throws IOException {
		saveMany(objects, out, 0);
	}

	@Deprecated
	public static <E extends NObject> void saveMany(E[] objects, OutputStream out, int flags) throws IOException {
		// The objects are gathered into a native array and the OutputStream is adapted to an
		// NStream; the nested finally blocks dispose the stream, then the array, even when the
		// save fails.
		NObjectArray<NObject> o = new NObjectArray<>(NObject.class, (NObject[]) objects);
		try {
			NStream stream = NStream.fromOutputStream(out);
			try {
				NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NObjectSaveManyToStream(o, o.length(), stream.getHandle(), flags))));
			} finally {
				stream.dispose();
			}
		} finally {
			o.dispose();
		}
	}

	@Deprecated
	public static <E extends NObject> void saveMany(E[] objects, WritableByteChannel ch) throws IOException {
		saveMany(objects, ch, 0);
	}

	@Deprecated
	public static <E extends NObject> void saveMany(E[] objects, WritableByteChannel ch, int flags) throws IOException {
		// Same steps as the OutputStream overload, with the channel adapted through
		// NStream.fromChannel.
		NObjectArray<NObject> o = new NObjectArray<>(NObject.class, (NObject[]) objects);
		try {
			NStream stream = NStream.fromChannel(ch);
			try {
				NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NObjectSaveManyToStream(o, o.length(), stream.getHandle(), flags))));
			} finally {
				stream.dispose();
			}
		} finally {
			o.dispose();
		}
	}

	public static <E extends NObject> void saveMany(E[] objects, NStream stream) throws IOException {
		NObject.saveMany(objects, stream, 0);
	}

	/**
	 * The caller keeps ownership of the stream; only the temporary native array is disposed here.
	 */
	public static <E extends NObject> void saveMany(E[] objects, NStream stream, int flags) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		NObjectArray<NObject> o = new NObjectArray<>(NObject.class, (NObject[]) objects);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NObjectSaveManyToStream(o, o.length(), stream.getHandle(), flags))));
		} finally {
			o.dispose();
		}
	}

	public static <E extends NObject> NBuffer saveMany(E[] objects) {
		return saveMany(objects, 0);
	}

	/**
	 * The returned NBuffer owns the handle the native save produced; the handle is released here
	 * only when wrapping fails.
	 */
	public static <E extends NObject> NBuffer saveMany(E[] objects, int flags) {
		NObjectArray<NObject> o = new NObjectArray<>(NObject.class, (NObject[]) objects);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NObjectSaveManyToMemoryN(o, o.length(), flags, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NBuffer value = fromHandle(hValue, NBuffer.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			o.dispose();
		}
	}

	public static <E extends NObject> int getSizeMany(E[] objects) {
		return getSizeMany(objects, 0);
	}

	/**
	 * The native size is read as a long; values below zero or above Integer.MAX_VALUE throw
	 * ArithmeticException instead of wrapping, e.g. 3000000000 would otherwise become a negative
	 * int.
	 */
	public static <E extends NObject> int getSizeMany(E[] objects, int flags) {
		NObjectArray<NObject> o = new NObjectArray<>(NObject.class, (NObject[]) objects);
		try {
			NativeSizeByReference rValue = new NativeSizeByReference();
			NResult.check(NObjectGetSizeMany(o, o.length(), flags, rValue));
			long value = rValue.getValue().longValue();
			if (value < 0 || value > Integer.MAX_VALUE) {
				throw new ArithmeticException();
			}
			return (int) value;
		} finally {
			o.dispose();
		}
	}

	public static <E extends NObject> int saveMany(E[] objects, ByteBuffer buffer) {
		return saveMany(objects, buffer, 0);
	}

	/**
	 * The buffer's remaining() is passed as the native capacity, and after a successful save the
	 * position moves past the written bytes: position 10, remaining 90 and 40 bytes written leave
	 * position 50 and return 40.
	 */
	public static <E extends NObject> int saveMany(E[] objects, ByteBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NObjectArray<NObject> o = new NObjectArray<>(NObject.class, (NObject[]) objects);
		try {
			NativeSizeByReference rSize = new NativeSizeByReference();
			// The native call writes into the ByteBuffer's memory through JNA, starting at its
			// current position.
			NResult.check(NObjectSaveManyToMemoryDst(o, o.length(), buffer, new NativeSize(buffer.remaining()), flags, rSize));
			int size = rSize.getValue().intValue();
			buffer.position(buffer.position() + size);
			return size;
		} finally {
			o.dispose();
		}
	}

	public static <E extends NObject> int saveMany(E[] objects, NBuffer buffer) {
		return saveMany(objects, buffer, 0);
	}

	/**
	 * Returns the byte count written into the NBuffer; an NBuffer has no position here to advance.
	 */
	public static <E extends NObject> int saveMany(E[] objects, NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NObjectArray<NObject> o = new NObjectArray<>(NObject.class, (NObject[]) objects);
		try {
			NativeSizeByReference rSize = new NativeSizeByReference();
			NResult.check(NObjectSaveManyToMemoryDstN(o, o.length(), buffer.getHandle(), flags, rSize));
			return rSize.getValue().intValue();
		} finally {
			o.dispose();
		}
	}
	/**
	 * Volatile because isDisposed and toString read it without holding a lock.
	 */
	private volatile HNObject handle;
	private int state;
	/**
	 * Read once in the constructor; it decides whether the owner-changed callback is added there
	 * and removed in dispose.
	 */
	private boolean hasOwnerType;
	/**
	 * Strong reference to the owner's wrapper, refreshed by ownerChangedCallback, which keeps that
	 * wrapper reachable while this one is alive.
	 */
	private NObject owner;
	/**
	 * The single weak reference handed to both objectMap and the owner-changed callback; dispose
	 * matches cache entries against it by identity.
	 */
	private WeakReference<NObject> weakThis;

	/**
	 * Rejects a NULL handle. It asks the native type whether it has an owner type and releases the
	 * type pointer in a finally block. For such types it registers ownerChangedCallback with
	 * weakThis as parameter and then reads the initial owner, so owner is valid from the start.
	 */
	protected NObject(HNObject handle, boolean claimHandle) {
		if (HNObject.NULL.equals(handle)) {
			throw new NullPointerException("handle");
		}
		this.handle = handle;
		state = STATE_NATIVE_ALLOCATED | (claimHandle ? 1 : 0);
		weakThis = new WeakReference<>(this);
		PointerByReference rhType = new PointerByReference();
		NResult.check(NObjectGetType(handle, rhType));
		BooleanByReference rHasOwnerType = new BooleanByReference();
		try {
			NResult.check(NTypeHasOwnerType(rhType.getValue(), rHasOwnerType));
		} finally {
			NResult.check(NObjectUnref(rhType.getValue()));
		}
		hasOwnerType = rHasOwnerType.getValue();
		if (hasOwnerType) {
			HNCallback hCallback = NTypes.createCallback(ownerChangedCallback, getWeakThis());
			try {
				NResult.check(NObjectAddOwnerChanged(getHandle(), hCallback));
			} finally {
				// The local callback handle is freed whether or not registration succeeded.
				NTypes.free(hCallback);
			}
			updateOwner();
		}
	}

	/**
	 * getOwner wraps through the cache, so repeated owner changes to the same native object reuse
	 * one wrapper.
	 */
	private final void updateOwner() {
		owner = getOwner();
	}

	boolean isRegistered() {
		return (state & STATE_REGISTERED) == STATE_REGISTERED;
	}

	WeakReference<NObject> getWeakThis() {
		return weakThis;
	}

	/**
	 * Ownership can be claimed only once; a wrapper that already owns its handle throws.
	 */
	protected void claimHandle() {
		if ((state & STATE_OWNS_HANDLE) == STATE_OWNS_HANDLE) {
			throw new IllegalStateException("The NObject already owns its handle");
		}
		state |= STATE_OWNS_HANDLE;
	}

	/**
	 * Order matters: the owner-changed callback is removed while the handle is still valid, then
	 * the cache entry, then the native reference, and only after that are weakThis and owner
	 * cleared.
	 */
	@Override
	protected void dispose(boolean disposing) {
		// getHandle would throw on a disposed wrapper, so the callback is removed only while it is
		// still live.
		if (!isDisposed() && hasOwnerType) {
			HNCallback hCallback = NTypes.createCallback(ownerChangedCallback, getWeakThis());
			try {
				NResult.check(NObjectRemoveOwnerChanged(getHandle(), hCallback));
			} finally {
				NTypes.free(hCallback);
			}
		}
		if ((state & STATE_REGISTERED) == STATE_REGISTERED) {
			synchronized (objectMap) {
				state &= ~STATE_REGISTERED;
				// The entry is removed only when it still holds this wrapper's weak reference, so
				// an entry for the same pointer that now belongs to another wrapper stays.
				if (objectMap.get(handle.getPointer()) == weakThis) {
					objectMap.remove(handle.getPointer());
				}
			}
		}
		if ((state & STATE_NATIVE_ALLOCATED) == STATE_NATIVE_ALLOCATED) {
			state &= ~STATE_NATIVE_ALLOCATED;
			if (!HNObject.NULL.equals(handle)) {
				// A wrapper that never gained ownership leaves the reference to whoever holds it.
				if ((state & STATE_OWNS_HANDLE) == STATE_OWNS_HANDLE) {
					NResult.check(NObjectUnref(handle.getPointer()));
				}
			}
		}
		weakThis = null;
		// Touches the owner so it stays reachable until this object is disposed.
		if (disposing && owner != null) {
			// getHandle would throw on an owner that is already disposed.
			if (!owner.isDisposed()) {
				owner.getHandle();
			}
		}
		owner = null;
	}

	/**
	 * Wraps the type with caching, so repeated calls may return the same NType wrapper.
	 */
	public final NType getNativeType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectGetType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(NObjectClone(getHandle(), rhObject));
		HNObject hObject = rhObject.getValue();
		NObject object = null;
		try {
			object = fromHandle(hObject, NObject.class);
			return object;
		} finally {
			if (object == null) {
				unref(hObject);
			}
		}
	}

	public final void reset() {
		NResult.check(NObjectReset(getHandle()));
	}

	/**
	 * The native value comes back as an owned handle wrapped in a temporary NValue, converted to a
	 * plain Java object, and then disposed, which also releases the handle.
	 */
	public Object getProperty(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NObjectGetPropertyN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NValue v = fromHandle(hValue, NValue.class);
				hValue = null;
				try {
					return NValue.toObject(v);
				} finally {
					if (v != null) {
						v.dispose();
					}
				}
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	@Deprecated
	public final Object getParameter(short partId, int parameterId) {
		if (partId < 0) {
			throw new IllegalArgumentException("partId value is out of range");
		}
		if (parameterId < 0 || parameterId > 0xffff) {
			throw new IllegalArgumentException("parameterId value is out of range");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectGetParameterWithPartExN(getHandle(), partId, parameterId, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(v);
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Same steps as getProperty(String), but the temporary NValue converts to the requested class
	 * through toClass.
	 */
	public <E> E getProperty(String name, Class<E> cls) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NObjectGetPropertyN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NValue v = fromHandle(hValue, NValue.class);
				hValue = null;
				try {
					return v.toClass(cls);
				} finally {
					if (v != null) {
						v.dispose();
					}
				}
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	@Deprecated
	public final <T> T getParameter(short partId, int parameterId, Class<T> cls) {
		if (partId < 0) {
			throw new IllegalArgumentException("partId value is out of range");
		}
		if (parameterId < 0 || parameterId > 0xFFFF) {
			throw new IllegalArgumentException("parameterId value is out of range");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectGetParameterWithPartExN(getHandle(), partId, parameterId, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return v.toClass(cls);
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * The Java value becomes a temporary NValue whose handle is passed to the native setter; the
	 * NValue and the name string are disposed afterwards even when the call fails.
	 */
	public void setProperty(String name, Object value) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NValue v = NValue.fromObject(value);
			try {
				NResult.check(NObjectSetPropertyN(getHandle(), hName.getHandle(), NObject.toHandle(v)));
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			hName.dispose();
		}
	}

	@Deprecated
	public final void setParameter(short partId, int parameterId, Object value) {
		if (partId < 0) {
			throw new IllegalArgumentException("partId value is out of range");
		}
		if (parameterId < 0 || parameterId > 0xffff) {
			throw new IllegalArgumentException("parameterId value is out of range");
		}
		NValue v = NValue.fromObject(value);
		try {
			NResult.check(NObjectSetParameterWithPartExN(getHandle(), partId, parameterId, NObject.toHandle(v)));
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	/**
	 * The value is converted through the given class rather than its runtime type, then disposed
	 * after the native call.
	 */
	public <E> void setProperty(String name, Class<E> cls, E value) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NValue v = NValue.fromClass(cls, value);
			try {
				NResult.check(NObjectSetPropertyN(getHandle(), hName.getHandle(), NObject.toHandle(v)));
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			hName.dispose();
		}
	}

	@Deprecated
	public final <T> void setParameter(short partId, int parameterId, Class<T> cls, T value) {
		if (partId < 0) {
			throw new IllegalArgumentException("partId value is out of range");
		}
		if (parameterId < 0 || parameterId > 0xffff) {
			throw new IllegalArgumentException("parameterId value is out of range");
		}
		NValue v = NValue.fromClass(cls, value);
		try {
			NResult.check(NObjectSetParameterWithPartExN(getHandle(), partId, parameterId, NObject.toHandle(v)));
		} finally {
			if (v != null) {
				v.dispose();
			}
		}
	}

	/**
	 * Both the name and its native string are released in the finally block.
	 */
	public void resetProperty(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NResult.check(NObjectResetPropertyN(getHandle(), hName.getHandle()));
		} finally {
			hName.dispose();
		}
	}

	@Deprecated
	public final Object getParameter(int parameterId) {
		return getParameter((short) 0, parameterId);
	}

	@Deprecated
	public final <E> E getParameter(int parameterId, Class<E> cls) {
		return getParameter((short) 0, parameterId, cls);
	}

	@Deprecated
	public final void setParameter(int parameterId, Object value) {
		setParameter((short) 0, parameterId, value);
	}

	@Deprecated
	public final <E> void setParameter(int parameterId, Class<E> cls, E value) {
		setParameter((short) 0, parameterId, cls, value);
	}

	public final NBuffer save() {
		return save(0);
	}

	/**
	 * The returned NBuffer owns the handle produced by the native save.
	 */
	public final NBuffer save(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectSaveToMemoryN(getHandle(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	@Deprecated
	public final void save(OutputStream out) throws IOException {
		save(out, 0);
	}

	@Deprecated
	public final void save(OutputStream out, int flags) throws IOException {
		NStream stream = NStream.fromOutputStream(out);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NObjectSaveToStream(getHandle(), stream.getHandle(), flags))));
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	public final void save(WritableByteChannel ch) throws IOException {
		save(ch, 0);
	}

	@Deprecated
	public final void save(WritableByteChannel ch, int flags) throws IOException {
		NStream stream = NStream.fromChannel(ch);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NObjectSaveToStream(getHandle(), stream.getHandle(), flags))));
		} finally {
			stream.dispose();
		}
	}

	public final void save(NStream stream) throws IOException {
		save(stream, 0);
	}

	/**
	 * The caller keeps ownership of the stream; a null stream throws before any native call.
	 */
	public final void save(NStream stream, int flags) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NObjectSaveToStream(getHandle(), stream.getHandle(), flags))));
	}

	public final int getSize() {
		return getSize(0);
	}

	/**
	 * Same range check as getSizeMany: sizes beyond an int throw ArithmeticException.
	 */
	public final int getSize(int flags) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NObjectGetSize(getHandle(), flags, rValue));
		long value = rValue.getValue().longValue();
		if (value < 0 || value > Integer.MAX_VALUE) {
			throw new ArithmeticException();
		}
		return (int) value;
	}

	public final int save(ByteBuffer buffer) {
		return save(buffer, 0);
	}

	/**
	 * The position is advanced in the finally block, so it moves by whatever rSize holds even when
	 * the native call throws.
	 */
	public final int save(ByteBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			NResult.check(NObjectSaveToMemoryDst(getHandle(), buffer, new NativeSize(buffer.remaining()), flags, rSize));
			return rSize.getValue().intValue();
		} finally {
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	public final int save(NBuffer buffer) {
		return save(buffer, 0);
	}

	/**
	 * Returns the byte count written; the NBuffer stays owned by the caller.
	 */
	public final int save(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(NObjectSaveToMemoryDstN(getHandle(), buffer.getHandle(), flags, rSize));
		return rSize.getValue().intValue();
	}

	/**
	 * Passes the bag's handle to the native side, which fills it from this object's properties;
	 * the bag stays owned by the caller.
	 */
	public void captureProperties(NPropertyBag properties) {
		if (properties == null) {
			throw new NullPointerException("properties");
		}
		NResult.check(NObjectCaptureProperties(getHandle(), properties.getHandle()));
	}

	/**
	 * Releases run innermost first: the result NValue, then the result handle when wrapping
	 * failed, then the parameter array, then the name string.
	 */
	public Object invoke(String name, Object[] parameters) {
		NStringWrapper n = new NStringWrapper(name);
		try {
			ObjectArray p = new ObjectArray(parameters);
			try {
				HNObjectByReference rhResult = new HNObjectByReference();
				NResult.check(NObjectInvokeN(getHandle(), n.getHandle(), p, p.length(), rhResult));
				HNObject hResult = rhResult.getValue();
				try {
					NValue result = fromHandle(hResult, NValue.class);
					try {
						// Nulled inside the try so the outer finally does not unref a handle the
						// result wrapper now owns.
						hResult = null;
						return NValue.toObject(result);
					} finally {
						if (result != null) {
							result.dispose();
						}
					}
				} finally {
					unref(hResult);
				}
			} finally {
				p.dispose();
			}
		} finally {
			n.dispose();
		}
	}

	/**
	 * A null bag throws before the name is converted, so nothing needs releasing on that path.
	 */
	public Object invoke(String name, NPropertyBag parameters) {
		if (parameters == null) {
			throw new NullPointerException("parameters");
		}
		NStringWrapper n = new NStringWrapper(name);
		try {
			HNObjectByReference rhResult = new HNObjectByReference();
			NResult.check(NObjectInvokeWithPropertyBagN(getHandle(), n.getHandle(), parameters.getHandle(), rhResult));
			HNObject hResult = rhResult.getValue();
			try {
				NValue result = fromHandle(hResult, NValue.class);
				try {
					hResult = null;
					return NValue.toObject(result);
				} finally {
					if (result != null) {
						result.dispose();
					}
				}
			} finally {
				unref(hResult);
			}
		} finally {
			n.dispose();
		}
	}

	/**
	 * Parameters travel as one native string; both strings are disposed after the call.
	 */
	public Object invoke(String name, String parameters) {
		NStringWrapper n = new NStringWrapper(name);
		try {
			NStringWrapper p = new NStringWrapper(parameters);
			try {
				HNObjectByReference rhResult = new HNObjectByReference();
				NResult.check(NObjectInvokeWithStringN(getHandle(), n.getHandle(), p.getHandle(), rhResult));
				HNObject hResult = rhResult.getValue();
				try {
					NValue result = fromHandle(hResult, NValue.class);
					try {
						hResult = null;
						return NValue.toObject(result);
					} finally {
						if (result != null) {
							result.dispose();
						}
					}
				} finally {
					unref(hResult);
				}
			} finally {
				p.dispose();
			}
		} finally {
			n.dispose();
		}
	}

	/**
	 * The listener becomes a temporary NValue bound to this object; it is disposed right after the
	 * native handler is added.
	 */
	public void addListener(String name, EventListener listener) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NValue v = NValue.fromListener(listener, this);
			try {
				NResult.check(NObjectAddHandlerN(getHandle(), hName.getHandle(), NObject.toHandle(v)));
			} finally {
				v.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Builds a fresh NValue for the same listener and passes it to the native removal call.
	 */
	public void removeListener(String name, EventListener listener) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NValue v = NValue.fromListener(listener, this);
			try {
				NResult.check(NObjectRemoveHandlerN(getHandle(), hName.getHandle(), NObject.toHandle(v)));
			} finally {
				v.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	@Override
	public final boolean isDisposed() {
		return super.isDisposed() || handle == null;
	}

	/**
	 * Each instance native call in this class gets its handle here, so check() runs before each
	 * one.
	 */
	public final HNObject getHandle() {
		check();
		return handle;
	}

	/**
	 * Wraps the owner with caching; a NULL owner handle returns null.
	 */
	public NObject getOwner() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectGetOwnerEx(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NObject value = fromHandle(hValue, true, true, NObject.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public int getFlags() {
		IntByReference rValue = new IntByReference();
		NResult.check(NObjectGetFlags(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setFlags(int value) {
		NResult.check(NObjectSetFlags(getHandle(), value));
	}

	/**
	 * Hash and equality both come from the native object, which keeps them consistent with each
	 * other.
	 */
	@Override
	public int hashCode() {
		IntByReference rValue = new IntByReference();
		NResult.check(NObjectGetHashCode(getHandle(), rValue));
		return rValue.getValue();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj != null && obj instanceof NObject) {
			NObject other = (NObject) obj;
			BooleanByReference rResult = new BooleanByReference();
			NResult.check(NObjectEquals(getHandle(), other.getHandle(), rResult));
			return rResult.getValue();
		}

		return false;
	}

	/**
	 * null sorts before this object, returning 1, and a value that is not an NObject throws
	 * IllegalArgumentException.
	 */
	public final int compareTo(Object obj) {
		if (this == obj) {
			return 0;
		}
		if (obj == null) {
			return 1;
		}
		if (!(obj instanceof NObject)) {
			throw new IllegalArgumentException("obj is not an NObject");
		}
		NObject other = (NObject) obj;
		IntByReference rResult = new IntByReference();
		NResult.check(NObjectCompareTo(getHandle(), other.getHandle(), rResult));
		return rResult.getValue();
	}

	@Override
	public final String toString() {
		return toString(null);
	}

	/**
	 * With a NULL handle it falls back to Object.toString; otherwise the native string is
	 * converted and then freed, and the format string is disposed last.
	 */
	public final String toString(String format) {
		if (HNObject.NULL.equals(handle)) {
			return super.toString();
		}
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(NObjectToStringN(getHandle(), f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	/**
	 * The callback parameter carries both this wrapper and the listener, and the local callback
	 * handle is freed once the native registration call returns.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		HNCallback hPropertyChangedCallback = NTypes.createCallback(propertyChangedCallback, this, listener);
		try {
			NResult.check(NObjectAddPropertyChanged(getHandle(), hPropertyChangedCallback));
		} finally {
			NTypes.free(hPropertyChangedCallback);
		}
	}

	/**
	 * Builds a new callback handle from the same wrapper and listener and passes it to the native
	 * removal call.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		HNCallback hPropertyChangedCallback = NTypes.createCallback(propertyChangedCallback, this, listener);
		try {
			NResult.check(NObjectRemovePropertyChanged(getHandle(), hPropertyChangedCallback));
		} finally {
			NTypes.free(hPropertyChangedCallback);
		}
	}
}
