package com.pelnenor.lang;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.lang.reflect.InvocationTargetException;
import java.util.EventListener;

/**
 * A native box for one value of a registered type: a plain Java value (Boolean, Byte, Short,
 * Integer, Long, Float, Double, String), an enum, an N(Byte|Short|Int|Long)Type, a structure, an
 * object or a listener.
 * <p>
 * In native calls the value is laid out as: Boolean a 4-byte int (0 or 1); Byte, Short, Integer,
 * Long, Float, Double their own width; enums a 4-byte int; NXxxType values their width; String an
 * HNString; objects an HNObject; listeners an HNCallback; structures the bytes of their
 * NStructure.
 */
public class NValue extends NObject {

	static {
		Native.register(NValue.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NValueTypeOf(rhValue);
			}
		}, NValue.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NValue(handle, false);
			}
		});
		NTypeMap.add(rhValue -> NBooleanTypeOf(rhValue), Boolean.class);
		NTypeMap.add(rhValue -> NByteTypeOf(rhValue), Byte.class);
		NTypeMap.add(rhValue -> NInt16TypeOf(rhValue), Short.class);
		NTypeMap.add(rhValue -> NInt32TypeOf(rhValue), Integer.class);
		NTypeMap.add(rhValue -> NInt64TypeOf(rhValue), Long.class);
		NTypeMap.add(rhValue -> NSingleTypeOf(rhValue), Float.class);
		NTypeMap.add(rhValue -> NDoubleTypeOf(rhValue), Double.class);
		NTypeMap.add(rhValue -> NStringTypeOf(rhValue), String.class);
	}

	private static native int NValueTypeOf(HNObjectByReference rhValue);

	private static native int NBooleanTypeOf(HNObjectByReference rhValue);

	private static native int NByteTypeOf(HNObjectByReference rhValue);

	private static native int NInt16TypeOf(HNObjectByReference rhValue);

	private static native int NInt32TypeOf(HNObjectByReference rhValue);

	private static native int NInt64TypeOf(HNObjectByReference rhValue);

	private static native int NSingleTypeOf(HNObjectByReference rhValue);

	private static native int NDoubleTypeOf(HNObjectByReference rhValue);

	private static native int NStringTypeOf(HNObjectByReference rhValue);

	/**
	 * Creates a value of type hType from dataSize bytes at pData, laid out as the class comment
	 * says. Handles in the data stay the caller's: the value takes its own references or copies.
	 */
	private static native int NValueCreate(HNObject hType, Pointer pData, NativeSize dataSize, HNObjectByReference rhValue);

	/**
	 * Writes a new reference to the type of the value held.
	 */
	private static native int NValueGetValueType(HNObject hValue, HNObjectByReference rhType);

	/**
	 * Writes the value, converted to hType, to dataSize bytes at pData in the same layout as
	 * NValueCreate. Strings and objects written are new handles that the caller frees.
	 */
	private static native int NValueGetValue(HNObject hValue, HNObject hType, Pointer pData, NativeSize dataSize);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	protected NValue(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The primitive class of a boxed class, or null.
	 */
	static Class<?> toPrimitive(Class<?> cls) {
		return cls == Boolean.class ? boolean.class : cls == Byte.class ? byte.class : cls == Short.class ? short.class
				: cls == Integer.class ? int.class : cls == Long.class ? long.class : cls == Float.class ? float.class
				: cls == Double.class ? double.class : null;
	}

	private static Class<?> toBoxed(Class<?> cls) {
		return cls == boolean.class ? Boolean.class : cls == byte.class ? Byte.class : cls == short.class ? Short.class
				: cls == int.class ? Integer.class : cls == long.class ? Long.class : cls == float.class ? Float.class
				: cls == double.class ? Double.class : cls;
	}

	private static NTypeReg getReg(Class<?> cls) {
		NTypeReg reg = NTypeMap.get(cls);
		if (reg == null) {
			throw new IllegalArgumentException("No native type is registered for " + cls.getName());
		}
		return reg;
	}

	@SuppressWarnings("unchecked")
	private static NStructure<Object> newData(NStructureReg reg) {
		try {
			return (NStructure<Object>) reg.getDataClass().getConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	private static long sizeOf(NTypeReg reg) {
		Class<?> cls = reg.getCls();
		if (reg instanceof NStructureReg) {
			NStructure<Object> data = newData((NStructureReg) reg);
			try {
				return data.size();
			} finally {
				data.dispose();
			}
		} else if (cls == Byte.class || reg instanceof NByteTypeReg) {
			return 1;
		} else if (cls == Short.class || reg instanceof NShortTypeReg) {
			return 2;
		} else if (cls == Long.class || cls == Double.class || reg instanceof NLongTypeReg) {
			return 8;
		} else if (cls == Boolean.class || cls == Integer.class || cls == Float.class || reg instanceof NEnumReg || reg instanceof NIntTypeReg) {
			return 4;
		}
		return Native.POINTER_SIZE;
	}

	private static NValue create(NTypeReg reg, Memory data) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreate(reg.getTypeHandle(), data, new NativeSize(data.size()), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Claimed after construction, so a constructor that throws leaves the release to the
			// finally block alone.
			NValue value = new NValue(hValue, false);
			value.claimHandle();
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Boxes a value of a registered class; null gives null.
	 */
	public static NValue fromObject(Object value) {
		return value == null ? null : fromReg(getReg(value.getClass()), value);
	}

	/**
	 * Boxes value as the registered class cls (or its nearest registered superclass); null gives
	 * null.
	 */
	public static <E> NValue fromClass(Class<E> cls, E value) {
		return value == null ? null : fromReg(getReg(toBoxed(cls)), value);
	}

	@SuppressWarnings("unchecked")
	private static NValue fromReg(NTypeReg reg, Object value) {
		Memory data = new Memory(sizeOf(reg));
		if (reg instanceof NStructureReg) {
			NStructure<Object> s = newData((NStructureReg) reg);
			try {
				s.setObject(value);
				data.write(0, s.getByteArray(0, (int) s.size()), 0, (int) s.size());
				return create(reg, data);
			} finally {
				s.disposeContent();
				s.dispose();
			}
		} else if (value instanceof String) {
			NStringWrapper s = new NStringWrapper((String) value);
			try {
				data.setPointer(0, s.getHandle().getPointer());
				return create(reg, data);
			} finally {
				s.dispose();
			}
		}
		if (value instanceof NObject) {
			data.setPointer(0, ((NObject) value).getHandle().getPointer());
		} else if (value instanceof NEnum) {
			data.setInt(0, ((NEnum) value).getValue());
		} else if (value instanceof NByteType) {
			data.setByte(0, ((NByteType) value).getValue());
		} else if (value instanceof NShortType) {
			data.setShort(0, ((NShortType) value).getValue());
		} else if (value instanceof NIntType) {
			data.setInt(0, ((NIntType) value).getValue());
		} else if (value instanceof NLongType) {
			data.setLong(0, ((NLongType) value).getValue());
		} else if (value instanceof Boolean) {
			data.setInt(0, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Byte) {
			data.setByte(0, (Byte) value);
		} else if (value instanceof Short) {
			data.setShort(0, (Short) value);
		} else if (value instanceof Integer) {
			data.setInt(0, (Integer) value);
		} else if (value instanceof Long) {
			data.setLong(0, (Long) value);
		} else if (value instanceof Float) {
			data.setFloat(0, (Float) value);
		} else if (value instanceof Double) {
			data.setDouble(0, (Double) value);
		} else {
			throw new IllegalArgumentException("Values of " + value.getClass().getName() + " can not be boxed");
		}
		return create(reg, data);
	}

	/**
	 * Boxes a listener of target (which may be null) as a callback that native events reach it
	 * through. Values made again for the same target and listener are equal.
	 */
	public static NValue fromListener(EventListener listener, NObject target) {
		if (listener == null) {
			throw new NullPointerException("listener");
		}
		NCallbackTypeReg reg = findCallbackReg(listener.getClass());
		if (reg == null) {
			throw new IllegalArgumentException("No callback is registered for " + listener.getClass().getName());
		}
		HNCallback hCallback = NTypes.createCallback(reg.getCallback(), target, listener);
		try {
			Memory data = new Memory(Native.POINTER_SIZE);
			data.setPointer(0, hCallback.getPointer());
			return create(reg, data);
		} finally {
			NTypes.free(hCallback);
		}
	}

	private static NCallbackTypeReg findCallbackReg(Class<?> cls) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Class<?> i : c.getInterfaces()) {
				NTypeReg reg = NTypeMap.get(i);
				if (reg instanceof NCallbackTypeReg) {
					return (NCallbackTypeReg) reg;
				}
				reg = findCallbackReg(i);
				if (reg != null) {
					return (NCallbackTypeReg) reg;
				}
			}
		}
		return null;
	}

	public static Object toObject(NValue value) {
		return value == null ? null : value.toObject();
	}

	/**
	 * The value as an object of the class registered for its type.
	 */
	public Object toObject() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NValueGetValueType(getHandle(), rhType));
		HNObject hType = rhType.getValue();
		try {
			NTypeReg reg = NTypeMap.get(hType.getPointer(), null);
			if (reg == null) {
				throw new IllegalStateException("No Java class is registered for the type of the value");
			}
			return toReg(reg, reg.getCls());
		} finally {
			unref(hType);
		}
	}

	/**
	 * The value converted to cls (or its nearest registered superclass); Object gives
	 * {@link #toObject()}.
	 */
	@SuppressWarnings("unchecked")
	public <E> E toClass(Class<E> cls) {
		Class<?> boxed = toBoxed(cls);
		if (boxed == Object.class) {
			return (E) toObject();
		}
		return (E) toReg(getReg(boxed), boxed);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private Object toReg(NTypeReg reg, Class<?> cls) {
		if (reg instanceof NCallbackTypeReg) {
			throw new UnsupportedOperationException("A listener can not be unboxed");
		}
		Memory data = new Memory(sizeOf(reg));
		data.clear();
		NResult.check(NValueGetValue(getHandle(), reg.getTypeHandle(), data, new NativeSize(data.size())));
		try {
			if (reg instanceof NStructureReg) {
				NStructure<Object> s = newData((NStructureReg) reg);
				try {
					s.write(0, data.getByteArray(0, (int) s.size()), 0, (int) s.size());
					return s.getObject();
				} finally {
					s.disposeContent();
					s.dispose();
				}
			} else if (reg instanceof NObjectReg) {
				Pointer p = data.getPointer(0);
				return p == null ? null : fromHandle(new HNObject(p), (Class<NObject>) cls);
			} else if (reg instanceof NEnumReg) {
				return NTypeMap.getEnumGetMethod((Class) cls).invoke(null, data.getInt(0));
			} else if (reg instanceof NByteTypeReg) {
				return NTypeMap.getByteTypeConstructor((Class) cls).newInstance(data.getByte(0));
			} else if (reg instanceof NShortTypeReg) {
				return NTypeMap.getShortTypeConstructor((Class) cls).newInstance(data.getShort(0));
			} else if (reg instanceof NIntTypeReg) {
				return NTypeMap.getIntTypeConstructor((Class) cls).newInstance(data.getInt(0));
			} else if (reg instanceof NLongTypeReg) {
				return NTypeMap.getLongTypeConstructor((Class) cls).newInstance(data.getLong(0));
			} else if (cls == String.class) {
				HNString hValue = new HNString(data.getPointer(0));
				try {
					return NTypes.toString(hValue);
				} finally {
					NTypes.free(hValue);
				}
			} else if (cls == Boolean.class) {
				return data.getInt(0) != 0;
			} else if (cls == Byte.class) {
				return data.getByte(0);
			} else if (cls == Short.class) {
				return data.getShort(0);
			} else if (cls == Integer.class) {
				return data.getInt(0);
			} else if (cls == Long.class) {
				return data.getLong(0);
			} else if (cls == Float.class) {
				return data.getFloat(0);
			} else if (cls == Double.class) {
				return data.getDouble(0);
			}
		} catch (IllegalAccessException | InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
		}
		throw new IllegalArgumentException("Values can not be converted to " + cls.getName());
	}
}
