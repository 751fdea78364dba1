package com.pelnenor.biometrics.standards;

/**
 * A delta of a finger view: position and three raw angles. The setters take radians and store
 * the raw angle of the standard. Its native form is jna.FMRDeltaData.
 */
public final class FMRDelta {

	public short x;
	public short y;
	public int angle1;
	public int angle2;
	public int angle3;

	public FMRDelta(short x, short y, int angle1, int angle2, int angle3) {
		this.x = x;
		this.y = y;
		this.angle1 = angle1;
		this.angle2 = angle2;
		this.angle3 = angle3;
	}

	public void setAnsiAngle1(double value) {
		angle1 = BDIFTypes.angleFromRadians(value, BDIFStandard.ANSI);
	}

	public void setAnsiAngle2(double value) {
		angle2 = BDIFTypes.angleFromRadians(value, BDIFStandard.ANSI);
	}

	public void setAnsiAngle3(double value) {
		angle3 = BDIFTypes.angleFromRadians(value, BDIFStandard.ANSI);
	}

	public void setIsoAngle1(double value) {
		angle1 = BDIFTypes.angleFromRadians(value, BDIFStandard.ISO);
	}

	public void setIsoAngle2(double value) {
		angle2 = BDIFTypes.angleFromRadians(value, BDIFStandard.ISO);
	}

	public void setIsoAngle3(double value) {
		angle3 = BDIFTypes.angleFromRadians(value, BDIFStandard.ISO);
	}

}
