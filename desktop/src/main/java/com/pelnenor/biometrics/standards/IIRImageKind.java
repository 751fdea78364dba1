package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

/**
 * Codes follow the record's image-kind values and skip 4 to 6 (1, 2, 3, 7), so convert with
 * getValue and get, never with ordinal().
 */
public enum IIRImageKind implements NEnum {

	/**
	 * The image captured before the iris localization (segmentation) process
	 * and cropped, if necessary, to the rectangular bounding box of the iris.
	 */
	UNCROPPED(1),
	/**
	 * The image has the same quality characteristics as an 640 x 480 Video
	 * Graphics Array (VGA) image after the eyelids and sclera have been masked
	 * out. This implies that the width and height of the image cannot be
	 * greater than 640 and 480, respectively.<br>
	 * An iris image that has been decimated (subsampled), containing no more
	 * than 640 columns and 480 rows pixels, the eye eyelids and sclera have
	 * been masked out. <br>
	 * If the iris is recognized as being less than 100 pixels in diameter, the
	 * image associated with this value of ImageKind must be centered at the
	 * pupil/iris center.
	 */
	VGA(2),
	/**
	 * The image after iris localization with eyelids and sclera portions remain
	 * in the original captured image. The image cannot exceed 640 x 480 pixels
	 * in dimension.
	 */
	CROPPED(3),
	/**
	 * The best representation of a cropped image according to the application
	 * requirements, usually with CBEFF the best image representation. The image
	 * can, for example, have lower or higher resolution than an 640 x 480 VGA
	 * image, or could be a decimated image with 640 column, 480 rows pixels
	 * for Electronic Tracking (iris tracking) datasets.<br>
	 * The masked portions take up the same space as the CROPPED_AND_MASKED
	 * portion.
	 */
	CROPPEDANDMASKED(7);

	/**
	 * Built once from the constants and keyed by each code, e.g. 7 maps to CROPPEDANDMASKED.
	 */
	private static final Map<Integer, IIRImageKind> lookup = NTypes.getEnumMap(IIRImageKind.class);

	private static native int IirImageKindTypeOf(HNObjectByReference nType);

	public static NType nativeTypeOf() {
		HNObjectByReference nTypeRef = new HNObjectByReference();
		NResult.check(IirImageKindTypeOf(nTypeRef));
		
		HNObject hNType = nTypeRef.getValue();

		// Nulling hNType after a successful wrap leaves the finally block nothing to release; if
		// fromHandle throws, the handle is unref'd there.
		try {
			NType value = NObject.fromHandle(hNType, true, true, NType.class);
			hNType = null;
			return value;
		} finally {
			NObject.unref(hNType);
		}
	}

	public static IIRImageKind get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private IIRImageKind(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	static {
		// Binds this class's native methods to the biometrics library, so it must run before
		// IirImageKindTypeOf is called; the enum is then registered with NTypeMap under that type
		// callback.
		Native.register(IIRImageKind.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference phType) {
				return IIRImageKind.IirImageKindTypeOf(phType);
			}
		}, IIRImageKind.class);
	}
}
