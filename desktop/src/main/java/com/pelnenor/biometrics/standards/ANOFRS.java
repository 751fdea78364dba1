package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANOFRSData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A class defining an <b>ANOFRS</b>.
 */
public final class ANOFRS {

	// ===========================================================
	// Static initializers
	// ===========================================================

	static {
		// Binds ANOfrsTypeOf to the library. It must run before the type map can call the callback
		// below.
		Native.register(ANOFRS.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs ANOFRS with ANOFRSData in the type map. The native symbol is the Java method name,
		// so its casing must not change.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANOfrsTypeOf(rhValue);
			}
		}, ANOFRS.class, ANOFRSData.class);
	}

	// ==========================================================================
	// Private Native Methods
	// ==========================================================================

	private static native int ANOfrsTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Throws on a failed native result, so the handle is read only on success.
		NResult.check(ANOfrsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local hands the handle to value and keeps finally from releasing it. On
			// an exception the finally block still releases it.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	// ===========================================================
	// Public fields
	// ===========================================================

	/**
	 * - Standardized text label identifying the manufacturer and model for the OFRS used to encode the minutiae data.
	 * <p>
	 * Used in conjunction with the MinutiaeMethod field in each minutiae record.
	 * </p>
	 * <p>
	 * Optional. Field can be set to null.
	 * </p>
	 */
	public String name;

	/**
	 * - The method used for minutiae detection. Used in conjunction with the OFRateSub.
	 * <p>
	 * {@code UNSPECIFIED} - Unspecified for OFRS.
	 * </p>
	 */
	public ANFPMinutiaeMethod method;

	/**
	 * - Equipment vendor and model that was used to design the OFR or OFR verifier.
	 * <p>
	 * May be set to NULL if unknown.
	 * </p>
	 * <p>
	 * Optional. Field can be set to null.
	 * </p>
	 */
	public String equipment;

	// ===========================================================
	// Public constructors
	// ===========================================================

	public ANOFRS() {
		// name and equipment start null, while method starts as UNSPECIFIED rather than null.
		this(null, ANFPMinutiaeMethod.UNSPECIFIED, null);
	}

	public ANOFRS(String name, ANFPMinutiaeMethod method, String equipment) {
		super();
		this.name = name;
		this.method = method;
		this.equipment = equipment;
	}
}
