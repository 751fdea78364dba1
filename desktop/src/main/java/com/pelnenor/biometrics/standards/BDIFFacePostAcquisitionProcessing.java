/*
 * Maps each processing step to one bit of an int: get(int) resolves a single-bit code, getSet
 * hands a combined mask to NTypes.getEnumSet, and getValue returns a constant's bit.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.EnumSet;
import java.util.Map;

/**
 * Processing done on a face image after capture, as bits.
 */
public enum BDIFFacePostAcquisitionProcessing implements NEnum {
	ROTATED(0x01),
	CROPPED(0x02),
	DOWN_SAMPLED(0x04),
	WHITE_BALANCE_ADJUSTED(0x08),
	MULTIPLY_COMPRESSED(0x10),
	INTERPOLATED(0x20),
	CONTRAST_STRETCHED(0x40),
	/**
	 * The eight flags fill bits 0x01 to 0x80, one byte; a mask of 0x06, for example, is CROPPED
	 * plus DOWN_SAMPLED.
	 */
	POSE_CORRECTED(0x80);

	private static final Map<Integer, BDIFFacePostAcquisitionProcessing> lookup =
			NTypes.getEnumMap(BDIFFacePostAcquisitionProcessing.class);
	private final int value;

	private BDIFFacePostAcquisitionProcessing(int value) {
		this.value = value;
	}

	public static BDIFFacePostAcquisitionProcessing get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static EnumSet<BDIFFacePostAcquisitionProcessing> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, BDIFFacePostAcquisitionProcessing.class);
	}

	public int getValue() {
		return value;
	}

}
