package com.pelnenor.biometrics.standards;

/**
 * A minutia of a finger view: position, type, raw angle and quality. The raw angle's unit
 * depends on the standard; the Ansi/Iso accessors convert it to and from radians. Its native
 * form is jna.FMRMinutiaData.
 */
public final class FMRMinutia {

	public short x;
	public short y;
	public BDIFFPMinutiaType type;
	public byte angle;
	public byte quality;

	public FMRMinutia(short x, short y, BDIFFPMinutiaType type, byte angle, byte quality) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.angle = angle;
		this.quality = quality;
	}

	public double getAnsiAngle() {
		return BDIFTypes.angleToRadians(angle, BDIFStandard.ANSI);
	}

	public void setAnsiAngle(double value) {
		angle = (byte) BDIFTypes.angleFromRadians(value, BDIFStandard.ANSI);
	}

	public double getIsoAngle() {
		return BDIFTypes.angleToRadians(angle, BDIFStandard.ISO);
	}

	public void setIsoAngle(double value) {
		angle = (byte) BDIFTypes.angleFromRadians(value, BDIFStandard.ISO);
	}

}
