package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;

import java.util.EnumSet;

/**
 * A native type. What it stands for on the Java side comes from its registration in
 * {@link NTypeMap}, found through the type or its base types.
 */
public class NType extends NObject {

	static {
		Native.register(NType.class, NCore.NATIVE_LIBRARY);
		// NValue registers the native types of the plain Java values that toClass maps to.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NTypeTypeOf(rhValue);
			}
		}, NType.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NType(handle, false);
			}
		}, NValue.class);
	}

	private static native int NTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	protected NType(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The Java class registered for the type or its nearest registered base type.
	 *
	 * @param attributes attributes of the member the type belongs to; none of them changes the
	 *        class
	 * @param primitive whether a boxed class (Integer, Boolean, ...) is given as its primitive
	 *        class
	 */
	public static Class<?> toClass(NType type, EnumSet<NAttribute> attributes, boolean primitive) {
		if (type == null) {
			throw new NullPointerException("type");
		}
		NTypeReg reg = NTypeMap.get(type.getHandle().getPointer(), NValue.class);
		if (reg == null) {
			throw new IllegalArgumentException("No Java class is registered for the type " + type);
		}
		Class<?> cls = reg.getCls();
		if (primitive) {
			Class<?> p = NValue.toPrimitive(cls);
			if (p != null) {
				return p;
			}
		}
		return cls;
	}

	private NTypeReg getReg() {
		return NTypeMap.get(getHandle().getPointer(), null);
	}

	public boolean isEnum() {
		return getReg() instanceof NEnumReg;
	}

	public boolean isObject() {
		return getReg() instanceof NObjectReg;
	}

	public boolean isCallback() {
		return getReg() instanceof NCallbackTypeReg;
	}
}
