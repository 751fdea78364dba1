/*
 * Maps single facial expressions to sequential native codes 0 to 7; unlike
 * BDIFFaceExpressionBitMask, one value names one expression. get(int) resolves a code through the
 * lookup map and getValue returns it.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Facial expression.
 */
public enum BDIFFaceExpression implements NEnum {
	UNSPECIFIED(0),
	NEUTRAL(1),
	SMILE_CLOSED_JAW(2),
	SMILE_OPEN_JAW(3),
	RAISED_EYEBROWS(4),
	EYES_LOOKING_AWAY(5),
	SQUINTING(6),
	FROWNING(7);

	private static final Map<Integer, BDIFFaceExpression> lookup = NTypes.getEnumMap(BDIFFaceExpression.class);
	private final int value;

	private BDIFFaceExpression(int value) {
		this.value = value;
	}

	public static BDIFFaceExpression get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
