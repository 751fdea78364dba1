/*
 * Binds the native attribute type to a Java enum with no constants. The static block links the
 * native function and registers the enum with the type map. Int values are looked up in LOOKUP,
 * which holds no entries.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.Map;

/**
 * Flags of a native property, method or event. The code names no flag yet, so there are no
 * constants and every set is empty.
 */
public enum NAttribute implements NEnum {
	;

	static {
		// Native.register links NAttributeTypeOf to the core library; until it runs, calling that
		// method fails with UnsatisfiedLinkError.
		Native.register(NAttribute.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NAttributeTypeOf(rhValue);
			}
		}, NAttribute.class);
	}

	private static native int NAttributeTypeOf(HNObjectByReference rhValue);

	private static final Map<Integer, NAttribute> LOOKUP = NTypes.getEnumMap(NAttribute.class);

	private final int value;

	private NAttribute(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NAttributeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue leaves the reference with the returned NType, so the finally
			// releases it only when fromHandle throws.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NAttribute get(int value) {
		return NTypes.getEnum(value, LOOKUP);
	}

	public static EnumSet<NAttribute> getSet(int value) {
		return NTypes.getEnumSet(value, LOOKUP, NAttribute.class);
	}
}
