/*
 * Holds one conformance test result as six immutable values: the constructor stores its arguments
 * as given, with no checks, and each getter returns one of them unchanged, so a null argument
 * comes back as null.
 */
package com.pelnenor.biometrics.standards;

/**
 * The result of one conformance test on a field of a record. Its native form is
 * jna.BDIFConformanceTestData.
 */
public final class BDIFConformanceTest {

	private final String test;
	private final int fieldIndex;
	private final String fieldName;
	/**
	 * Level and result are typed enums rather than raw codes, so any conversion from native codes
	 * must be done by the caller.
	 */
	private final BDIFConformanceTestLevel conformanceTestLevel;
	private final BDIFConformanceTestResult conformanceTestResult;
	private final String resultMessage;

	public BDIFConformanceTest(String test, int fieldIndex, String fieldName, BDIFConformanceTestLevel conformanceTestLevel,
			BDIFConformanceTestResult conformanceTestResult, String resultMessage) {
		this.test = test;
		this.fieldIndex = fieldIndex;
		this.fieldName = fieldName;
		this.conformanceTestLevel = conformanceTestLevel;
		this.conformanceTestResult = conformanceTestResult;
		this.resultMessage = resultMessage;
	}

	public String getTest() {
		return test;
	}

	public int getFieldIndex() {
		return fieldIndex;
	}

	public String getFieldName() {
		return fieldName;
	}

	public BDIFConformanceTestLevel getConformanceTestLevel() {
		return conformanceTestLevel;
	}

	public BDIFConformanceTestResult getConformanceTestResult() {
		return conformanceTestResult;
	}

	public String getResultMessage() {
		return resultMessage;
	}

}
