/*
 * Pairs a patterned injury code with its descriptive text, both optional strings, in a mutable
 * class mapped to a native structure. Loading the class binds the native type query and registers
 * the class with ANPatternedInjuryData; nativeTypeOf calls that query, checks its status and
 * returns the native type wrapped as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANPatternedInjuryData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A class defining an <b>ANPatternedInjury</b>.
 */
public final class ANPatternedInjury {

	// ===========================================================
	// Static initializers
	// ===========================================================

	static {
		Native.register(ANPatternedInjury.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the callback together with both the Java class and its data class, so the type
		// map has the pair as one entry.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANPatternedInjuryTypeOf(rhValue);
			}
		}, ANPatternedInjury.class, ANPatternedInjuryData.class);
	}

	// ==========================================================================
	// Private Native Methods
	// ==========================================================================

	private static native int ANPatternedInjuryTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Checks the status before the handle in rhValue is read.
		NResult.check(ANPatternedInjuryTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// After a successful wrap the local is nulled, so the finally block leaves the handle
			// in value alone; if fromHandle throws, the handle is still unref'd.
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
	 * - Code for patterned injury
	 * <p>
	 * Optional. Field can be set to null.
	 * </p>
	 */
	public String code;

	/**
	 * - Description for patterned injury code.
	 * <p>
	 * Optional. Field can be set to null.
	 * </p>
	 */
	public String descriptiveText;

	// ===========================================================
	// Public constructors
	// ===========================================================

	public ANPatternedInjury() {
		// Neither field is set by default; both start as null.
		this(null, null);
	}

	public ANPatternedInjury(String code, String descriptiveText) {
		super();
		this.code = code;
		this.descriptiveText = descriptiveText;
	}
}
