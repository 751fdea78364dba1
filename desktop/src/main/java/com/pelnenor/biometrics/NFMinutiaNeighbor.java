/*
 * Mutable pair of an int index and a byte ridge count, with EMPTY as a shared placeholder. Loading
 * the class binds its native methods and registers it with NTypeMap alongside
 * NFMinutiaNeighborData. toString copies both fields into that structure, has the library format
 * them, and frees every native resource it created.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NFMinutiaNeighborData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

public final class NFMinutiaNeighbor {

	static {
		Native.register(NFMinutiaNeighbor.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFMinutiaNeighborTypeOf(rhValue);
			}
		}, NFMinutiaNeighbor.class, NFMinutiaNeighborData.class);
	}

	private static native int NFMinutiaNeighborTypeOf(HNObjectByReference rhValue);

	private static native int NFMinutiaNeighborToStringN(NFMinutiaNeighborData hValue, HNString format, HNStringByReference rhValue);

	/**
	 * The wrapped handle belongs to the returned NType; it is unreferenced here only when
	 * fromHandle throws, because hValue is nulled after a successful wrap.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFMinutiaNeighborTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public int index;
	public byte ridgeCount;

	/**
	 * Index -1 and ridge count -1 differ from the 0, 0 that the no-argument constructor gives, so
	 * the placeholder stays distinct from a default neighbor.
	 */
	public static final NFMinutiaNeighbor EMPTY = new NFMinutiaNeighbor(-1, (byte)-1);

	static {
		Native.register(NFMinutiaNeighbor.class, NBiometrics.NATIVE_LIBRARY);
	}

	public NFMinutiaNeighbor() {
		this(0, (byte)0);
	}

	public NFMinutiaNeighbor(int index, byte ridgeCount) {
		this.index = index;
		this.ridgeCount = ridgeCount;
	}

	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * toString() passes a null format to NStringWrapper; the returned native string, the structure
	 * and the wrapper are released in that order even when NResult.check throws.
	 */
	public final String toString(String format) {
		NStringWrapper f = new NStringWrapper(format);
		String result;
		try {
			NFMinutiaNeighborData value = new NFMinutiaNeighborData();
			try {
				value.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(NFMinutiaNeighborToStringN(value, f.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					result = NTypes.toString(hValue);
				} finally {
					NTypes.free(hValue);
				}
			} finally {
				value.dispose();
			}
		} finally {
			f.dispose();
		}
		return result;
	}
}
