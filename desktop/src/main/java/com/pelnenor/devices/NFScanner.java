package com.pelnenor.devices;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.event.NFScannerPreviewEvent;
import com.pelnenor.devices.event.NFScannerPreviewListener;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.EnumSet;

/**
 * Base class of fingerprint and palm print scanners.
 *
 * @see NFingerScanner
 * @see NPalmScanner
 */
public abstract class NFScanner extends NDevice {

	/**
	 * Result of {@link NFScanner#capture(NFImpressionType, NFPosition)}.
	 */
	public static final class CaptureResult {

		private final NBiometricStatus status;
		private final NImage image;

		private CaptureResult(NBiometricStatus status, NImage image) {
			this.status = status;
			this.image = image;
		}

		public NBiometricStatus getStatus() {
			return status;
		}

		/**
		 * Gets the captured image (null unless the status is OK); the caller disposes it.
		 */
		public NImage getImage() {
			return image;
		}

	}

	///////////////////////// native types ///////////////////////////
	/**
	 * Called by native code for each preview frame of a capture; status is an NBiometricStatus
	 * value, and the image handle stays the caller's.
	 */
	private interface NFScannerPreviewCallback extends NCallback {
		int invoke(HNObject hScanner, HNObject hImage, int status, Pointer pParam);
	}

	private static final NFScannerPreviewCallback previewCallback = new NFScannerPreviewCallback() {

		public int invoke(HNObject hScanner, HNObject hImage, int status, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				// The listener gets its own reference to the image and disposes it.
				NImage image = fromHandle(hImage, false, false, NImage.class);
				((NFScannerPreviewListener) p.getListener()).preview(new NFScannerPreviewEvent(p.getTarget(hScanner, NFScanner.class), image, NBiometricStatus.get(status)));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	///////////////////////// native methods /////////////////////////
	private static native int NFScannerTypeOf(HNObjectByReference rhValue);

	/**
	 * Copies up to valuesLength impression type values into arValues (which may be null) and
	 * gives the number the scanner supports.
	 */
	private static native int NFScannerGetSupportedImpressionTypes(HNObject hScanner, int[] arValues, int valuesLength, IntByReference rCount);

	/**
	 * Copies up to valuesLength position values into arValues (which may be null) and gives the
	 * number the scanner supports.
	 */
	private static native int NFScannerGetSupportedPositions(HNObject hScanner, int[] arValues, int valuesLength, IntByReference rCount);

	/**
	 * Captures one impression at one position; blocks until the capture ends or is cancelled.
	 * The image handle is null unless the status is OK.
	 */
	private static native int NFScannerCapture(HNObject hScanner, int impressionType, int position, IntByReference rStatus, HNObjectByReference rhImage);

	/**
	 * Ends a capture in progress on another thread.
	 */
	private static native int NFScannerCancel(HNObject hScanner);

	private static native int NFScannerAddPreview(HNObject hScanner, HNCallback hCallback);

	private static native int NFScannerRemovePreview(HNObject hScanner, HNCallback hCallback);

	static {
		Native.register(NFScanner.class, NDevices.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NFScannerTypeOf(rhValue);
			}
		}, NFScanner.class, NFingerScanner.class, NPalmScanner.class, NImage.class, NBiometricStatus.class, NFImpressionType.class, NFPosition.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFScannerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	protected NFScanner(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public final EnumSet<NFImpressionType> getSupportedImpressionTypes() {
		IntByReference rCount = new IntByReference();
		NResult.check(NFScannerGetSupportedImpressionTypes(getHandle(), null, 0, rCount));
		int[] values = new int[rCount.getValue()];
		NResult.check(NFScannerGetSupportedImpressionTypes(getHandle(), values, values.length, rCount));
		EnumSet<NFImpressionType> result = EnumSet.noneOf(NFImpressionType.class);
		for (int i = 0; i < Math.min(values.length, rCount.getValue()); i++) {
			result.add(NFImpressionType.get(values[i]));
		}
		return result;
	}

	public final EnumSet<NFPosition> getSupportedPositions() {
		IntByReference rCount = new IntByReference();
		NResult.check(NFScannerGetSupportedPositions(getHandle(), null, 0, rCount));
		int[] values = new int[rCount.getValue()];
		NResult.check(NFScannerGetSupportedPositions(getHandle(), values, values.length, rCount));
		EnumSet<NFPosition> result = EnumSet.noneOf(NFPosition.class);
		for (int i = 0; i < Math.min(values.length, rCount.getValue()); i++) {
			result.add(NFPosition.get(values[i]));
		}
		return result;
	}

	/**
	 * Captures one impression; the call blocks until the capture ends or {@link #cancel()} is
	 * called.
	 */
	public final CaptureResult capture(NFImpressionType impressionType, NFPosition position) {
		IntByReference rStatus = new IntByReference();
		HNObjectByReference rhImage = new HNObjectByReference();
		NResult.check(NFScannerCapture(getHandle(), impressionType.getValue(), position.getValue(), rStatus, rhImage));
		HNObject hImage = rhImage.getValue();
		try {
			NImage image = fromHandle(hImage, NImage.class);
			hImage = null;
			return new CaptureResult(NBiometricStatus.get(rStatus.getValue()), image);
		} finally {
			unref(hImage);
		}
	}

	public final void cancel() {
		NResult.check(NFScannerCancel(getHandle()));
	}

	public final void addPreviewListener(NFScannerPreviewListener listener) {
		HNCallback hCallback = NTypes.createCallback(previewCallback, this, listener);
		try {
			NResult.check(NFScannerAddPreview(getHandle(), hCallback));
		} finally {
			NTypes.free(hCallback);
		}
	}

	public final void removePreviewListener(NFScannerPreviewListener listener) {
		HNCallback hCallback = NTypes.createCallback(previewCallback, this, listener);
		try {
			NResult.check(NFScannerRemovePreview(getHandle(), hCallback));
		} finally {
			NTypes.free(hCallback);
		}
	}

}
