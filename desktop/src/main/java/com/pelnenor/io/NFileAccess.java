/*
 * Names the access a file stream opens with, as native codes 1 to 3, and registers the enum's
 * native type with the core library. get maps a native code back to a constant through a map
 * filled at the end of the static block.
 */
package com.pelnenor.io;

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
 * The access a file stream is opened with.
 */
public enum NFileAccess implements NEnum {

	/**
	 * Read only.
	 */
	READ(1),

	/**
	 * Write only.
	 */
	WRITE(2),

	/**
	 * Read and write.
	 */
	READ_WRITE(3);

	static {
		Native.register(NFileAccess.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFileAccessTypeOf(rhValue);
			}
		}, NFileAccess.class);
		// Assigned last in the static block, after every constant exists; a call to get before
		// this line would find lookup still null.
		lookup = NTypes.getEnumMap(NFileAccess.class);
	}

	private static native int NFileAccessTypeOf(HNObjectByReference rhValue);

	/**
	 * Same handle pattern as the other types: the native reference is released in the finally only
	 * if wrapping fails.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFileAccessTypeOf(rhValue));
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
	private static final Map<Integer, NFileAccess> lookup;

	private NFileAccess(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Looks up the native code, not the ordinal: get(3) gives READ_WRITE, whose ordinal is 2.
	 */
	public static NFileAccess get(int value) {
		return NTypes.getEnum(value, lookup);
	}
}
