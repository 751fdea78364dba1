package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Standard a record follows: ANSI or ISO. Its value goes to the natives.
 */
public enum BDIFStandard implements NEnum {
	ANSI(0),
	ISO(1);

	private static final Map<Integer, BDIFStandard> lookup = NTypes.getEnumMap(BDIFStandard.class);
	private final int value;

	private BDIFStandard(int value) {
		this.value = value;
	}

	public static BDIFStandard get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
