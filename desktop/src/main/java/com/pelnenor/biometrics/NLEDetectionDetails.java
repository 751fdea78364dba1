/*
 * Holds one face detection result: an availability flag, gender, expression and property values
 * with byte confidences, a face, and named and indexed feature points. Feature points start
 * zeroed. Unless false is passed to the constructor, it calls clear, which resets a native
 * detection-details structure and then hands this instance to that structure's getObject. Getters
 * return the held objects themselves.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NLEDetectionDetailsData;
import com.pelnenor.lang.NResult;
import com.sun.jna.Native;

import java.io.Serializable;
import java.util.EnumSet;

@Deprecated
public final class NLEDetectionDetails implements Serializable {

	private static final long serialVersionUID = -8345323482163365120L;

	private static native int NleDetectionDetailsClear(NLEDetectionDetailsData data);

	static {
		// Binds the static native method above to NBiometrics.NATIVE_LIBRARY when the class loads,
		// before any clear call can reach it.
		Native.register(NLEDetectionDetails.class, NBiometrics.NATIVE_LIBRARY);
	}

	public static int POINT_COUNT = 68;

	private NLEFace face = new NLEFace();

	public boolean faceAvailable;

	public NGender gender;
	public NLExpression expression;
	public EnumSet<NLProperty> properties;

	public byte genderConfidence;
	public byte expressionConfidence;
	public byte glassesConfidence;
	public byte darkGlassesConfidence;
	public byte blinkConfidence;
	public byte mouthOpenConfidence;

	public byte reservedConfidence1;
	public byte reservedConfidence2;
	public byte reservedConfidence3;
	public byte reservedConfidence4;
	public byte reservedConfidence5;
	public byte reservedConfidence6;
	public byte emotionNeutralConfidence;
	public byte emotionAngerConfidence;
	
	public byte emotionDisgustConfidence;
	public byte emotionFearConfidence;
	public byte emotionHappinessConfidence;
	public byte emotionSadnessConfidence;
	public byte emotionSurprisedConfidence;
	public byte emotionReservedConfidence1;
	public byte emotionReservedConfidence2;

	/**
	 * Named points start at all-zero values, so before any clear their getters return points
	 * rather than null.
	 */
	private NLFeaturePoint rightEyeCenter = new NLFeaturePoint((short)0, (short)0, (short)0,(byte)0);
	private NLFeaturePoint leftEyeCenter = new NLFeaturePoint((short)0, (short)0, (short)0,(byte)0);
	private NLFeaturePoint noseTip = new NLFeaturePoint((short)0, (short)0, (short)0,(byte)0);
	private NLFeaturePoint mouthCenter = new NLFeaturePoint((short)0, (short)0, (short)0,(byte)0);

	private NLFeaturePoint reserved1 = new NLFeaturePoint((short)0, (short)0, (short)0,(byte)0);
	private NLFeaturePoint reserved2 = new NLFeaturePoint((short)0, (short)0, (short)0,(byte)0);
	private NLFeaturePoint reserved3 = new NLFeaturePoint((short)0, (short)0, (short)0,(byte)0);
	private NLFeaturePoint reserved4 = new NLFeaturePoint((short)0, (short)0, (short)0,(byte)0);

	/**
	 * Sized from POINT_COUNT when the instance is created, which gives 68 slots unless POINT_COUNT
	 * is changed first.
	 */
	private NLFeaturePoint[] points = new NLFeaturePoint[POINT_COUNT]; // An array of all detected feature points

	public NLEDetectionDetails() {
		this(true);
	}

	public NLEDetectionDetails(boolean clear) {
		// Fills every slot before clear runs, so with clear false the array still holds zeroed
		// points, not nulls.
		for (int i = 0; i < POINT_COUNT; i++) points[i] = new NLFeaturePoint((short)0, (short)0, (short)0,(byte)0);
		if (clear) clear();
	}

	public void clear() {
		NLEDetectionDetailsData d = new NLEDetectionDetailsData();
		try {
			// The native return code is checked before getObject, so a failing code skips that
			// step, while finally still disposes d.
			NResult.check(NleDetectionDetailsClear(d));
			d.getObject(this);
		} finally {
			d.dispose();
		}
	}

	public boolean isFaceAvailable() {
		return faceAvailable;
	}

	public NLEFace getFace() {
		return face;
	}

	public NLFeaturePoint getRightEyeCenter() {
		return rightEyeCenter;
	}

	public NLFeaturePoint getLeftEyeCenter() {
		return leftEyeCenter;
	}

	public NLFeaturePoint getNoseTip() {
		return noseTip;
	}

	public NLFeaturePoint getMouthCenter() {
		return mouthCenter;
	}

	public NLFeaturePoint getReserved1() {
		return reserved1;
	}

	public NLFeaturePoint getReserved2() {
		return reserved2;
	}

	public NLFeaturePoint getReserved3() {
		return reserved3;
	}

	public NLFeaturePoint getReserved4() {
		return reserved4;
	}

	/**
	 * Returns the internal array, so a caller's changes to it alter this instance.
	 */
	public NLFeaturePoint[] getPoints() {
		return points;
	}
}
