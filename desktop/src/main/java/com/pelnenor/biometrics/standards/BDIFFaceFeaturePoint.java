/*
 * Holds one face feature point as a type, a code and x, y, z coordinates, and hands text
 * formatting to the native library. The static block binds the native methods through JNA and
 * registers the class with NTypeMap as a structure paired with BDIFFaceFeaturePointData. The
 * constructors fill the public fields, and toString copies them into that data form for the native
 * formatter. The formatter's string result is converted to a Java String and freed.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFFaceFeaturePointData;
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

public final class BDIFFaceFeaturePoint {

	static {
		Native.register(BDIFFaceFeaturePoint.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFaceFeaturePointTypeOf(rhValue);
			}
		}, BDIFFaceFeaturePoint.class, BDIFFaceFeaturePointData.class);
		Native.register(BDIFFaceFeaturePoint.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int BdifFaceFeaturePointTypeOf(HNObjectByReference rhValue);

	private static native int BdifFaceFeaturePointToStringN(BDIFFaceFeaturePointData value, HNString format, HNStringByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFaceFeaturePointTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public BDIFFaceFeaturePointType type;
	public byte code;
	public int x;
	public int y;
	/**
	 * Only the five-argument constructor sets z; the others leave it at the Java default 0.
	 */
	public int z;


	/**
	 * Chains through the three-argument constructor, giving type POINT_2D, code 0 and coordinates
	 * 0, 0, 0.
	 */
	public BDIFFaceFeaturePoint() {
		this((byte)0, (short)0, (short)0);
	}

	public BDIFFaceFeaturePoint(byte code, short x, short y) {
		this(BDIFFaceFeaturePointType.POINT_2D, code, x, y);
	}

	/**
	 * The short coordinates widen to int. For example, (POINT_2D, 5, 10, 20) gives x 10, y 20 and
	 * z 0.
	 */
	public BDIFFaceFeaturePoint(BDIFFaceFeaturePointType type, byte code, short x, short y) {
		this.type = type;
		this.code = code;
		this.x = x;
		this.y = y;
	}

	public BDIFFaceFeaturePoint(BDIFFaceFeaturePointType type, byte code, int x, int y, int z) {
		this.type = type;
		this.code = code;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * Copies the fields as they are at call time into a fresh data object, so later field changes
	 * do not affect the returned text. Releases resources in the same order as the certification
	 * block formatter.
	 */
	public final String toString(String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			BDIFFaceFeaturePointData value = new BDIFFaceFeaturePointData();
			try {
				value.setObject(this);

				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(BdifFaceFeaturePointToStringN(value, f.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					NTypes.free(hValue);
				}
			} finally {
				value.dispose();
			}
		} finally {
			f.dispose();
		}
	}
}
