package com.pelnenor.biometrics.standards;

/**
 * A minutia of a Type-9 record: position, direction theta in degrees, quality and type. Its
 * native form is jna.ANFPMinutiaData.
 */
public final class ANFPMinutia {

	public int x;
	public int y;
	public short theta;
	public byte quality;
	public BDIFFPMinutiaType type;

	public ANFPMinutia(int x, int y, short theta, byte quality, BDIFFPMinutiaType type) {
		this.x = x;
		this.y = y;
		this.theta = theta;
		this.quality = quality;
		this.type = type;
	}

	/**
	 * The direction in radians.
	 */
	public double getTheta() {
		return Math.toRadians(theta);
	}

}
