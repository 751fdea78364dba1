/*
 * Holds a head pose as yaw, pitch and roll in degrees, each with its own uncertainty, as six
 * public int fields of a mutable class mapped to a native structure. The static block binds the
 * native type query and registers the class with ANPoseAnglesData in the type map; nativeTypeOf
 * runs that query and returns the result wrapped as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANPoseAnglesData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A class defining an <b>ANPoseAngles</b>.
 */
public final class ANPoseAngles {

	// ===========================================================
	// Static initializers
	// ===========================================================

	static {
		// JNA direct mapping must link ANPoseAnglesTypeOf before either the registered callback or
		// nativeTypeOf calls it.
		Native.register(ANPoseAngles.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANPoseAnglesTypeOf(rhValue);
			}
		}, ANPoseAngles.class, ANPoseAnglesData.class);
	}

	// ==========================================================================
	// Private Native Methods
	// ==========================================================================

	private static native int ANPoseAnglesTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANPoseAnglesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local after wrapping keeps the finally block from unref'ing the handle
			// that value holds; if fromHandle throws, the finally block releases the handle
			// instead.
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
	 * - Yaw angle in degrees.
	 */
	public int yaw;

	/**
	 * - Pitch angle in degrees.
	 */
	public int pitch;

	/**
	 * - Roll angle in degrees.
	 */
	public int roll;

	/**
	 * - Uncertainty of the yaw angle estimation.
	 */
	public int yawUncertainty;

	/**
	 * - Uncertainty of the pitch angle estimation.
	 */
	public int pitchUncertainty;

	/**
	 * - Uncertainty of the roll angle estimation.
	 */
	public int rollUncertainty;

	// ===========================================================
	// Public constructors
	// ===========================================================

	public ANPoseAngles() {
		// The no-argument form sets all six values to 0, angles and uncertainties alike.
		this(0, 0, 0, 0, 0, 0);
	}

	/**
	 * Arguments are stored as given, in the order yaw, pitch and roll, then the three
	 * uncertainties in the same axis order; no range is enforced.
	 */
	public ANPoseAngles(int yaw, int pitch, int roll, int yawUncertainty, int pitchUncertainty, int rollUncertainty) {
		super();
		this.yaw = yaw;
		this.pitch = pitch;
		this.roll = roll;
		this.yawUncertainty = yawUncertainty;
		this.pitchUncertainty = pitchUncertainty;
		this.rollUncertainty = rollUncertainty;
	}
}
