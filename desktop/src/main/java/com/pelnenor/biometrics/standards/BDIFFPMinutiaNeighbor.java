/*
 * Stores a neighbor reference made of an index and a ridge count and formats it as text through
 * the native library. The static block binds the native methods, registers the class with NTypeMap
 * alongside BDIFFPMinutiaNeighborData, and builds the EMPTY constant. toString loads the fields
 * into that data structure and calls the native formatter with the optional format. It copies the
 * result into a Java String before freeing the native memory.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFFPMinutiaNeighborData;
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

public final class BDIFFPMinutiaNeighbor {

	/**
	 * Declared final without an initializer, so it is assigned exactly once, in the static block
	 * below.
	 */
	public static final BDIFFPMinutiaNeighbor EMPTY;

	static {
		Native.register(BDIFFPMinutiaNeighbor.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPMinutiaNeighborTypeOf(rhValue);
			}
		}, BDIFFPMinutiaNeighbor.class, BDIFFPMinutiaNeighborData.class);
		// EMPTY holds -1 in both fields, unlike the no-argument constructor, which gives index 0
		// and ridge count 0.
		EMPTY = new BDIFFPMinutiaNeighbor(-1, (byte)(-1));
		Native.register(BDIFFPMinutiaNeighbor.class, NBiometrics.NATIVE_LIBRARY);
	}

	private native static int BdifFPMinutiaNeighborTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(BdifFPMinutiaNeighborTypeOf(rhObject));
		HNObject hValue = rhObject.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private native static int BdifFPMinutiaNeighborToStringN(BDIFFPMinutiaNeighborData value, HNString rhValue, HNStringByReference rhResult);

	public int index;
	public byte ridgeCount;

	public BDIFFPMinutiaNeighbor() {
		// The byte cast is required because an int literal is not narrowed to byte when passed as
		// a constructor argument.
		this(0, (byte)0);
	}

	public BDIFFPMinutiaNeighbor(int index, byte ridgeCount) {
		this.index = index;
		this.ridgeCount = ridgeCount;
	}

	/**
	 * Returns a {@code String} that represents this object. (Invokes
	 * {@linkplain #toString(String)} with {@code null} as an argument)
	 *
	 * @return {@code String} that represents this object.
	 */
	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * Returns a {@code String} that represents this object.
	 *
	 * @param format {@code String} that represents the desired format of output.
	 * @return {@code String} that represents this object.
	 */
	public final String toString(String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			BDIFFPMinutiaNeighborData value = new BDIFFPMinutiaNeighborData();
			try {
				value.setObject(this);
				HNStringByReference rhResult = new HNStringByReference();
				NResult.check(BdifFPMinutiaNeighborToStringN(value, f.getHandle(), rhResult));
				HNString hResult = rhResult.getValue();
				try {
					return NTypes.toString(hResult);
				} finally {
					// Runs after the return expression has been evaluated, so the conversion to a
					// Java String finishes before the native string is freed.
					NTypes.free(hResult);
				}
			} finally {
				value.dispose();
			}
		} finally {
			f.dispose();
		}
	}

}
