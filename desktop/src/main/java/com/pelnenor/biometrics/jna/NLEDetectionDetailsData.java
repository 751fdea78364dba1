/*
 * Maps face detection details to and from a flat native block in a fixed order: face-available
 * flag, 32-byte face, gender, expression and property ints, confidence bytes, then feature points.
 * Both directions walk a separate cursor forward with share, so each offset is relative to the
 * start of the current section. The feature point helpers also advance that cursor in place.
 * NLEFaceData supplies the face section's layout, and getObject can fill a caller-supplied object
 * instead of a new one.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NGender;
import com.pelnenor.biometrics.NLEDetectionDetails;
import com.pelnenor.biometrics.NLExpression;
import com.pelnenor.biometrics.NLFeaturePoint;
import com.pelnenor.biometrics.NLProperty;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;

@Deprecated
public final class NLEDetectionDetailsData extends NStructure<NLEDetectionDetails> {

	/**
	 * Reads one 8-byte feature point: the code, x and y are shorts at offsets 0, 2 and 4, and
	 * confidence is a byte at 6, with byte 7 skipped. It then moves p itself forward 8 bytes, so
	 * repeated calls on the same pointer read consecutive points.
	 */
	private static void getFeaturePoint(Pointer p, NLFeaturePoint fp) {
		fp.code = p.getShort(0L);
		fp.x = p.getShort(2L);
		fp.y = p.getShort(4L);
		fp.confidence = p.getByte(6L);
		Pointer.nativeValue(p, Pointer.nativeValue(p) + 8L);
	}

	/**
	 * Mirror of getFeaturePoint: writes the same offsets, leaves byte 7 untouched, and advances p
	 * by 8 bytes in place.
	 */
	private static void setFeaturePoint(NLFeaturePoint fp, Pointer p) {
		p.setShort(0L, fp.code);
		p.setShort(2L, fp.x);
		p.setShort(4L, fp.y);
		p.setByte(6L, fp.confidence);
		Pointer.nativeValue(p, Pointer.nativeValue(p) + 8L);
	}

	public NLEDetectionDetailsData() {
		// 74 = 8 (flag plus 4 skipped bytes) + 32 face + 12 for the three ints + 22 confidence
		// bytes. Each of the 8 named points and the POINT_COUNT points takes 8 bytes, and 6 more
		// bytes follow the last point; neither method reads or writes those 6 bytes.
		super(74 + 8 * (8 + NLEDetectionDetails.POINT_COUNT) + 6);
	}

	@Override
	protected NLEDetectionDetails doGetObject() {
		NLEDetectionDetails value = new NLEDetectionDetails(true);
		// The object is built fresh here and then filled by the same public routine that callers
		// use to refill an existing instance.
		return getObject(value);
	}

	public NLEDetectionDetails getObject(NLEDetectionDetails value) {
		// A separate Pointer at the same address serves as the cursor, so the in-place advances
		// made by getFeaturePoint never move this structure's own address.
		Pointer p = new Pointer(Pointer.nativeValue(this));
		value.faceAvailable = p.getInt(0L) != 0;
		p = p.share(8L);
		NLEFaceData.getObject(p, value.getFace());
		// The face section must stay 32 bytes, matching NLEFaceData.SIZE, or every later field is
		// read from the wrong offset.
		p = p.share(32L);
		value.gender = NGender.get(p.getInt(0L));
		value.expression = NLExpression.get(p.getInt(4L));
		// The properties int is decoded as a set by NLProperty.getSet.
		value.properties = NLProperty.getSet(p.getInt(8L));
		p = p.share(12L);
		value.genderConfidence = p.getByte(0L);
		value.expressionConfidence = p.getByte(1L);
		value.glassesConfidence = p.getByte(2L);
		value.darkGlassesConfidence = p.getByte(3L);
		value.blinkConfidence = p.getByte(4L);
		value.mouthOpenConfidence = p.getByte(5L);
		value.reservedConfidence1 = p.getByte(6L);
		value.reservedConfidence2 = p.getByte(7L);
		value.reservedConfidence3 = p.getByte(8L);
		value.reservedConfidence4 = p.getByte(9L);
		value.reservedConfidence5 = p.getByte(10L);
		value.reservedConfidence6 = p.getByte(11L);
		value.emotionNeutralConfidence = p.getByte(12L);
		value.emotionAngerConfidence = p.getByte(13L);
		value.emotionDisgustConfidence = p.getByte(14L);
		value.emotionFearConfidence = p.getByte(15L);
		value.emotionHappinessConfidence = p.getByte(16L);
		value.emotionSadnessConfidence = p.getByte(17L);
		value.emotionSurprisedConfidence = p.getByte(18L);
		value.emotionReservedConfidence1 = p.getByte(19L);
		value.emotionReservedConfidence2 = p.getByte(20L);
		// The 21 confidence bytes occupy offsets 0 to 20; sharing 22 skips one unused byte, so the
		// feature points begin at absolute offset 74.
		p = p.share(22L);
		// Call order fixes the layout: the eight named points fill 74 to 137, and points[i] then
		// starts at 138 + 8i.
		getFeaturePoint(p, value.getRightEyeCenter());
		getFeaturePoint(p, value.getLeftEyeCenter());
		getFeaturePoint(p, value.getNoseTip());
		getFeaturePoint(p, value.getMouthCenter());
		getFeaturePoint(p, value.getReserved1());
		getFeaturePoint(p, value.getReserved2());
		getFeaturePoint(p, value.getReserved3());
		getFeaturePoint(p, value.getReserved4());
		NLFeaturePoint[] points = value.getPoints();
		// The points array must hold at least POINT_COUNT entries.
		for (int i = 0; i < NLEDetectionDetails.POINT_COUNT; i++) {
			getFeaturePoint(p, points[i]);
		}
		return value;
	}

	@Override
	protected void doSetObject(NLEDetectionDetails value) {
		Pointer p = new Pointer(Pointer.nativeValue(this));
		p.setInt(0L, value.faceAvailable ? 1 : 0);
		p = p.share(8L);
		NLEFaceData.setObject(value.getFace(), p);
		p = p.share(32L);
		p.setInt(0L, value.gender.getValue());
		p.setInt(4L, value.expression.getValue());
		// The property set is written back as the int form that NLProperty.getSet reads.
		p.setInt(8L, NTypes.getValue(value.properties));
		p = p.share(12L);
		p.setByte(0L, value.genderConfidence);
		p.setByte(1L, value.expressionConfidence);
		p.setByte(2L, value.glassesConfidence);
		p.setByte(3L, value.darkGlassesConfidence);
		p.setByte(4L, value.blinkConfidence);
		p.setByte(5L, value.mouthOpenConfidence);
		p.setByte(6L, value.reservedConfidence1);
		p.setByte(7L, value.reservedConfidence2);
		p.setByte(8L, value.reservedConfidence3);
		p.setByte(9L, value.reservedConfidence4);
		p.setByte(10L, value.reservedConfidence5);
		p.setByte(11L, value.reservedConfidence6);
		p.setByte(12L, value.emotionNeutralConfidence);
		p.setByte(13L, value.emotionAngerConfidence);
		p.setByte(14L, value.emotionDisgustConfidence);
		p.setByte(15L, value.emotionFearConfidence);
		p.setByte(16L, value.emotionHappinessConfidence);
		p.setByte(17L, value.emotionSadnessConfidence);
		p.setByte(18L, value.emotionSurprisedConfidence);
		p.setByte(19L, value.emotionReservedConfidence1);
		p.setByte(20L, value.emotionReservedConfidence2);
		// The same one-byte skip as in getObject keeps the written points at offset 74.
		p = p.share(22L);
		setFeaturePoint(value.getRightEyeCenter(), p);
		setFeaturePoint(value.getLeftEyeCenter(), p);
		setFeaturePoint(value.getNoseTip(), p);
		setFeaturePoint(value.getMouthCenter(), p);
		setFeaturePoint(value.getReserved1(), p);
		setFeaturePoint(value.getReserved2(), p);
		setFeaturePoint(value.getReserved3(), p);
		setFeaturePoint(value.getReserved4(), p);
		NLFeaturePoint[] points = value.getPoints();
		for (int i = 0; i < NLEDetectionDetails.POINT_COUNT; i++) {
			setFeaturePoint(points[i], p);
		}
	}
}
