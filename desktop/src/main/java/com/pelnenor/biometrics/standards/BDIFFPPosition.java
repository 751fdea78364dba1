/*
 * Maps finger positions to native codes; get(int) resolves a code through the lookup map and
 * getValue returns it.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Finger position.
 */
public enum BDIFFPPosition implements NEnum {
	UNKNOWN(0),
	/**
	 * Single fingers run right hand 1 to 5 and left hand 6 to 10, each from thumb to little
	 * finger; 11 to 15 are plain thumb and four-finger positions.
	 */
	RIGHT_THUMB(1),
	RIGHT_INDEX_FINGER(2),
	RIGHT_MIDDLE_FINGER(3),
	RIGHT_RING_FINGER(4),
	RIGHT_LITTLE_FINGER(5),
	LEFT_THUMB(6),
	LEFT_INDEX_FINGER(7),
	LEFT_MIDDLE_FINGER(8),
	LEFT_RING_FINGER(9),
	LEFT_LITTLE_FINGER(10),
	PLAIN_RIGHT_THUMB(11),
	PLAIN_LEFT_THUMB(12),
	PLAIN_RIGHT_FOUR_FINGERS(13),
	PLAIN_LEFT_FOUR_FINGERS(14),
	PLAIN_THUMBS(15);

	private static final Map<Integer, BDIFFPPosition> lookup = NTypes.getEnumMap(BDIFFPPosition.class);
	private final int value;

	private BDIFFPPosition(int value) {
		this.value = value;
	}

	public static BDIFFPPosition get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
