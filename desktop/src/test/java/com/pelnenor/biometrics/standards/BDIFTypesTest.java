package com.pelnenor.biometrics.standards;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Minutia angles in each standard's unit: ISO 256 units a turn, ANSI 2 degrees a unit.
 */
public class BDIFTypesTest {

	@Test
	public void anglesConvertInEachStandardsUnit() {
		assertEquals(180f, BDIFTypes.angleToDegrees((byte) 90, BDIFStandard.ANSI), 0);
		assertEquals(180f, BDIFTypes.angleToDegrees((byte) 128, BDIFStandard.ISO), 0);
		assertEquals(128, BDIFTypes.angleFromRadians(Math.PI, BDIFStandard.ISO));
		assertEquals(0, BDIFTypes.angleFromDegrees(359.5f, BDIFStandard.ANSI));
	}
}
