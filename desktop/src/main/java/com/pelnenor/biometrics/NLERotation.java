package com.pelnenor.biometrics;

/**
 * Head rotation of an NLEFace, in degrees.
 */
public final class NLERotation {

	public short yaw;
	public short pitch;
	public short roll;
}
