package com.pelnenor.biometrics.standards;

/**
 * A core of a finger view: position and raw angle. The Ansi/Iso accessors convert the raw angle
 * to and from radians. Its native form is jna.FMRCoreData.
 */
public final class FMRCore {

	public short x;
	public short y;
	public int angle;

	public FMRCore(short x, short y, int angle) {
		this.x = x;
		this.y = y;
		this.angle = angle;
	}

	public double getAnsiAngle() {
		return BDIFTypes.angleToRadians(angle, BDIFStandard.ANSI);
	}

	public void setAnsiAngle(double value) {
		angle = BDIFTypes.angleFromRadians(value, BDIFStandard.ANSI);
	}

	public double getIsoAngle() {
		return BDIFTypes.angleToRadians(angle, BDIFStandard.ISO);
	}

	public void setIsoAngle(double value) {
		angle = BDIFTypes.angleFromRadians(value, BDIFStandard.ISO);
	}

}
