package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Part of a finger shown in a major case print; NA when the print is not one.
 */
public enum ANFMajorCase implements NEnum {
	NA(0),
	ENTIRE_JOINT_IMAGE(1),
	TIP(2),
	FULL_VIEW_1(3),
	FULL_VIEW_2(4),
	FULL_VIEW_3(5),
	FULL_VIEW_4(6),
	PROXIMAL(7),
	DISTAL(8),
	MEDIAL(9);

	private static final Map<Integer, ANFMajorCase> lookup = NTypes.getEnumMap(ANFMajorCase.class);
	private final int value;

	private ANFMajorCase(int value) {
		this.value = value;
	}

	public static ANFMajorCase get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
