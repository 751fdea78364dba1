package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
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
 * UNDEFINED carries code 0; get maps by code, not by ordinal, although the two match for now.
 */
public enum IIRIrisBoundary implements NEnum {
	/**
	 * Value not defined. This field is not used.
	 */
	UNDEFINED(0), /**
	 * The iris boundary points have been subjected to specialized processing
	 * that mitigates the effect of known eyelid and iris feature occlusions,
	 * polynomial fitting, and eyelash detection.
	 */
	PROCESSED(1);

	private static final Map<Integer, IIRIrisBoundary> lookup = NTypes.getEnumMap(IIRIrisBoundary.class);

	private static native int IirIrisBoundaryTypeOf(HNObjectByReference nType);

	public static NType nativeTypeOf() {
		HNObjectByReference nTypeRef = new HNObjectByReference();
		NResult.check(IirIrisBoundaryTypeOf(nTypeRef));
		HNObject hNType = nTypeRef.getValue();

		// Ownership of the handle moves to the wrapper; the finally block releases it only if
		// wrapping fails.
		try {
			NType value = NObject.fromHandle(hNType, true, true, NType.class);
			hNType = null;
			return value;
		} finally {
			NObject.unref(hNType);
		}
	}

	public static IIRIrisBoundary get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private IIRIrisBoundary(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	static {
		// Registering the natives first makes IirIrisBoundaryTypeOf callable by the callback added
		// to NTypeMap just below.
		Native.register(IIRIrisBoundary.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference phType) {
				return IIRIrisBoundary.IirIrisBoundaryTypeOf(phType);
			}
		}, IIRIrisBoundary.class);
	}
}
