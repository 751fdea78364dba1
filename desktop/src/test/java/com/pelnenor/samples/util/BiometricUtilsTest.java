package com.pelnenor.samples.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The matching thresholds that the settings pages show as rates and keep as scores.
 */
public class BiometricUtilsTest {

	/** The pages fall back to "0.01" (no "%") or "0.01%" when no threshold is chosen. */
	@Test
	public void aRateReadsTheSameWithOrWithoutItsPercentSign() {
		assertEquals(48, BiometricUtils.getMatchingThresholdFromString("0.01%"));
		assertEquals(48, BiometricUtils.getMatchingThresholdFromString("0.01"));
		assertTrue(BiometricUtils.isMatchingThresholdEqual(12, "10%"));
		assertEquals("0.01%", BiometricUtils.getMatchingThresholdToString(48));
	}
}
