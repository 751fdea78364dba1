/*
 * Wraps a native face image handle: size, decoding to an NImage and the feature points all come
 * from native calls made with getHandle() through NativeList helpers. The static block binds the
 * natives and registers a factory with NTypeMap, the only place shown that calls the private
 * constructor; FCRecord lists objects of this class in its face image list.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFFaceFeaturePointData;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.List;

/**
 * One face image of a face image record, with its feature points.
 */
public final class FCRFaceImage extends NObject {

	static {
		// Runs in the static initializer, so the natives are bound before any method of this class
		// can call them.
		Native.register(FCRFaceImage.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FcrFaceImageTypeOf(rhValue);
			}
		}, FCRFaceImage.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new FCRFaceImage(handle, false);
			}
		});
	}

	private static native int FcrFaceImageTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, FCRFaceImage::FcrFaceImageTypeOf);
	}

	private FCRFaceImage(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int FcrFaceImageGetWidth(HNObject hFaceImage, IntByReference rValue);
	private static native int FcrFaceImageGetHeight(HNObject hFaceImage, IntByReference rValue);
	private static native int FcrFaceImageToNImage(HNObject hFaceImage, HNObjectByReference rhImage);
	private static native int FcrFaceImageGetFeaturePointCount(HNObject hFaceImage, IntByReference rValue);
	/**
	 * Fills the given structure with the feature point at index; getFeaturePoints passes a new
	 * structure for each call.
	 */
	private static native int FcrFaceImageGetFeaturePoint(HNObject hFaceImage, int index, BDIFFaceFeaturePointData pValue);

	public int getWidth() {
		return NativeList.getInt(r -> FcrFaceImageGetWidth(getHandle(), r));
	}

	public int getHeight() {
		return NativeList.getInt(r -> FcrFaceImageGetHeight(getHandle(), r));
	}

	/**
	 * Decodes the face image.
	 */
	public NImage toNImage() {
		return NativeList.getObject(NImage.class, r -> FcrFaceImageToNImage(getHandle(), r));
	}

	public List<BDIFFaceFeaturePoint> getFeaturePoints() {
		// Both lambdas call getHandle() when they run, and each entry lambda builds a new
		// BDIFFaceFeaturePointData, so entries never share a structure.
		return new NativeList<>(() -> NativeList.getInt(r -> FcrFaceImageGetFeaturePointCount(getHandle(), r)),
				i -> NativeList.getStruct(new BDIFFaceFeaturePointData(), d -> FcrFaceImageGetFeaturePoint(getHandle(), i, d)));
	}

}
