package com.pelnenor.samples.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Conversions between what the settings pages show and the matcher's values.
 * <p>
 * A matching threshold is shown as a false acceptance rate ("0.01%") and kept as a score: each
 * tenfold drop of the rate adds 12 to the score, so 10% is 12, 1% is 24 and 0.01% is 48. A maximal
 * rotation is shown in degrees and kept in units of 1/256 of a full turn.
 */
public final class BiometricUtils {

	private static final int SCORE_PER_DECADE = 12;
	private static final int ROTATION_UNITS = 256;

	private BiometricUtils() {
	}

	/**
	 * Reads a rate in percent, with or without the trailing "%": "0.01%" and "0.01" both give 48.
	 */
	public static int getMatchingThresholdFromString(String value) {
		String text = value.trim();
		if (text.endsWith("%")) {
			text = text.substring(0, text.length() - 1).trim();
		}
		double rate = Double.parseDouble(text) / 100;
		return (int) Math.round(-SCORE_PER_DECADE * Math.log10(rate));
	}

	/**
	 * The rate of a score in percent, to three significant digits: 48 gives "0.01%".
	 */
	public static String getMatchingThresholdToString(int value) {
		double percent = Math.pow(10, -(double) value / SCORE_PER_DECADE) * 100;
		return new BigDecimal(percent).round(new MathContext(3)).stripTrailingZeros().toPlainString() + "%";
	}

	public static boolean isMatchingThresholdEqual(int value, String text) {
		return value == getMatchingThresholdFromString(text);
	}

	public static int getMaximalRotationFromDegrees(int degrees) {
		return (int) Math.round(degrees * ROTATION_UNITS / 360.0);
	}

	public static int getMaximalRotationToDegrees(int value) {
		return (int) Math.round(value * 360.0 / ROTATION_UNITS);
	}
}
