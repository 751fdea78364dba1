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

import java.util.EnumSet;
import java.util.Map;

/**
 * Each value is a single bit, so properties combine into one mask; the gap between 0x00000800 and
 * 0x01000000 is unused.
 */
public enum NLProperty implements NEnum {

	/**
	 * Indicates whether image source were explicitly specified.
	 */
	SPECIFIED(0x00000001),
	/**
	 * The image has glasses.
	 */
	GLASSES(0x00000002),
	/**
	 * The image has fair mustache.
	 */
	MOUSTACHE(0x00000004),
	/**
	 * The image has fair beard.
	 */
	BEARD(0x00000008),
	/**
	 * The image has visible teeth (e.g. open mouth).
	 */
	TEETH_VISIBLE(0x00000010),
	/**
	 * The image has closed eyes.
	 */
	BLINK(0x00000020),
	/**
	 * The image has open mouth.
	 */
	MOUTH_OPEN(0x00000040),
	/**
	 * The image has left eye hidden by patch.
	 */
	LEFT_EYE_PATCH(0x00000080),
	/**
	 * The image has right eye hidden by patch.
	 */
	RIGHT_EYE_PATCH(0x00000100),
	/**
	 * The image has both eyes hidden by patch.
	 */
	BOTH_EYE_PATCH(0x00000200),
	/**
	 * The image has dark glasses.
	 */
	DARK_GLASSES(0x00000400),
	/**
	 * The image has distortions due to severe illumination, substantive digital modifications,
	 * excessive gesturing or makeup, abnormal facial variations, or occlusions concealing a
	 * substantial portion of the face.
	 */
	DISTORTING_CONDITION(0x00000800),
	/**
	 * The image has hat.
	 */
	HAT(0x01000000),
	/**
	 * The image has scarf.
	 */
	SCARF(0x02000000),
	/**
	 * The image does not have ear.
	 */
	NO_EAR(0x04000000);

	private int v;

	private static native int NLPropertiesTypeOf(HNObjectByReference rhValue);

	static {
		// Registration comes first because the type callback below calls the native method.
		Native.register(NLProperty.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLPropertiesTypeOf(rhValue);
			}
			}, NLProperty.class);
	}

	private NLProperty(int v) {
		this.v = v;
	}
	@Override
	public int getValue() {
		return v;
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhItemType = new HNObjectByReference();
		int result = NLPropertiesTypeOf(rhItemType);

		// Checked before the handle is read, so a failed call never yields a wrapped handle.
		NResult.check(result);
		HNObject hItemType = rhItemType.getValue();
		try {
			NType itemType = NObject.fromHandle(hItemType, true, true, NType.class);
			hItemType = null;
			return itemType;
		} finally {
			// Cleared once the NType holds the handle, so the finally block passes it to unref
			// only if fromHandle threw.
			NObject.unref(hItemType);
		}
	}

	final private static Map<Integer, NLProperty> LOOKUP = NTypes.getEnumMap(NLProperty.class);

	public static NLProperty get(int value) {
		return NTypes.getEnum(value, LOOKUP);
	}

	/**
	 * A mask such as 0x0000000A holds both GLASSES (0x2) and BEARD (0x8).
	 */
	public static EnumSet<NLProperty> getSet(int value) {
		return NTypes.getEnumSet(value, LOOKUP, NLProperty.class);
	}
}
