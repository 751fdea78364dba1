package com.pelnenor.biometrics.standards;

/**
 * Tags of the data blocks in a finger minutiae card record.
 */
public final class FMCRBDTTags {

	/**
	 * One tag per data block, numbered consecutively from 0x90 to 0x95.
	 */
	public static final int FINGER_MINUTIAE_DATA = 0x90;
	public static final int RIDGE_COUNT_DATA = 0x91;
	public static final int CORE_POINT_DATA = 0x92;
	public static final int DELTA_POINT_DATA = 0x93;
	public static final int CELL_QUALITY_DATA = 0x94;
	public static final int IMPRESSION_TYPE = 0x95;

	private FMCRBDTTags() {
	}
}
