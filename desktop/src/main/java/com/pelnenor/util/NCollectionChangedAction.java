package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

/**
 * What changed in a collection, as reported by a collection change event.
 */
public enum NCollectionChangedAction implements NEnum {

	/**
	 * Items were added.
	 */
	ADD(0),

	/**
	 * Items were removed.
	 */
	REMOVE(1),

	/**
	 * The collection changed as a whole, for example it was cleared.
	 */
	RESET(2);

	static {
		Native.register(NCollectionChangedAction.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NCollectionChangedActionTypeOf(rhValue);
			}
		}, NCollectionChangedAction.class);
		lookup = NTypes.getEnumMap(NCollectionChangedAction.class);
	}

	private static native int NCollectionChangedActionTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCollectionChangedActionTypeOf(rhValue));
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
	 * The native code of the constant, not its ordinal.
	 */
	private final int value;
	private static final Map<Integer, NCollectionChangedAction> lookup;

	private NCollectionChangedAction(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static NCollectionChangedAction get(int value) {
		return NTypes.getEnum(value, lookup);
	}
}
