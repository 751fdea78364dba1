/*
 * Wraps a native iris image record as a Java object whose fields are read and written through
 * native functions called on the handle from getHandle(). The image's own accessors pass each
 * native return code through NResult.check before reading any out-parameter. The static
 * initializer binds the native methods and registers the class with NTypeMap, so that handles
 * produced elsewhere can be wrapped as IIRIrisImage instances. Most 16-bit fields use -1 as an
 * unset marker and are widened to unsigned ints on read. The two rotation fields are also offered
 * in radians, converted from their raw units. Quality blocks stay in the native object and are
 * reached through a QualityBlockCollection bound to this image.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFCaptureDateTimeData;
import com.pelnenor.biometrics.standards.jna.BDIFQualityBlockData;
import com.pelnenor.images.NImage;
import com.pelnenor.io.NBuffer;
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
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * Final wrapper around a native handle, built either by the deprecated public constructor or by
 * the NTypeMap factory registered below for existing handles.
 */
public final class IIRIrisImage extends NObject {
	
	static {
		// Binds each static native method in this class to the function of the same name in the
		// biometrics native library; the static block runs at class load, so this happens before
		// any native call.
		Native.register(IIRIrisImage.class, NBiometrics.NATIVE_LIBRARY);
		// Registers this class with the type map: the callback reports the native type, the
		// factory wraps an existing handle, and the trailing classes are passed along as related
		// types.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return IirIrisImageTypeOf(rhValue);
			}

		}, 
		IIRIrisImage.class,
		new com.pelnenor.lang.NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Passes claimHandle as false, unlike the public constructor, which passes true
				// for the handle it has just created.
				return new IIRIrisImage(handle, false);
			}

		}, IIRecord.class, IIRCaptureDeviceTechnology.class, IIRImageKind.class, 
		IIRPreviousCompression.class, BDIFQualityBlock.class, BDIFTypes.class, NImage.class);
	}

	/**
	 * One collection per image, created along with it and given this image as owner; its overrides
	 * below act on the native quality-block functions with the handle they receive.
	 */
	private QualityBlockCollection qualityBlocks = new QualityBlockCollection(this);
	
	private static native int IirIrisImageTypeOf(HNObjectByReference rhValue);
	private static native int IirIrisImageCreateEx(int standard, short version, HNObjectByReference rhValue);
	private static native int IirIrisImageSetImage(HNObject handle, int flags, HNObject hImage);
	private static native int IirIrisImageToNImage(HNObject handle, int flags, HNObjectByReference rhValue);
	private static native int IirIrisImageGetStandard(HNObject handle, IntByReference rValue);
	private static native int IirIrisImageGetVersion(HNObject handle, ShortByReference rValue);
	private static native int IirIrisImageGetCaptureDateAndTimeEx(HNObject handle, BDIFCaptureDateTimeData value);
	private static native int IirIrisImageSetCaptureDateAndTimeEx(HNObject handle, BDIFCaptureDateTimeData value);
	private static native int IirIrisImageGetCaptureDeviceTechnology(HNObject handle, IntByReference rValue);
	private static native int IirIrisImageSetCaptureDeviceTechnology(HNObject handle, int value);
	private static native int IirIrisImageGetCaptureDeviceVendorId(HNObject handle, ShortByReference rValue);
	private static native int IirIrisImageSetCaptureDeviceVendorId(HNObject handle, short value);
	private static native int IirIrisImageGetCaptureDeviceTypeId(HNObject handle, ShortByReference rValue);
	private static native int IirIrisImageSetCaptureDeviceTypeId(HNObject handle, short value);
	private static native int IirIrisImageGetPosition(HNObject handle, IntByReference rValue);
	private static native int IirIrisImageSetPosition(HNObject handle, int value);
	private static native int IirIrisImageGetImageNumber(HNObject handle, IntByReference rValue);
	private static native int IirIrisImageGetQuality(HNObject handle, ByteByReference rValue);
	private static native int IirIrisImageSetQualityEx(HNObject handle, int value);
	private static native int IirIrisImageGetImageType(HNObject handle, IntByReference rValue);
	private static native int IirIrisImageSetImageType(HNObject handle, int value);
	private static native int IirIrisImageGetImageFormat(HNObject handle, IntByReference rValue);
	private static native int IirIrisImageSetImageFormat(HNObject handle, int value);
	private static native int IirIrisImageGetIrisHorzOrientation(HNObject handle, IntByReference rValue);
	private static native int IirIrisImageSetIrisHorzOrientation(HNObject handle, int value);
	private static native int IirIrisImageGetIrisVertOrientation(HNObject handle, IntByReference rValue);
	private static native int IirIrisImageSetIrisVertOrientation(HNObject handle, int value);
	private static native int IirIrisImageGetPreviousCompression(HNObject handle, IntByReference rValue);
	private static native int IirIrisImageSetPreviousCompression(HNObject handle, int value);
	private static native int IirIrisImageGetImageWidth(HNObject handle, ShortByReference rValue);
	private static native int IirIrisImageSetImageWidth(HNObject handle, short value);
	private static native int IirIrisImageGetImageHeight(HNObject handle, ShortByReference rValue);
	private static native int IirIrisImageSetImageHeight(HNObject handle, short value);
	private static native int IirIrisImageGetIntensityDepth(HNObject handle, ByteByReference rValue);
	private static native int IirIrisImageSetIntensityDepth(HNObject handle, byte value);
	private static native int IirIrisImageGetRange(HNObject handle, ShortByReference rValue);
	private static native int IirIrisImageSetRange(HNObject handle, short value);
	private static native int IirIrisImageGetRotationAngleEx(HNObject handle, ShortByReference rValue);
	private static native int IirIrisImageSetRotationAngleEx(HNObject handle, short value);
	private static native int IirIrisImageGetRotationAngleUncertainty(HNObject handle, ShortByReference rValue);
	private static native int IirIrisImageSetRotationAngleUncertainty(HNObject handle, short value);
	private static native int IirIrisImageGetIrisCenterSmallestX(HNObject handle, ShortByReference rValue);
	private static native int IirIrisImageSetIrisCenterSmallestX(HNObject handle, short value);
	private static native int IirIrisImageGetIrisCenterLargestX(HNObject handle, ShortByReference rValue);
	private static native int IirIrisImageSetIrisCenterLargestX(HNObject handle, short value);
	private static native int IirIrisImageGetIrisCenterSmallestY(HNObject handle, ShortByReference rValue);
	private static native int IirIrisImageSetIrisCenterSmallestY(HNObject handle, short value);
	private static native int IirIrisImageGetIrisCenterLargestY(HNObject handle, ShortByReference rValue);
	private static native int IirIrisImageSetIrisCenterLargestY(HNObject handle, short value);
	private static native int IirIrisImageGetIrisDiameterSmallest(HNObject handle, ShortByReference rValue);
	private static native int IirIrisImageSetIrisDiameterSmallest(HNObject handle, short value);
	private static native int IirIrisImageGetIrisDiameterLargest(HNObject handle, ShortByReference rValue);
	private static native int IirIrisImageSetIrisDiameterLargest(HNObject handle, short value);
	private static native int IirIrisImageGetImageDataN(HNObject handle, HNObjectByReference rhValue);
	private static native int IirIrisImageSetImageDataN(HNObject handle, HNObject hValue);
	private static native int IirIrisImageGetQualityBlockCount(HNObject handle, IntByReference rValue);
	private static native int IirIrisImageGetQualityBlock(HNObject handle, int index, BDIFQualityBlockData value);
	private static native int IirIrisImageGetQualityBlocks(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);
	private static native int IirIrisImageSetQualityBlock(HNObject handle, int index, BDIFQualityBlockData value);
	private static native int IirIrisImageGetQualityBlockCapacity(HNObject handle, IntByReference rValue);
	private static native int IirIrisImageSetQualityBlockCapacity(HNObject handle, int value);
	private static native int IirIrisImageAddQualityBlock(HNObject handle, BDIFQualityBlockData value, IntByReference rIndex);
	private static native int IirIrisImageInsertQualityBlock(HNObject handle, int index, BDIFQualityBlockData value);
	private static native int IirIrisImageRemoveQualityBlockAt(HNObject handle, int index);
	private static native int IirIrisImageClearQualityBlocks(HNObject handle);
	
	/**
	 * Builds a new native image for the given standard and version and hands back the raw handle;
	 * the result code is checked before the out-parameter is read, and a null standard or version
	 * fails in Java before the native call.
	 */
	private static HNObject create(BDIFStandard standard, NVersion version) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(IirIrisImageCreateEx(standard.getValue(), version.getValue(), rhValue));
		return rhValue.getValue();
	}

	/**
	 * Returns the native type descriptor for iris images.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(IirIrisImageTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue after a successful wrap means the finally block does not unref a
			// handle that the NType now holds; if fromHandle throws, hValue is still set and that
			// reference is released.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Adapts the generic structure collection to the native quality-block list: each override
	 * forwards to one native function, with structures passed as BDIFQualityBlockData.
	 */
	public static final class QualityBlockCollection extends NStructureCollection<BDIFQualityBlock, BDIFQualityBlockData> {

		protected QualityBlockCollection(IIRIrisImage owner) {
			super(BDIFQualityBlock.class, BDIFQualityBlockData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, BDIFQualityBlockData value) {
			return IirIrisImageGetQualityBlock(handle, index, value);
		}

		/**
		 * Only the out-parameter form of bulk read has a native counterpart here, so this
		 * array-filling form throws UnsupportedOperationException.
		 */
		@Override
		protected int getAllNative(HNObject handle, NStructureArray<BDIFQualityBlock, BDIFQualityBlockData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return IirIrisImageGetQualityBlocks(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, BDIFQualityBlockData value) {
			return IirIrisImageSetQualityBlock(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, BDIFQualityBlockData value) {
			// Passing null for rIndex adds the block without asking for its position;
			// addWithOutIndexNative passes a reference that receives it.
			return IirIrisImageAddQualityBlock(handle, value, null);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, BDIFQualityBlockData value, IntByReference rIndex) {
			return IirIrisImageAddQualityBlock(handle, value, rIndex);
		}

		/**
		 * The indexed add maps to the native insert function rather than to add.
		 */
		@Override
		protected int addNative(HNObject handle, int index, BDIFQualityBlockData value) {
			return IirIrisImageInsertQualityBlock(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return IirIrisImageClearQualityBlocks(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return IirIrisImageGetQualityBlockCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return IirIrisImageGetQualityBlockCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return IirIrisImageRemoveQualityBlockAt(handle, index);
		}

		/**
		 * Range removal, change notification and the object-to-collection transform have no native
		 * support in this wrapper, and each throws UnsupportedOperationException.
		 */
		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return IirIrisImageSetQualityBlockCapacity(handle, value);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Shared by the factory and the public constructor; claimHandle is handed unchanged to
	 * NObject.
	 */
	private IIRIrisImage(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a fresh native image through create and claims that handle.
	 */
	@Deprecated
	public IIRIrisImage(BDIFStandard standard, NVersion version) {
		this(create(standard, version), true);
	}

	public void setNImage(NImage nImage) {
		// Uses flags 0 as the default.
		setNImage(nImage, 0);
	}

	/**
	 * nImage must be non-null, because getHandle() is called on it before the native call.
	 */
	public void setNImage(NImage nImage, int flags) {
		NResult.check(IirIrisImageSetImage(getHandle(), flags, nImage.getHandle()));
	}

	public NImage toNImage() {
		return toNImage(0);
	}

	/**
	 * Same handoff as nativeTypeOf: the handle goes to the NImage wrapper, and it is released in
	 * finally only if wrapping fails.
	 */
	public NImage toNImage(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(IirIrisImageToNImage(getHandle(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImage value = fromHandle(hValue, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public BDIFStandard getStandard() {
		IntByReference rhValue = new IntByReference();
		NResult.check(IirIrisImageGetStandard(getHandle(), rhValue));
		// Maps the native integer code to the BDIFStandard value.
		return BDIFStandard.get(rhValue.getValue());
	}

	public NVersion getVersion() {
		ShortByReference rhValue = new ShortByReference();
		NResult.check(IirIrisImageGetVersion(getHandle(), rhValue));
		// The version is rebuilt from the raw 16-bit value returned by the native side.
		return new NVersion(rhValue.getValue());
	}

	/**
	 * The temporary struct receives the native value; getObject() is evaluated before finally
	 * disposes the struct, so the returned object is taken while the struct still exists.
	 */
	public BDIFCaptureDateTime getCaptureDateAndTime() {
		BDIFCaptureDateTimeData value = new BDIFCaptureDateTimeData();
		try {
			NResult.check(IirIrisImageGetCaptureDateAndTimeEx(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	/**
	 * The struct is filled from value before the native call and disposed even when the check
	 * fails.
	 */
	public void setCaptureDateAndTime(BDIFCaptureDateTime value) {
		BDIFCaptureDateTimeData v = new BDIFCaptureDateTimeData();
		try {
			v.setObject(value);
			NResult.check(IirIrisImageSetCaptureDateAndTimeEx(getHandle(), v));
		} finally {
			v.dispose();
		}
	}

	public IIRCaptureDeviceTechnology getCaptureDeviceTechnology() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetCaptureDeviceTechnology(getHandle(), rValue));
		return IIRCaptureDeviceTechnology.get(rValue.getValue());
	}

	public void setCaptureDeviceTechnology(IIRCaptureDeviceTechnology value) {
		NResult.check(IirIrisImageSetCaptureDeviceTechnology(getHandle(), value.getValue()));
	}

	public int getCaptureDeviceVendorId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetCaptureDeviceVendorId(getHandle(), rValue));
		short v = rValue.getValue();
		// -1 marks an unset field and is returned as is; any other raw short is read as unsigned,
		// e.g. (short)0xFFFE = -2 becomes 65534, so the result is -1 or 0..65534.
		return v == -1 ? -1 : v & 0xFFFF;
	}

	public void setCaptureDeviceVendorId(int value) {
		// Accepts -1..65534; 65535 is refused because its cast to short is -1, the same bits as
		// the unset marker, while 65534 is stored as (short)-2.
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetCaptureDeviceVendorId(getHandle(), (short) value));
	}

	public int getCaptureDeviceTypeId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetCaptureDeviceTypeId(getHandle(), rValue));
		short v = rValue.getValue();
		return v == -1 ? -1 : v & 0xFFFF;
	}

	/**
	 * Same range rule and cast as setCaptureDeviceVendorId.
	 */
	public void setCaptureDeviceTypeId(int value) {
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetCaptureDeviceTypeId(getHandle(), (short) value));
	}

	public IIRImageKind getImageType() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetImageType(getHandle(), rValue));
		return IIRImageKind.get(rValue.getValue());
	}

	public void setImageType(IIRImageKind value) {
		NResult.check(IirIrisImageSetImageType(getHandle(), value.getValue()));
	}

	public IIRImageFormat getImageFormat() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetImageFormat(getHandle(), rValue));
		return IIRImageFormat.get(rValue.getValue());
	}

	public void setImageFormat(IIRImageFormat value) {
		NResult.check(IirIrisImageSetImageFormat(getHandle(), value.getValue()));
	}

	public BDIFIrisOrientation getIrisHorzOrientation() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetIrisHorzOrientation(getHandle(), rValue));
		return BDIFIrisOrientation.get(rValue.getValue());
	}

	public void setIrisHorzOrientation(BDIFIrisOrientation value) {
		NResult.check(IirIrisImageSetIrisHorzOrientation(getHandle(), value.getValue()));
	}

	public BDIFIrisOrientation getIrisVertOrientation() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetIrisVertOrientation(getHandle(), rValue));
		return BDIFIrisOrientation.get(rValue.getValue());
	}

	public void setIrisVertOrientation(BDIFIrisOrientation value) {
		NResult.check(IirIrisImageSetIrisVertOrientation(getHandle(), value.getValue()));
	}

	public IIRPreviousCompression getPreviousCompression() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetPreviousCompression(getHandle(), rValue));
		return IIRPreviousCompression.get(rValue.getValue());
	}

	public void setPreviousCompression(IIRPreviousCompression value) {
		NResult.check(IirIrisImageSetPreviousCompression(getHandle(), value.getValue()));
	}

	public int getImageWidth() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetImageWidth(getHandle(), rValue));
		short v = rValue.getValue();
		return v == -1 ? -1 : v & 0xFFFF;
	}

	/**
	 * No range check here, unlike the id setters: the int is cut to 16 bits, so 65535 reads back
	 * as -1 and 70000 as 4464.
	 */
	public void setImageWidth(int value) {
		NResult.check(IirIrisImageSetImageWidth(getHandle(), (short) value));
	}

	public int getImageHeight() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetImageHeight(getHandle(), rValue));
		short v = rValue.getValue();
		return v == -1 ? -1 : v & 0xFFFF;
	}

	/**
	 * Same truncation as setImageWidth.
	 */
	public void setImageHeight(int value) {
		NResult.check(IirIrisImageSetImageHeight(getHandle(), (short) value));
	}

	/**
	 * Returned as a signed byte with no unsigned widening, so stored values above 127 come out
	 * negative.
	 */
	public byte getIntensityDepth() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(IirIrisImageGetIntensityDepth(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setIntensityDepth(byte value) {
		NResult.check(IirIrisImageSetIntensityDepth(getHandle(), value));
	}

	public int getRange() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetRange(getHandle(), rValue));
		short v = rValue.getValue();
		return v == -1 ? -1 : v & 0xFFFF;
	}

	/**
	 * Same 16-bit truncation as setImageWidth, with no range check.
	 */
	public void setRange(int value) {
		NResult.check(IirIrisImageSetRange(getHandle(), (short) value));
	}

	/**
	 * Raw units are 1/32768 of pi: raw 16384 gives pi/2, the largest accepted raw value, 65534,
	 * gives just under 2*pi, and the -1 marker becomes NaN.
	 */
	public double getRotationAngle() {
		int value = getRotationAngleRaw();
		return value == -1 ? Double.NaN : value * Math.PI / 32768;
	}

	public void setRotationAngle(double value) {
		// NaN stands for an unset angle and is stored as the -1 marker.
		if (Double.isNaN(value)) {
			setRotationAngleRaw(-1);
		} else {
			// Normalises into [0, 2*pi) with floor, which also folds negatives: for -pi/2,
			// floor(-0.25) = -1, so the angle becomes 3*pi/2.
			value = value - Math.floor(value / (2 * Math.PI)) * (2 * Math.PI);
			// Converts to raw units with rounding; 3*pi/2 becomes 49152.
			value = Math.round(value * 32768 / Math.PI);
			// An angle so close to 2*pi that it rounds to 65535 or 65536 is stored as 0, the same
			// direction, which keeps it off the -1 marker and inside the range setRotationAngleRaw
			// accepts.
			setRotationAngleRaw(value >= 0xFFFF ? 0 : (int) value);
		}
	}

	public int getRotationAngleRaw() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetRotationAngleEx(getHandle(), rValue));
		short v = rValue.getValue();
		return v == -1 ? -1 : v & 0xFFFF;
	}

	/**
	 * Same -1..65534 range as the id setters.
	 */
	public void setRotationAngleRaw(int value) {
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetRotationAngleEx(getHandle(), (short) value));
	}

	/**
	 * Uncertainty uses half the angle step, 1/65536 of pi: raw 32768 gives pi/2, raw values stay
	 * below pi, and -1 becomes NaN.
	 */
	public double getRotationAngleUncertainty() {
		int value = getRotationAngleUncertaintyRaw();
		return value == -1 ? Double.NaN : value * Math.PI / 65536;
	}

	public void setRotationAngleUncertainty(double value) {
		// NaN fails both comparisons, so it needs its own test to map to -1; negative values and
		// values of pi or more are also stored as the unset marker, while pi/4 becomes 16384.
		setRotationAngleUncertaintyRaw(value < 0 || value >= Math.PI || Double.isNaN(value) ? -1 : (int) Math.round(value * 65536 / Math.PI));
	}

	public int getRotationAngleUncertaintyRaw() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetRotationAngleUncertainty(getHandle(), rValue));
		short v = rValue.getValue();
		return v == -1 ? -1 : v & 0xFFFF;
	}

	/**
	 * Same -1..65534 range as the other checked 16-bit setters.
	 */
	public void setRotationAngleUncertaintyRaw(int value) {
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetRotationAngleUncertainty(getHandle(), (short) value));
	}

	/**
	 * The iris centre and diameter accessors below share one pattern: unsigned 16-bit reads with
	 * -1 as unset, and setters limited to -1..65534 so that no value aliases the marker.
	 */
	public int getIrisCenterSmallestX() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetIrisCenterSmallestX(getHandle(), rValue));
		short v = rValue.getValue();
		return v == -1 ? -1 : v & 0xFFFF;
	}

	public void setIrisCenterSmallestX(int value) {
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetIrisCenterSmallestX(getHandle(), (short) value));
	}

	public int getIrisCenterLargestX() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetIrisCenterLargestX(getHandle(), rValue));
		short v = rValue.getValue();
		return v == -1 ? -1 : v & 0xFFFF;
	}

	public void setIrisCenterLargestX(int value) {
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetIrisCenterLargestX(getHandle(), (short) value));
	}

	public int getIrisCenterSmallestY() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetIrisCenterSmallestY(getHandle(), rValue));
		short v = rValue.getValue();
		return v == -1 ? -1 : v & 0xFFFF;
	}

	public void setIrisCenterSmallestY(int value) {
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetIrisCenterSmallestY(getHandle(), (short) value));
	}

	public int getIrisCenterLargestY() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetIrisCenterLargestY(getHandle(), rValue));
		short v = rValue.getValue();
		return v == -1 ? -1 : v & 0xFFFF;
	}

	public void setIrisCenterLargestY(int value) {
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetIrisCenterLargestY(getHandle(), (short) value));
	}

	public int getIrisDiameterSmallest() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetIrisDiameterSmallest(getHandle(), rValue));
		short v = rValue.getValue();
		return v == -1 ? -1 : v & 0xFFFF;
	}

	public void setIrisDiameterSmallest(int value) {
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetIrisDiameterSmallest(getHandle(), (short) value));
	}

	/**
	 * Named largest-first unlike getIrisDiameterSmallest, yet it reads the native
	 * IrisDiameterLargest field with the same unsigned rule.
	 */
	public int getLargestIrisDiameter() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(IirIrisImageGetIrisDiameterLargest(getHandle(), rValue));
		short v = rValue.getValue();
		return v == -1 ? -1 : v & 0xFFFF;
	}

	public void setLargestIrisDiameter(int value) {
		if (value < -1 || value >= 0xFFFF) throw new IllegalArgumentException("value is out of range");
		NResult.check(IirIrisImageSetIrisDiameterLargest(getHandle(), (short) value));
	}

	/**
	 * Same handoff as toNImage: the NBuffer wrapper takes the handle, and the reference is
	 * released only if wrapping fails.
	 */
	public NBuffer getImageData() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(IirIrisImageGetImageDataN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = NObject.fromHandle(hValue, true, true, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setImageData(NBuffer value) {
		// A null buffer is rejected in Java before the native call, with the message naming the
		// parameter.
		if (value == null) throw new NullPointerException("value");
		NResult.check(IirIrisImageSetImageDataN(getHandle(), value.getHandle()));
	}

	/**
	 * Narrows the base owner to IIRecord; a non-null owner of another class would throw
	 * ClassCastException.
	 */
	@Override
	public final IIRecord getOwner() {
		return (IIRecord) super.getOwner();
	}

	public BDIFEyePosition getPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetPosition(getHandle(), rValue));
		return BDIFEyePosition.get(rValue.getValue());
	}

	public void setPosition(BDIFEyePosition value) {
		NResult.check(IirIrisImageSetPosition(getHandle(), value.getValue()));
	}

	/**
	 * Read-only here, since no native setter for the image number is bound in this class.
	 */
	public int getImageNumber() {
		IntByReference rValue = new IntByReference();
		NResult.check(IirIrisImageGetImageNumber(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Signed byte like getIntensityDepth, so values above 127 come back negative.
	 */
	public byte getQuality() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(IirIrisImageGetQuality(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * The byte widens to int with sign extension, so (byte)200 is passed to the native side as
	 * -56.
	 */
	public void setQuality(byte value) {
		NResult.check(IirIrisImageSetQualityEx(getHandle(), value));
	}

	/**
	 * Returns the same collection instance on every call; its methods act on the native quality
	 * blocks of this image through the overrides above.
	 */
	public QualityBlockCollection getQualityBlocks() {
		return qualityBlocks;
	}

}
