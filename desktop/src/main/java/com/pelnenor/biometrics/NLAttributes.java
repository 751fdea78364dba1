/*
 * Exposes a native face-attributes object to Java through JNA. Each accessor passes getHandle() to
 * a native function that the static initializer binds, checks the status code, and then converts
 * the out-value into a Java value, enum or EnumSet. Rectangles and feature points travel through
 * temporary data structs that are disposed in finally blocks. The template, thumbnail and type
 * getters wrap a returned handle and hand its reference to the new wrapper. The static initializer
 * must run before any native call, and it also registers the type with NTypeMap so that handles of
 * this type can be wrapped.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NLFeaturePointData;
import com.pelnenor.geometry.jna.NRectData;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.awt.Rectangle;
import java.util.EnumSet;

/**
 * Java view of a native attributes object. Every accessor passes this object's handle to a native
 * function and hands the returned status code to NResult.check before any out-value is read, so no
 * data is kept on the Java side.
 */
public final class NLAttributes extends NBiometricAttributes {

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		// Binds every static native method declared in this class to the biometrics library. It
		// runs once on class load, before any native call below can be made.
		Native.register(NLAttributes.class, NBiometrics.NATIVE_LIBRARY);
		// Registers how to query the native type and how to wrap an existing handle. The factory
		// passes false, so wrappers it makes do not claim the handle they are given.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				// Forwards the out-reference to the native type query and returns the raw status
				// code, leaving the check to whoever calls typeOf.
				return NLAttributesTypeOf(rhValue);
			}
		}, NLAttributes.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NLAttributes(handle, false);
			}
		}, NFace.class);
	}

	// ===========================================================
	// Private static native methods
	// ===========================================================

	private static native int NLAttributesTypeOf(HNObjectByReference rhValue);

	/**
	 * Allocates a new native attributes object and writes its handle into rhValue; only create()
	 * calls it.
	 */
	private static native int NLAttributesCreate(HNObjectByReference rhValue);

	// ===========================================================
	// Static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		// The status is checked before getValue is read, so a failing native call throws and no
		// handle is ever touched or wrapped.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLAttributesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing the local after a successful wrap means the finally block unrefs only when
			// fromHandle threw. Otherwise the wrapper, created with claim set, owns the reference.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * If the native call fails, check throws before getValue runs, so the constructor never
	 * receives a handle and nothing needs releasing.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The returned handle carries a reference owned by the caller; the public constructor
		// claims it.
		NResult.check(NLAttributesCreate(rhValue));
		return rhValue.getValue();
	}

	// ===========================================================
	// Private static native methods
	// ===========================================================

	private static native int NLAttributesGetTemplate(HNObject handle, HNObjectByReference rhValue);
	private static native int NLAttributesSetTemplate(HNObject handle, HNObject hTemplate);
	/**
	 * Fills a caller-allocated NRectData in place. The matching getter creates that buffer and
	 * disposes of it around the call.
	 */
	private static native int NLAttributesGetBoundingRect(HNObject handle, NRectData value);
	private static native int NLAttributesSetBoundingRect(HNObject handle, NRectData value);
	private static native int NLAttributesSetYaw(HNObject handle, float value);
	private static native int NLAttributesGetYaw(HNObject handle, FloatByReference rValue);
	private static native int NLAttributesSetPitch(HNObject handle, float value);
	private static native int NLAttributesGetPitch(HNObject handle, FloatByReference rValue);
	private static native int NLAttributesSetRoll(HNObject handle, float value);
	private static native int NLAttributesGetRoll(HNObject handle, FloatByReference rValue);
	private static native int NLAttributesGetExpression(HNObject handle, IntByReference rValue);
	private static native int NLAttributesSetExpression(HNObject handle, int value);
	private static native int NLAttributesGetProperties(HNObject handle, IntByReference rValue);
	private static native int NLAttributesSetProperties(HNObject handle, int value);
	private static native int NLAttributesGetSharpness(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetBackgroundUniformity(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetGrayscaleDensity(HNObject handle, ByteByReference rValue);
	/**
	 * Getters and setters for points use the same NLFeaturePointData struct: getters fill it, and
	 * setters pass one already filled from a Java point.
	 */
	private static native int NLAttributesGetRightEyeCenter(HNObject handle, NLFeaturePointData value);
	private static native int NLAttributesSetRightEyeCenter(HNObject handle, NLFeaturePointData value);
	private static native int NLAttributesGetLeftEyeCenter(HNObject handle, NLFeaturePointData value);
	private static native int NLAttributesSetLeftEyeCenter(HNObject handle, NLFeaturePointData value);
	private static native int NLAttributesGetNoseTip(HNObject handle, NLFeaturePointData value);
	private static native int NLAttributesGetMouthCenter(HNObject handle, NLFeaturePointData value);
	private static native int NLAttributesGetGender(HNObject handle, IntByReference rValue);
	private static native int NLAttributesGetGenderConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetExpressionConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetGlassesConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetDarkGlassesConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetBlinkConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetMouthOpenConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetEmotionNeutralConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetEmotionAngerConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetEmotionDisgustConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetEmotionFearConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetEmotionHappinessConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetEmotionSadnessConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetEmotionSurpriseConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetBaseFrameIndex(HNObject handle, IntByReference rValue);
	private static native int NLAttributesGetFeaturePointCount(HNObject handle, IntByReference rValue);
	private static native int NLAttributesGetFeaturePoint(HNObject handle, int index, NLFeaturePointData value);
	/**
	 * Returns a native array pointer through rarValues and its length through rValueCount. Only
	 * the collection's getAllOutNative uses it.
	 */
	private static native int NLAttributesGetFeaturePoints(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);
	private static native int NLAttributesGetFeaturePointCapacity(HNObject handle, IntByReference rValue);
	private static native int NLAttributesSetFeaturePointCapacity(HNObject handle, int value);
	private static native int NLAttributesSetFeaturePoint(HNObject handle, int index, NLFeaturePointData value);
	/**
	 * Appends one point and writes the index it landed at into rIndex.
	 */
	private static native int NLAttributesAddFeaturePoint(HNObject handle, NLFeaturePointData value, IntByReference rIndex);
	/**
	 * Inserts at index. This differs from SetFeaturePoint, which writes over the point already at
	 * that index.
	 */
	private static native int NLAttributesInsertFeaturePoint(HNObject handle, int index, NLFeaturePointData value);
	private static native int NLAttributesRemoveFeaturePointAt(HNObject handle, int index);
	private static native int NLAttributesClearFeaturePoints(HNObject handle);
	private static native int NLAttributesGetThumbnail(HNObject handle, HNObjectByReference rhValue);
	private static native int NLAttributesSetThumbnail(HNObject handle, HNObject hThumbnail);
	private static native int NLAttributesGetTokenImageRect(HNObject handle, NRectData value);
	private static native int NLAttributesGetDetectionConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetQuality(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetAge(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetBeardConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetMustacheConfidence(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetIcaoWarnings(HNObject handle, IntByReference rValue);
	private static native int NLAttributesGetLivenessAction(HNObject handle, IntByReference rValue);
	private static native int NLAttributesGetLivenessScore(HNObject handle, ByteByReference rValue);
	private static native int NLAttributesGetLivenessTargetYaw(HNObject handle, FloatByReference rValue);

	// ===========================================================
	// Constructors
	// ===========================================================

	private NLAttributes(HNObject handle, boolean claimHandle) {
		// Hands the handle and the ownership flag to the base class. With true the wrapper takes
		// over the reference, and with false it only views a handle owned elsewhere.
		super(handle, claimHandle);
	}

	public NLAttributes() {
		// create() runs before the base constructor. Any native failure therefore throws before an
		// object exists. On success the fresh reference is passed with claim set to true.
		this(create(), true);
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	@Override
	public NFace getOwner() {
		// Casts the owner from the base class. A non-null owner of another type throws
		// ClassCastException, and null passes through.
		return (NFace) super.getOwner();
	}

	/**
	 * Each call allocates its own NRectData, so no buffer is shared between calls.
	 */
	public Rectangle getBoundingRect() {
		NRectData value = new NRectData();
		try {
			// The rectangle is copied out before the finally block disposes the native buffer.
			// Disposal happens whether or not check throws.
			NResult.check(NLAttributesGetBoundingRect(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	public void setBoundingRect(Rectangle value) {
		NRectData v = new NRectData();
		try {
			// The Rectangle is copied into the native buffer before the call, and the buffer is
			// disposed even if check throws.
			v.setObject(value);
			NResult.check(NLAttributesSetBoundingRect(getHandle(), v));
		} finally {
			v.dispose();
		}
	}

	public float getYaw() {
		// The value is read only after check passes. A failed call therefore throws instead of
		// returning the reference's default of 0.
		FloatByReference rValue = new FloatByReference();
		NResult.check(NLAttributesGetYaw(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setYaw(float value) {
		// The float goes to the native setter unchanged. No range check is made on the Java side.
		NResult.check(NLAttributesSetYaw(getHandle(), value));
	}

	public float getPitch() {
		// Same read-after-check pattern as getYaw.
		FloatByReference rValue = new FloatByReference();
		NResult.check(NLAttributesGetPitch(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setPitch(float value) {
		NResult.check(NLAttributesSetPitch(getHandle(), value));
	}

	public float getRoll() {
		FloatByReference rValue = new FloatByReference();
		NResult.check(NLAttributesGetRoll(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setRoll(float value) {
		NResult.check(NLAttributesSetRoll(getHandle(), value));
	}

	/**
	 * NLExpression.get turns the native int code into an enum constant. setExpression sends
	 * value.getValue() back the other way.
	 */
	public NLExpression getExpression() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLAttributesGetExpression(getHandle(), rValue));
		return NLExpression.get(rValue.getValue());
	}

	public void setExpression(NLExpression value) {
		// The explicit check names the parameter in the exception and stops before any native call
		// is made.
		if (value == null) throw new NullPointerException("value");
		NResult.check(NLAttributesSetExpression(getHandle(), value.getValue()));
	}

	public EnumSet<NLProperty> getProperties() {
		IntByReference rValue = new IntByReference();
		NResult.check(NLAttributesGetProperties(getHandle(), rValue));
		// The native value is an int-encoded set. NLProperty.getSet turns it into an EnumSet, and
		// NTypes.getValue in setProperties encodes it back.
		return NLProperty.getSet(rValue.getValue());
	}

	public void setProperties(EnumSet<NLProperty> value) {
		// Same fail-fast null check as setExpression, made before the set is encoded into an int.
		if (value == null) throw new NullPointerException("value");
		NResult.check(NLAttributesSetProperties(getHandle(), NTypes.getValue(value)));
	}

	/**
	 * Java byte is signed, so a native value above 127 comes back negative; mask with 0xFF to read
	 * it as 0 to 255. The same holds for every byte getter below.
	 */
	public byte getSharpness() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetSharpness(getHandle(), rValue));
		// Returned as the raw signed byte. For example, a native 200 arrives here as -56, and 200
		// comes back only after masking with 0xFF.
		return rValue.getValue();
	}

	public byte getBackgroundUniformity() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetBackgroundUniformity(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getGrayscaleDensity() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetGrayscaleDensity(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Each call builds the point from a fresh struct. setRightEyeCenter below uses the same struct
	 * type to send a point the other way.
	 */
	public NLFeaturePoint getRightEyeCenter() {
		NLFeaturePointData value = new NLFeaturePointData();
		try {
			// Same copy-then-dispose pattern as getBoundingRect, so the returned point does not
			// depend on the buffer.
			NResult.check(NLAttributesGetRightEyeCenter(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	public void setRightEyeCenter(NLFeaturePoint value) {
		NLFeaturePointData v = new NLFeaturePointData();
		try {
			// The point's fields are written into the struct before the native setter reads it.
			// The struct is released in finally whatever the outcome.
			v.setObject(value);
			NResult.check(NLAttributesSetRightEyeCenter(getHandle(), v));
		} finally {
			v.dispose();
		}
	}

	public NLFeaturePoint getLeftEyeCenter() {
		NLFeaturePointData value = new NLFeaturePointData();
		try {
			NResult.check(NLAttributesGetLeftEyeCenter(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	public void setLeftEyeCenter(NLFeaturePoint value) {
		NLFeaturePointData v = new NLFeaturePointData();
		try {
			v.setObject(value);
			NResult.check(NLAttributesSetLeftEyeCenter(getHandle(), v));
		} finally {
			v.dispose();
		}
	}

	/**
	 * Only getters are declared for the nose tip and the mouth center. No native setter exists for
	 * either of them.
	 */
	public NLFeaturePoint getNoseTip() {
		NLFeaturePointData value = new NLFeaturePointData();
		try {
			NResult.check(NLAttributesGetNoseTip(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	public NLFeaturePoint getMouthCenter() {
		NLFeaturePointData value = new NLFeaturePointData();
		try {
			NResult.check(NLAttributesGetMouthCenter(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	public NGender getGender() {
		// NGender.get decodes the native int into the enum, the same way getExpression does for
		// expressions.
		IntByReference rValue = new IntByReference();
		NResult.check(NLAttributesGetGender(getHandle(), rValue));
		return NGender.get(rValue.getValue());
	}

	public byte getGenderConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetGenderConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getExpressionConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetExpressionConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getGlassesConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetGlassesConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getDarkGlassesConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetDarkGlassesConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getBlinkConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetBlinkConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getMouthOpenConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetMouthOpenConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getEmotionNeutralConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetEmotionNeutralConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getEmotionAngerConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetEmotionAngerConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getEmotionDisgustConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetEmotionDisgustConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getEmotionFearConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetEmotionFearConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getEmotionHappinessConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetEmotionHappinessConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getEmotionSadnessConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetEmotionSadnessConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getEmotionSurpriseConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetEmotionSurpriseConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Rectangle of the token (cropped and aligned) face image; empty when there is none.
	 */
	public Rectangle getTokenImageRect() {
		NRectData value = new NRectData();
		try {
			NResult.check(NLAttributesGetTokenImageRect(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	public byte getDetectionConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetDetectionConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getQuality() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetQuality(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Estimated age in years, read as unsigned (0 to 255); 254 and 255 mean that it is not known.
	 */
	public int getAge() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetAge(getHandle(), rValue));
		// Masking widens the byte without sign extension. A raw -2 (0xFE) becomes 254, and a raw
		// 30 stays 30.
		return rValue.getValue() & 0xFF;
	}

	public byte getBeardConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetBeardConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getMustacheConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetMustacheConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public EnumSet<NICAOWarning> getIcaoWarnings() {
		IntByReference rValue = new IntByReference();
		// The warnings come back as one int, and NICAOWarning.getSet decodes it into an EnumSet,
		// the same way getProperties does.
		NResult.check(NLAttributesGetIcaoWarnings(getHandle(), rValue));
		return NICAOWarning.getSet(rValue.getValue());
	}

	/**
	 * What the person is asked to do next for the liveness check; empty when nothing is asked.
	 */
	public EnumSet<NLivenessAction> getLivenessAction() {
		IntByReference rValue = new IntByReference();
		// Decoded like getIcaoWarnings, but through NLivenessAction.getSet.
		NResult.check(NLAttributesGetLivenessAction(getHandle(), rValue));
		return NLivenessAction.getSet(rValue.getValue());
	}

	public byte getLivenessScore() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NLAttributesGetLivenessScore(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Yaw, in degrees, that the person is asked to turn the head to.
	 */
	public float getLivenessTargetYaw() {
		FloatByReference rValue = new FloatByReference();
		NResult.check(NLAttributesGetLivenessTargetYaw(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getBaseFrameIndex() {
		IntByReference rValue = new IntByReference();
		// The index is returned as the native side reports it. Nothing here checks it against a
		// range.
		NResult.check(NLAttributesGetBaseFrameIndex(getHandle(), rValue));
		return rValue.getValue();
	}

	public NImage getThumbnail() {
		// Delegates to the overload with true.
		return getThumbnail(true);
	}

	public NImage getThumbnail(boolean cache) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// If the native call fails, check throws before getValue, so no reference exists yet that
		// would need releasing.
		NResult.check(NLAttributesGetThumbnail(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Same ownership pattern as nativeTypeOf: the reference is released in the finally
			// block only if wrapping failed.
			NImage value = fromHandle(hValue, true, true, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	
	public void setThumbnail(NImage value) {
		// toHandle turns the image wrapper into the handle that the native setter receives.
		NResult.check(NLAttributesSetThumbnail(getHandle(), toHandle(value)));
	}

	public NLTemplate getTemplate() {
		return getTemplate(true);
	}

	public NLTemplate getTemplate(boolean cache) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Same status-then-wrap sequence as getThumbnail(boolean), here producing an NLTemplate.
		NResult.check(NLAttributesGetTemplate(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NLTemplate value = fromHandle(hValue, true, true, NLTemplate.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setTemplate(NLTemplate template) {
		// Like setThumbnail, this passes the template to the native side by handle through
		// toHandle.
		NResult.check(NLAttributesSetTemplate(getHandle(), toHandle(template)));
	}

	// ===========================================================
	// Inner classes
	// ===========================================================

	public static final class FeaturePointCollection extends NStructureCollection<NLFeaturePoint, NLFeaturePointData> {

		// ===========================================================
		// Constructors
		// ===========================================================

		FeaturePointCollection(NLAttributes owner) {
			// Gives the base collection the element class, its native struct class and the owning
			// attributes object. Every override below receives a handle and forwards it unchanged
			// to one native function.
			super(NLFeaturePoint.class, NLFeaturePointData.class, owner);
		}

		// ===========================================================
		// Protected methods
		// ===========================================================

		@Override
		protected int getNative(HNObject handle, int index, NLFeaturePointData value) {
			// Fills the supplied struct with the point at index. No bounds check is made here.
			return NLAttributesGetFeaturePoint(handle, index, value);
		}
		@Override
		protected int getAllNative(HNObject handle, NStructureArray<NLFeaturePoint, NLFeaturePointData> values, int valuesLength) {
			// Copying into a caller-supplied array is not available; bulk reads use
			// getAllOutNative, enabled by supportsGetAllOut.
			throw new UnsupportedOperationException();
		}
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// Bulk read. The native side returns an array pointer and count for the base class to
			// read.
			return NLAttributesGetFeaturePoints(handle, rarValues, rValueCount);
		}
		@Override
		protected int setNative(HNObject handle, int index, NLFeaturePointData value) {
			// Writes over the point at index rather than inserting.
			return NLAttributesSetFeaturePoint(handle, index, value);
		}
		@Override
		protected int addNative(HNObject handle, NLFeaturePointData value) {
			// Plain append is not available; appends use addWithOutIndexNative, which also reports
			// the new index.
			throw new UnsupportedOperationException();
		}
		@Override
		protected int addWithOutIndexNative(HNObject handle, NLFeaturePointData value, IntByReference rIndex) {
			// Maps an append to the native add, which reports the new position through rIndex.
			return NLAttributesAddFeaturePoint(handle, value, rIndex);
		}
		@Override
		protected int addNative(HNObject handle, int index, NLFeaturePointData value) {
			// The indexed add inserts at index, while setNative replaces the point already there.
			return NLAttributesInsertFeaturePoint(handle, index, value);
		}
		@Override
		protected int clearNative(HNObject handle) {
			// Empties the native point list in a single call.
			return NLAttributesClearFeaturePoints(handle);
		}
		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			// Capacity is read directly from the native object. No Java-side copy of it is kept.
			return NLAttributesGetFeaturePointCapacity(handle, rValue);
		}
		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// The count comes from the native object on every call, so size follows any change
			// made to that object.
			return NLAttributesGetFeaturePointCount(handle, rValue);
		}
		@Override
		protected int removeNative(HNObject handle, int index) {
			// Removes the single point at index.
			return NLAttributesRemoveFeaturePointAt(handle, index);
		}
		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// Range removal has no native counterpart, so it throws. Points can still be removed
			// one at a time through removeNative.
			throw new UnsupportedOperationException();
		}
		@Override
		protected boolean supportsAddWithOutIndex() {
			// Pairs with the throwing plain addNative: appends go through the index-reporting
			// variant instead.
			return true;
		}
		@Override
		protected boolean supportsGetAllOut() {
			// Turns on the out-array bulk read, which pairs with the throwing getAllNative.
			return true;
		}
		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			// Passes the requested capacity straight to the native setter. No Java-side limit is
			// applied.
			return NLAttributesSetFeaturePointCapacity(handle, value);
		}
		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Change notifications are not available for this collection; adding or removing a
			// listener throws.
			throw new UnsupportedOperationException();
		}
		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Throws just as addCollectionChangedNative does, so listener registration fails in
			// both directions.
			throw new UnsupportedOperationException();
		}
		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// No transform from objects to this collection is available, so any base-class path
			// that asks for one throws.
			throw new UnsupportedOperationException();
		}
	}

	// ===========================================================
	// Private fields
	// ===========================================================

	private final FeaturePointCollection featurePoints = new FeaturePointCollection(this);

	// ===========================================================
	// Public methods
	// ===========================================================

	public FeaturePointCollection getFeaturePoints() {
		// Returns the same collection on every call; reads and writes through it go to the native
		// object.
		return featurePoints;
	}
}
