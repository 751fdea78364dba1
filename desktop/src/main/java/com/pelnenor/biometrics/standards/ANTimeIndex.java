/*
 * Holds a start and an end time index as raw long values, and converts each one to and from hour,
 * minute, second and millisecond parts through native calls. The static block binds the native
 * methods and registers the class with NTypeMap as a structure backed by ANTimeIndexData. Each
 * setter encodes the four parts natively and stores the result in its field. Each getter decodes
 * its field into the caller's IntByReference holders. Every native result goes through
 * NResult.check before a value is used.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANTimeIndexData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

public final class ANTimeIndex {

	static {
		Native.register(ANTimeIndex.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANTimeIndexTypeOf(rhValue);
			}
		}, ANTimeIndex.class, ANTimeIndexData.class);

		Native.register(ANTimeIndex.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANTimeIndexTypeOf(HNObjectByReference rhValue);

	private static native int ANTimeIndexCreateTime(int hour, int minute, int second, int millisecond, LongByReference rValue);

	private static native int ANTimeIndexDecodeTime(long timeIndex, IntByReference hour, IntByReference minute, IntByReference second, IntByReference millisecond);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANTimeIndexTypeOf(rhValue));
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
	 * Encoded values as the native create call produces them; the constructor stores whatever it
	 * is given.
	 */
	public long timeIndexStart;
	public long timeIndexEnd;

	public ANTimeIndex(long timeIndexStart, long timeIndexEnd) {
		this.timeIndexStart = timeIndexStart;
		this.timeIndexEnd = timeIndexEnd;
	}

	public void setTimeIndexStart(int hour, int minute, int second, int millisecond) {
		LongByReference rValue = new LongByReference();
		// The field changes only after the check passes, so a failing native call leaves the old
		// start value in place.
		NResult.check(ANTimeIndexCreateTime(hour, minute, second, millisecond, rValue));
		this.timeIndexStart = rValue.getValue();
	}

	public void getTimeIndexStart(IntByReference hour, IntByReference minute, IntByReference second, IntByReference millisecond) {
		// The decoded parts go into the caller's holders instead of a return value.
		NResult.check(ANTimeIndexDecodeTime(this.timeIndexStart, hour, minute, second, millisecond));
	}

	public void setTimeIndexEnd(int hour, int minute, int second, int millisecond) {
		LongByReference rValue = new LongByReference();
		NResult.check(ANTimeIndexCreateTime(hour, minute, second, millisecond, rValue));
		this.timeIndexEnd = rValue.getValue();
	}

	public void getTimeIndexEnd(IntByReference hour, IntByReference minute, IntByReference second, IntByReference millisecond) {
		NResult.check(ANTimeIndexDecodeTime(this.timeIndexEnd, hour, minute, second, millisecond));
	}
}
