package com.pelnenor.devices;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Represents an iris scanner.
 */
public final class NIrisScanner extends NDevice {

	/**
	 * Result of {@link NIrisScanner#capture(NEPosition)}.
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

	///////////////////////// native methods /////////////////////////
	private static native int NIrisScannerTypeOf(HNObjectByReference rhValue);

	/**
	 * Captures the eye at one position; blocks until the capture ends. The image handle is null
	 * unless the status is OK.
	 */
	private static native int NIrisScannerCapture(HNObject hScanner, int position, IntByReference rStatus, HNObjectByReference rhImage);

	static {
		Native.register(NIrisScanner.class, NDevices.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NIrisScannerTypeOf(rhValue);
			}
		}, NIrisScanner.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NIrisScanner(handle, false);
			}
		}, NImage.class, NBiometricStatus.class, NEPosition.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIrisScannerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NIrisScanner(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Captures the eye at the position; the call blocks until the capture ends.
	 */
	public CaptureResult capture(NEPosition position) {
		IntByReference rStatus = new IntByReference();
		HNObjectByReference rhImage = new HNObjectByReference();
		NResult.check(NIrisScannerCapture(getHandle(), position.getValue(), rStatus, rhImage));
		HNObject hImage = rhImage.getValue();
		try {
			NImage image = fromHandle(hImage, NImage.class);
			hImage = null;
			return new CaptureResult(NBiometricStatus.get(rStatus.getValue()), image);
		} finally {
			unref(hImage);
		}
	}

}
