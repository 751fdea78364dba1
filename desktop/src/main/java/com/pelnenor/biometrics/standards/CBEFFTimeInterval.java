package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.CBEFFTimeIntervalData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Date;

/**
 * <p>
 * Represents a range time interval. Time interval is represented as start and end
 * time.
 * </p>
 */
public final class CBEFFTimeInterval {

	static {
		Native.register(CBEFFTimeInterval.class, NBiometrics.NATIVE_LIBRARY);

		// Maps the native type to both this class and the CBEFFTimeIntervalData structure, so
		// either one resolves to the same native type.
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffTimeIntervalTypeOf(rhValue);
			}
		}, CBEFFTimeInterval.class, CBEFFTimeIntervalData.class);
	}

	// ===========================================================
	// Private fields
	// ===========================================================

	private long from = 0;
	private long to = 0;

	// ===========================================================
	// Constructors
	// ===========================================================

	public CBEFFTimeInterval(Date from, Date to) {
		// Only the converted long values are kept, not the Date objects. Later changes to the
		// passed Dates do not affect the interval.
		this.from = NTypes.toNativeDate(from, false);
		// Nothing here checks that to is not earlier than from.
		this.to = NTypes.toNativeDate(to, false);
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffTimeIntervalTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * <p>
	 * Gets start time of the time interval.
	 * </p>
	 */
	public Date getFrom() {
		// The returned Date is built from the stored value, so changing it does not change the
		// interval.
		return NTypes.toDate(from, false);
	}

	public void setFrom(Date from) {
		this.from = NTypes.toNativeDate(from, false);
	}

	/**
	 * <p>
	 * Gets end time of the time interval.
	 * </p>
	 */
	public Date getTo() {
		return NTypes.toDate(to, false);
	}

	/**
	 * Like setFrom, this applies no ordering check against from.
	 */
	public void setTo(Date to) {
		this.to = NTypes.toNativeDate(to, false);
	}

	// ===========================================================
	// Private native methods
	// ===========================================================

	private native static int CbeffTimeIntervalTypeOf(HNObjectByReference rhValue);

}
