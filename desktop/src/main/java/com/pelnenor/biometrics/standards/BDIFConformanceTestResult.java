/*
 * Maps each test outcome to its native code, from PASSED at 0 to NOT_TESTED at 2; get(int)
 * resolves a code through the lookup map and getValue returns the stored one.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Outcome of a conformance test.
 */
public enum BDIFConformanceTestResult implements NEnum {
	PASSED(0),
	FAILED(1),
	NOT_TESTED(2);

	private static final Map<Integer, BDIFConformanceTestResult> lookup =
			NTypes.getEnumMap(BDIFConformanceTestResult.class);
	private final int value;

	private BDIFConformanceTestResult(int value) {
		this.value = value;
	}

	public static BDIFConformanceTestResult get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
