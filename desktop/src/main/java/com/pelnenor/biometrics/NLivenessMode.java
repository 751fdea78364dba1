package com.pelnenor.biometrics;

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
 * Unlike NLivenessAction, these values are sequential codes rather than single bits, and only get
 * decodes them. PASSIVE_AND_ACTIVE equals PASSIVE | ACTIVE numerically, but SIMPLE (4) and CUSTOM
 * (5) are not combinations of other modes, so a value must never be treated as a mask.
 */
public enum NLivenessMode implements NEnum {

	/**
	 * <code>NONE</code> - Defines that liveness detection is disabled.
	 */
	NONE(0x0000),
	/**
	 * <code>PASSIVE</code> - Defines that liveness detection involves passive techniques. Passive means that the user should not make any action (e.g. blink) or pose for the camera to detect if
	 * the modality is real or fake. Instead, the software uses some image analysis algorithm to detect anomalies that allow deducing that presented biometric sample is not live, but artificial.
	 * Check documentation of specific modality for more details about supported passive liveness checks.
	 */
	PASSIVE(0x0001),
	/**
	 * <code>ACTIVE</code> - Defines that liveness detection involves active techniques. Active means that certain actions are asked from user (e.g. to blink and/or move head) and the actions are
	 * verified by the software. Therefore, it is deduced that the presented biometric sample is real and not artificial. Check documentation of specific modality that is being used to see details
	 * of supported active liveness detection actions.
	 */
	ACTIVE(0x0002),
	/**
	 * <code>PASSIVE_AND_ACTIVE</code> - Defines that both passive and active techniques should be used for liveness checks. Check documentation of specific modality for more details on supported
	 * techniques.
	 */
	PASSIVE_AND_ACTIVE(0x0003),
	/**
	 * <code>SIMPLE</code> - Defines <b>one</b> specific simple action for active liveness check. Each modality document contains corresponding simple active mode related details.
	 */
	SIMPLE(0x0004),
	/**
	 * <code>CUSTOM</code> - Defines that specific <b>custom</b> passive and active checks (available for a modality) should be performed. When the mode is used, <b>exactly</b> the actions specified
	 * by {@link NLivenessSettings} are considered as allowed and <b>other actions/checks are not performed</b> by biometric engine. For example, if you want to ensue that a user has a real eye
	 * texture, you should set the {@link NLivenessMode#PASSIVE} flag. Setting only {@link NLivenessMode#ACTIVE} or any other flag(s) instead of {@link NLivenessMode#PASSIVE} would <b>not</b>
	 * perform passive iris texture quality check. Another example is when you use PASSIVE_AND_ACTIVE mode and add <i>BLINK</i> and <i>ROTATE_YAW</i> active checks inside {@link NLivenessSettings}.
	 * If you use <b>only</b> CUSTOM as passive-and-active mode, then for active checks only <i>BLINK</i> and <i>ROTATE_YAW</i> checks will be performed.
	 */
	CUSTOM(0x0005);

	private int value;

	/**
	 * Static initializers run in textual order, so this map is built before the static block below
	 * runs.
	 */
	private static final Map<Integer, NLivenessMode> lookup = NTypes.getEnumMap(NLivenessMode.class);

	private native static int NLivenessModeTypeOf(HNObjectByReference rhValue);

	static {
		// Binds the native NLivenessModeTypeOf before the type map is handed a callback that calls
		// it.
		Native.register(NLivenessMode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NLivenessModeTypeOf(rhValue);
			}
		}, NLivenessMode.class);
	}

	private NLivenessMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native call returns a status code, and check turns a failure into an exception
		// before the handle is read.
		NResult.check(NLivenessModeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership moves to the returned NType, so the finally block releases the handle only
			// if fromHandle throws.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NLivenessMode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

}
