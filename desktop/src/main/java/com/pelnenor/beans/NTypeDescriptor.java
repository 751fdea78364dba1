/*
 * Exposes native reflection over the library's object model: it lists the method, property and
 * event descriptors, and the default property name, of either a live object or a type. Each public
 * query makes one native call that fills out-parameters, checks the status code, then wraps or
 * converts the returned handles. The local handle variable is cleared as soon as a wrapper owns
 * the handle, so the `finally` release only runs when wrapping failed. The static initializer must
 * bind the natives and register the type mapping before any query runs.
 */
package com.pelnenor.beans;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class NTypeDescriptor {

	static {
		// Binds every `native` method declared in this class to the core library, so it has to run
		// before any of them is called.
		Native.register(NTypeDescriptor.class, NCore.NATIVE_LIBRARY);
		// Hands `NTypeMap` a callback that resolves this class's native type through
		// `NTypeDescriptorTypeOf`, listed with this class and `NMemberDescriptor`.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NTypeDescriptorTypeOf(rhValue);
			}

		}, NTypeDescriptor.class, NMemberDescriptor.class);
	}

	private static native int NTypeDescriptorTypeOf(HNObjectByReference rhValue);
	/**
	 * Array queries return a pointer to a block of object handles plus a count; each `ForType`
	 * variant takes a type handle instead of an object handle.
	 */
	private static native int NTypeDescriptorGetMethods(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NTypeDescriptorGetMethodsForType(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NTypeDescriptorGetProperties(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NTypeDescriptorGetPropertiesForType(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NTypeDescriptorGetDefaultPropertyName(HNObject handle, HNStringByReference rhValue);
	private static native int NTypeDescriptorGetDefaultPropertyNameForType(HNObject handle, HNStringByReference rhValue);
	private static native int NTypeDescriptorGetEvents(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NTypeDescriptorGetEventsForType(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	/**
	 * Wraps the returned type handle as an `NType`. Clearing `hValue` afterwards makes the
	 * `finally` unref a no-op on success, and leaves it live only if `fromHandle` threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeDescriptorTypeOf(rhValue));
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
	 * Ownership passes in two stages. If the `NObjectArray` constructor throws, the outer
	 * `finally` releases all `valueCount` raw handles. Once construction succeeds, the pointer is
	 * nulled and the count zeroed, so that release does nothing. The inner `finally` then disposes
	 * the array container after `getObjectArray` has produced the Java array.
	 */
	public static NMethodDescriptor[] getMethods(NObject obj) {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NTypeDescriptorGetMethods(NObject.toHandle(obj), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<NMethodDescriptor> values = new NObjectArray<>(NMethodDescriptor.class, arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

	/**
	 * Same handle-ownership sequence as the object overload, but queries the descriptors declared
	 * by the type itself.
	 */
	public static NMethodDescriptor[] getMethods(NType type) {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NTypeDescriptorGetMethodsForType(NObject.toHandle(type), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<NMethodDescriptor> values = new NObjectArray<>(NMethodDescriptor.class, arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

	/**
	 * Follows the same two-stage ownership handoff as `getMethods`, producing property
	 * descriptors.
	 */
	public static NPropertyDescriptor[] getProperties(NObject obj) {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NTypeDescriptorGetProperties(NObject.toHandle(obj), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<NPropertyDescriptor> values = new NObjectArray<>(NPropertyDescriptor.class, arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

	public static NPropertyDescriptor[] getProperties(NType type) {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NTypeDescriptorGetPropertiesForType(NObject.toHandle(type), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<NPropertyDescriptor> values = new NObjectArray<>(NPropertyDescriptor.class, arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

	/**
	 * The native string is copied into a Java `String` and then always freed, even if the
	 * conversion throws.
	 */
	public static String getDefaultPropertyName(NObject obj) {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NTypeDescriptorGetDefaultPropertyName(NObject.toHandle(obj), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Type-level counterpart of the object overload, with the same copy-then-free handling of the
	 * native string.
	 */
	public static String getDefaultPropertyName(NType type) {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NTypeDescriptorGetDefaultPropertyNameForType(NObject.toHandle(type), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Follows the same two-stage ownership handoff as `getMethods`, producing event descriptors.
	 */
	public static NEventDescriptor[] getEvents(NObject obj) {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NTypeDescriptorGetEvents(NObject.toHandle(obj), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<NEventDescriptor> values = new NObjectArray<>(NEventDescriptor.class, arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

	/**
	 * Type-level event query with the same handle release rules as the object overload.
	 */
	public static NEventDescriptor[] getEvents(NType type) {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NTypeDescriptorGetEventsForType(NObject.toHandle(type), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<NEventDescriptor> values = new NObjectArray<>(NEventDescriptor.class, arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

}
