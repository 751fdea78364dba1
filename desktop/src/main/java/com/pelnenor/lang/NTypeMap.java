/*
 * Keeps a two-way registry between native type handles and Java classes, each entry an NTypeReg or
 * a subtype built by the public add overloads. The private add stores an entry under typeMapLock
 * in typeMap, keyed by handle pointer, and in reverseTypeMap, keyed by class, then warms up the
 * related classes. A lookup by handle falls back through native base types, and a lookup by class
 * falls back through superclasses; both first call NObject.ensureRegistered and warm up the class
 * they are given. warmUp reflectively runs a class's static nativeTypeOf methods at most once. The
 * remaining helpers find the reflective entry points that enum, numeric wrapper and structure
 * classes must expose.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NStructure;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

public final class NTypeMap {

	/**
	 * Classes warmUp has already examined, guarded by its own monitor; a class is added once and
	 * never removed, so its methods are not invoked again.
	 */
	private static final HashSet<Class<?>> warmedUpClasses = new HashSet<Class<?>>();
	/**
	 * Guards check-then-put and lookup sequences over both tables, which per-call Hashtable
	 * synchronization alone does not make atomic.
	 */
	private static final Object typeMapLock = new Object();
	/**
	 * One entry per native handle; the private add throws IllegalStateException on a second
	 * registration of the same handle.
	 */
	private static final Hashtable<Pointer, NTypeReg> typeMap = new Hashtable<Pointer, NTypeReg>();
	/**
	 * Only the first registration for a class is kept here; a later one with the same class still
	 * gets its own typeMap entry.
	 */
	private static final Hashtable<Class<?>, NTypeReg> reverseTypeMap = new Hashtable<Class<?>, NTypeReg>();
	static {
		// Binds this class's native methods to the library named by NCore.NATIVE_LIBRARY during
		// class initialization, before any of them can be called.
		Native.register(NTypeMap.class, NCore.NATIVE_LIBRARY);
	}

	private static native int NObjectUnref(Pointer hObject);

	private static native int NTypeGetBaseType(Pointer hType, PointerByReference rhBaseType);

	/**
	 * True for ordinary classes, enums included, and false for arrays, interfaces, annotations and
	 * primitives.
	 */
	private static boolean isN(Class<?> cls) {
		return (!cls.isArray() && !cls.isInterface() && !cls.isPrimitive());
	}

	/**
	 * Example: int.class and String.class are simple, while a generic class such as ArrayList
	 * fails the type-parameter test, as does any NObject, NEnum or EventListener subtype.
	 */
	static boolean isSimple(Class<?> cls) {
		return (cls.isPrimitive() || isN(cls))
				&& !NObject.class.isAssignableFrom(cls)
				&& !NEnum.class.isAssignableFrom(cls)
				&& !EventListener.class.isAssignableFrom(cls)
				&& cls.getTypeParameters().length == 0;
	}

	/**
	 * True only when the type reports itself as none of enum, object or callback.
	 */
	static boolean isSimple(NType value) {
		return !value.isEnum() && !value.isObject() && !value.isCallback();
	}

	/**
	 * Runs in two locked phases: the first finds a usable nativeTypeOf and marks classes lacking
	 * one as done; the second, holding NObject.objectMap and then warmedUpClasses, invokes the
	 * methods.
	 */
	private static void warmUp(Class<?> cls) {
		Method method = null;

		synchronized (warmedUpClasses) {
			if (!warmedUpClasses.contains(cls)) {
				if (isN(cls)) {
					try {
						// getDeclaredMethod sees only methods declared on cls itself, not
						// inherited ones.
						method = cls.getDeclaredMethod("nativeTypeOf");
						if (!Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers())
								|| method.getReturnType() != NType.class || method.getParameterTypes().length != 0) {
							method = null;
						}
					} catch (NoSuchMethodException e) {
					} catch (SecurityException e) {
					}
				}

				if (method == null) {
					warmedUpClasses.add(cls);
				}
			}
		}

		if (method != null) {
			synchronized (NObject.objectMap) {
				synchronized (warmedUpClasses) {
					// add returns false if another thread finished this class between the two
					// locked sections, so the methods run at most once per class.
					if (warmedUpClasses.add(cls)) {
						try {
							// The returned NType is discarded; the call is made only for its side
							// effects.
							method.invoke(null);

							// Also runs each public static no-argument method returning NType
							// whose name ends with "NativeTypeOf"; the class is already marked, so
							// a failure here is not retried.
							for (Method m : cls.getDeclaredMethods()) {
								if (Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers())
										&& m.getReturnType() == NType.class && m.getParameterTypes().length == 0
										&& m.getName().endsWith("NativeTypeOf")) {
									m.invoke(null);
								}
							}
						} catch (SecurityException e) {
						} catch (IllegalAccessException e) {
						} catch (IllegalArgumentException e) {
						} catch (InvocationTargetException e) {
						}
					}
				}
			}
		}
	}

	/**
	 * Callers hold typeMapLock. For an unknown handle, asks the native side for its base type and
	 * looks that up through get, which re-enters the same lock, so the walk climbs until a
	 * registered ancestor or a type with no base, giving null.
	 */
	private static NTypeReg getInternal(Pointer hType) {
		NTypeReg value = null;
		value = typeMap.get(hType);
		if (value == null) {
			PointerByReference rhBaseType = new PointerByReference();
			NResult.check(NTypeGetBaseType(hType, rhBaseType));
			Pointer hBaseType = rhBaseType.getValue();
			if (hBaseType == Pointer.NULL) {
				return null;
			}

			try {
				return get(hBaseType, null);
			} finally {
				// Releases the base-type reference obtained above, even when the nested lookup
				// throws.
				NResult.check(NObjectUnref(hBaseType));
			}
		}

		return value;
	}

	/**
	 * Registrations whose handle equals HNObject.NULL are dropped silently, before anything is
	 * stored or warmed up.
	 */
	private static void add(
			NTypeReg typeReg, Class<?>... relatedClasses) {
		if (HNObject.NULL.equals(typeReg.getTypeHandle())) {
			return;
		}
		NObject.ensureRegistered();

		synchronized (typeMapLock) {
			if (typeMap.containsKey(typeReg.getTypeHandle().getPointer())) {
				throw new IllegalStateException("Type map already has the specified hNativeType as a key");
			}
			typeMap.put(typeReg.getTypeHandle().getPointer(), typeReg);
			if (!reverseTypeMap.containsKey(typeReg.getCls())) {
				reverseTypeMap.put(typeReg.getCls(), typeReg);
			}
		}

		// relatedClasses is null only when a caller passes null explicitly; warming up happens
		// after typeMapLock is released.
		if (relatedClasses != null) {
			for (Class<?> cc : relatedClasses) {
				warmUp(cc);
			}
		}
	}

	/**
	 * Releases one native reference per registered handle key, then empties typeMap.
	 */
	static void clear() {
		synchronized (typeMapLock) {
			for (Map.Entry<Pointer, NTypeReg> v : typeMap.entrySet()) {
				NResult.check(NObjectUnref(v.getKey()));
			}
			typeMap.clear();
		}
	}

	/**
	 * Warms up expectedClass before the lookup so registrations made by its nativeTypeOf methods
	 * are visible; returns null when neither hType nor any native base type is registered.
	 */
	static NTypeReg get(Pointer hType, Class<?> expectedClass) {
		NTypeReg internal;
		NObject.ensureRegistered();
		if (expectedClass != null) {
			warmUp(expectedClass);
		}

		synchronized (typeMapLock) {
			internal = getInternal(hType);
		}

		return internal;
	}

	/**
	 * Example: for C extends B where only B is registered, C misses and B's entry is returned. An
	 * enum stops after itself, and an interface checks only itself since its superclass is null.
	 */
	static NTypeReg get(Class<?> cls) {
		NObject.ensureRegistered();
		warmUp(cls);

		synchronized (typeMapLock) {
			NTypeReg value = null;
			do {
				value = reverseTypeMap.get(cls);
				if (value != null) {
					return value;
				}

				cls = cls.isEnum() ? null : cls.getSuperclass();
			} while (cls != null);

			return value;
		}
	}

	/**
	 * Requires a public static get(int) returning exactly cls; a missing or mismatched method
	 * throws IllegalArgumentException.
	 */
	public static <E extends Enum<E> & NEnum> Method getEnumGetMethod(Class<E> cls) {
		try {
			Method method = cls.getMethod("get", int.class);
			if (!Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers())
					|| method.getReturnType() != cls) {
				throw new IllegalArgumentException("cls does not have public static get method returning cls");
			}
			return method;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	/**
	 * getSet is optional: a missing method yields null, but one with the wrong shape or a return
	 * type other than EnumSet throws.
	 */
	public static <E extends Enum<E> & NEnum> Method getEnumGetSetMethod(Class<E> cls) {
		try {
			Method method = cls.getMethod("getSet", int.class);
			if (!Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers())
					|| method.getReturnType() != EnumSet.class) {
				throw new IllegalArgumentException("cls does not have public static getSet method returning EnumSet");
			}
			return method;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Looks up the public constructor taking a primitive byte; without one,
	 * IllegalArgumentException is thrown.
	 */
	public static <E extends NByteType> Constructor<E> getByteTypeConstructor(Class<E> cls) {
		try {
			Constructor<E> constructor = cls.getConstructor(byte.class);
			if (!Modifier.isPublic(constructor.getModifiers())) {
				throw new IllegalArgumentException("cls does not have public constructor with byte");
			}
			return constructor;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	/**
	 * Same lookup as getByteTypeConstructor with a short parameter.
	 */
	public static <E extends NShortType> Constructor<E> getShortTypeConstructor(Class<E> cls) {
		try {
			Constructor<E> constructor = cls.getConstructor(short.class);
			if (!Modifier.isPublic(constructor.getModifiers())) {
				throw new IllegalArgumentException("cls does not have public constructor with short");
			}
			return constructor;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	public static <E extends NIntType> Constructor<E> getIntTypeConstructor(Class<E> cls) {
		try {
			Constructor<E> constructor = cls.getConstructor(int.class);
			if (!Modifier.isPublic(constructor.getModifiers())) {
				throw new IllegalArgumentException("cls does not have public constructor with int");
			}
			return constructor;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	public static <E extends NLongType> Constructor<E> getLongTypeConstructor(Class<E> cls) {
		try {
			Constructor<E> constructor = cls.getConstructor(long.class);
			if (!Modifier.isPublic(constructor.getModifiers())) {
				throw new IllegalArgumentException("cls does not have public constructor with long");
			}
			return constructor;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	/**
	 * dispose(Pointer) is optional: missing yields null, while a non-static, non-public or
	 * non-void one throws.
	 */
	public static <S extends NStructure<?>> Method getStructureDisposeMethod(Class<S> cls) {
		try {
			Method method = cls.getMethod("dispose", Pointer.class);
			if (!Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers())
					|| !method.getReturnType().equals(void.class)) {
				throw new IllegalArgumentException("cls does not have public static void dispose method");
			}
			return method;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * typeOf goes into the registration object, whose getTypeHandle supplies the typeMap key.
	 */
	public static void add(NCore.NativeTypeOf typeOf, Class<?> cls, Class<?>... relatedClasses) {
		add(new NTypeReg(typeOf, cls), relatedClasses);
	}

	public static <E extends Enum<E> & NEnum> void addEnum(NCore.NativeTypeOf typeOf, Class<E> cls, Class<?>... relatedClasses) {
		add(new NEnumReg(typeOf, cls), relatedClasses);
	}

	public static <E extends NByteType> void addByteType(NCore.NativeTypeOf typeOf, Class<E> cls, Class<?>... relatedClasses) {
		add(new NByteTypeReg(typeOf, cls), relatedClasses);
	}

	public static <E extends NShortType> void addShortType(NCore.NativeTypeOf typeOf, Class<E> cls, Class<?>... relatedClasses) {
		add(new NShortTypeReg(typeOf, cls), relatedClasses);
	}

	public static <E extends NIntType> void addIntType(NCore.NativeTypeOf typeOf, Class<E> cls, Class<?>... relatedClasses) {
		add(new NIntTypeReg(typeOf, cls), relatedClasses);
	}

	public static <E extends NLongType> void addLongType(NCore.NativeTypeOf typeOf, Class<E> cls, Class<?>... relatedClasses) {
		add(new NLongTypeReg(typeOf, cls), relatedClasses);
	}

	/**
	 * dataClass is the NStructure subtype paired with cls in the stored NStructureReg.
	 */
	public static <E> void addStructure(NCore.NativeTypeOf typeOf, Class<E> cls, Class<? extends NStructure<E>> dataClass, Class<?>... relatedClasses) {
		add(new NStructureReg(typeOf, cls, dataClass), relatedClasses);
	}

	public static void add(NCore.NativeTypeOf typeOf, Class<?> cls, NObject.FromHandle fromHandle, Class<?>... relatedClasses) {
		add(new NObjectReg(typeOf, cls, fromHandle), relatedClasses);
	}

	public static void add(NCore.NativeTypeOf typeOf, Class<?> cls, NCallback callback, Class<?>... relatedClasses) {
		add(new NCallbackTypeReg(typeOf, cls, callback), relatedClasses);
	}
}
