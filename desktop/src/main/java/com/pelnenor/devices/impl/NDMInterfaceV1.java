/*
 * Declares the operations a device-manager module exposes over native device handles: listing and
 * describing devices, capturing from cameras, microphones and fingerprint and iris scanners,
 * camera focus and stills, and connecting to devices by parameters. Callbacks run the other way
 * through four nested final wrapper classes. Each wrapper holds one native procedure and turns
 * Java arguments (an NDMDevice, images, a status) into the handles, arrays and by-reference values
 * that procedure takes. The raw procedure types are NCallback interfaces declared at the end.
 */
package com.pelnenor.devices.impl;

import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.beans.NPropertyDescriptor;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.images.NImage;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NValue;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.awt.geom.Rectangle2D;
import java.util.AbstractMap;
import java.util.EnumSet;

/**
 * This class provides interface to communicate with Device Manager.
 */
public interface NDMInterfaceV1 {

	/**
	 * Wraps the native procedure that reports a change in a capture device's capturing state; the
	 * constructor rejects null and the field is set nowhere else, so isCapturingChanged never
	 * calls through null.
	 */
	public final class CaptureDeviceIsCapturingChanged {

		private NDMIsCaptureDeviceCapturingChangedProc callback;

		public CaptureDeviceIsCapturingChanged(NDMIsCaptureDeviceCapturingChangedProc callback) {
			if (callback == null) {
				throw new NullPointerException("callback");
			}
			this.callback = callback;
		}

		/**
		 * The device reaches native code as its handle; getHandle calls check() before returning
		 * it, and after dispose the handle field is null.
		 */
		public void isCapturingChanged(NDMDevice device, Pointer tag) {
			callback.invoke(device.getHandle(), tag);
		}
	}

	/**
	 * Wraps the native procedure told about each captured still image; a null procedure is refused
	 * at construction.
	 */
	public final class CameraStillCaptured {

		private NDMCameraStillCapturedProc callback;

		public CameraStillCaptured(NDMCameraStillCapturedProc callback) {
			if (callback == null) {
				throw new NullPointerException("callback");
			}
			this.callback = callback;
		}

		/**
		 * hImageStream is dereferenced directly, so it must not be null, while the image id and
		 * extra properties go through NObject.toHandle.
		 */
		public void stillCaptured(NDMDevice device, NStream hImageStream, NValue hImageId, NPropertyBag hExtraProperties, Pointer tag) {
			callback.invoke(device.getHandle(), hImageStream.getHandle(), NObject.toHandle(hImageId), NObject.toHandle(hExtraProperties), tag);
		}
	}

	/**
	 * Forwards fingerprint-scanner previews to the native procedure and returns the status that
	 * procedure leaves behind.
	 */
	public final class FScannerPreview {

		private NDMPreviewFScannerProc callback;

		public FScannerPreview(NDMPreviewFScannerProc callback) {
			if (callback == null) {
				throw new NullPointerException("callback");
			}
			this.callback = callback;
		}

		/**
		 * A single image becomes a one-element array, so the procedure sees an image count of 1.
		 */
		public NBiometricStatus preview(NDMDevice device, NObject captureInfo, NImage image, NBiometricStatus status, Pointer tag) {
			return preview(device, captureInfo, new NImage[] { image }, status, tag);
		}

		/**
		 * If the procedure leaves rStatus untouched, the incoming status comes back unchanged; if
		 * it writes another code, that code is mapped through NBiometricStatus.get.
		 */
		public NBiometricStatus preview(NDMDevice device, NObject captureInfo, NImage[] images, NBiometricStatus status, Pointer tag) {
			NObjectArray<NImage> arImages = new NObjectArray<NImage>(NImage.class, images);
			// The status travels as its int value in an IntByReference, so native code can
			// overwrite it in place.
			IntByReference rStatus = new IntByReference(status.getValue());
			// Images go as a native object array with its own length as the count; captureInfo is
			// dereferenced, so it must not be null.
			callback.invoke(device.getHandle(), captureInfo.getHandle(), arImages, arImages.length(), rStatus, tag);
			return NBiometricStatus.get(rStatus.getValue());
		}
	}

	/**
	 * Same shape as FScannerPreview, but bound to NDMPreviewIrisScannerProc.
	 */
	public final class IrisScannerPreview {

		private NDMPreviewIrisScannerProc callback;

		public IrisScannerPreview(NDMPreviewIrisScannerProc callback) {
			if (callback == null) {
				throw new NullPointerException("callback");
			}
			this.callback = callback;
		}

		public NBiometricStatus preview(NDMDevice device, NObject captureInfo, NImage image, NBiometricStatus status, Pointer tag) {
			return preview(device, captureInfo, new NImage[] { image }, status, tag);
		}

		/**
		 * The returned status is whatever the procedure leaves in rStatus, starting from the
		 * status passed in.
		 */
		public NBiometricStatus preview(NDMDevice device, NObject captureInfo, NImage[] images, NBiometricStatus status, Pointer tag) {
			NObjectArray<NImage> arImages = new NObjectArray<NImage>(NImage.class, images);
			IntByReference rStatus = new IntByReference(status.getValue());
			callback.invoke(device.getHandle(), captureInfo.getHandle(), arImages, arImages.length(), rStatus, tag);
			return NBiometricStatus.get(rStatus.getValue());
		}
	}

	/**
	 * Per-device queries below identify devices by native handle; NDMDevice.fromHandle maps such a
	 * handle back to the Java object registered for it.
	 */
	public abstract EnumSet<NDeviceType> getSupportedDeviceTypes();

	public abstract void updateDeviceList();

	public abstract boolean canUse(Pointer hDevice);

	public abstract void deviceAdded(Pointer hDevice, Pointer hPropertyBag, Pointer tag);

	public abstract void deviceLost(Pointer hDevice, Pointer hPropertyBag, Pointer tag);

	public abstract void deviceRemoved(Pointer hDevice, Pointer hPropertyBag, Pointer tag);

	public abstract EnumSet<NDeviceType> getDeviceType(Pointer hDevice);

	/**
	 * The parent comes back as a pair of pointers in an AbstractMap.SimpleEntry rather than as one
	 * handle.
	 */
	public abstract AbstractMap.SimpleEntry<Pointer, Pointer> getDeviceParent(Pointer hDevice);

	public abstract String getDeviceId(Pointer hDevice);

	public abstract String getDeviceDisplayName(Pointer hDevice);

	public abstract String getDeviceMake(Pointer hDevice);

	public abstract String getDeviceModel(Pointer hDevice);

	public abstract String getDeviceSerialNumber(Pointer hDevice);

	/**
	 * Capturing takes the CaptureDeviceIsCapturingChanged wrapper, not the raw procedure, so
	 * implementations report state changes with an NDMDevice object.
	 */
	public abstract void startCaptureDeviceCapturing(Pointer hCaptureDevice, CaptureDeviceIsCapturingChanged callback, Pointer tag);

	public abstract NImage getCameraFrame(Pointer hCamera, Pointer tag);

	public abstract void stopCaptureDeviceCapturing(Pointer hCaptureDevice, Pointer tag);

	public abstract boolean isCaptureDeviceCapturing(Pointer hCaptureDevice, Pointer tag);

	public abstract EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer hBiometricDevice);

	public abstract int getBiometricDeviceVendorId(Pointer hBiometricDevice);

	public abstract int getBiometricDeviceProductId(Pointer hBiometricDevice);

	public abstract boolean isBiometricDeviceSpoofDetectionSupported(Pointer hBiometricDevice);

	public abstract boolean getBiometricDeviceSpoofDetection(Pointer hBiometricDevice);

	public abstract void setBiometricDeviceSpoofDetection(Pointer hBiometricDevice, boolean value, Pointer tag);

	public abstract void cancelBiometricDevice(Pointer hBiometricDevice, Pointer tag);

	public abstract NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer hScanner);

	public abstract NFPosition[] getFScannerSupportedPositions(Pointer hScanner);

	/**
	 * images and imageCount are passed together as a buffer and its count, and previewCallback is
	 * the FScannerPreview wrapper; the outcome is one NBiometricStatus.
	 */
	public abstract NBiometricStatus captureFScanner(Pointer hScanner, NObject captureInfo, NFImpressionType impressionType, NFPosition position, NFPosition[] alternatePositions, boolean assignImagePosition, int count, NFAttributes[] attrs, NImage[] images, int imageCount, FScannerPreview previewCallback, Pointer tag);

	public abstract NEPosition[] getIrisScannerSupportedPositions(Pointer hIrisScanner);

	/**
	 * Unlike the fingerprint capture, this also takes pImageCount, a by-reference int kept apart
	 * from the imageCount argument.
	 */
	public abstract NBiometricStatus captureIrisScanner(Pointer hIrisScanner, NObject captureInfo, NEPosition position, NEPosition[] alternatePositions, boolean assignImagePosition, int count, NEAttributes[] attrs, NImage[] images, int imageCount, IntByReference pImageCount, IrisScannerPreview previewCallback, Pointer tag);

	public abstract NMediaType getCaptureDeviceMediaType(Pointer hCaptureDevice);

	public abstract NMediaFormat[] getCaptureDeviceFormats(Pointer hCaptureDevice);

	public abstract NMediaFormat getCaptureDeviceCurrentFormat(Pointer hCaptureDevice);

	public abstract void setCaptureDeviceCurrentFormat(Pointer hCaptureDevice, NMediaFormat format, Pointer tag);

	public abstract NSoundBuffer getMicrophoneSoundSample(Pointer hMicrophone, Pointer tag);

	public abstract void startBiometricDeviceSequence(Pointer hBiometricDevice, Pointer tag);

	public abstract void endBiometricDeviceSequence(Pointer hBiometricDevice, Pointer tag);

	public abstract boolean isConnectToDeviceSupported();

	public abstract NParameterDescriptor[] getConnectToDeviceParameters();

	/**
	 * The only method here declared to throw a checked exception; it returns an NDMDevice object
	 * rather than a handle.
	 */
	public abstract NDMDevice connectToDevice(NPropertyBag params, Pointer tag) throws Exception;

	public abstract void disconnectFromDevice(Pointer hDevice, Pointer tag);

	public abstract NPropertyDescriptor[] getDeviceProperties(Pointer hDevice);

	public abstract void devicePropertyChanged(Pointer hDevice, Pointer tag, String name, Pointer value);

	public abstract boolean isCameraFocusSupported(Pointer hCamera);

	public abstract boolean isCameraFocusRegionSupported(Pointer hCamera);

	public abstract Rectangle2D.Float getCameraFocusRegion(Pointer hCamera);

	public abstract void setCameraFocusRegion(Pointer hCamera, Rectangle2D.Float value, Pointer tag);

	public abstract void resetCameraFocus(Pointer hCamera, Pointer tag);

	public abstract NCameraStatus focusCamera(Pointer hCamera, Pointer tag);

	public abstract boolean isCameraStillCaptureSupported(Pointer hCamera);

	public abstract NVideoFormat[] getCameraStillFormats(Pointer hCamera);

	public abstract NVideoFormat getCameraCurrentStillFormat(Pointer hCamera);

	public abstract void setCameraCurrentStillFormat(Pointer hCamera, NVideoFormat format, Pointer tag);

	/**
	 * Cameras take two wrappers: one for capturing-state changes and one for captured stills.
	 */
	public abstract void startCameraCapturing(Pointer hCamera, CaptureDeviceIsCapturingChanged capturingChangedCallback, CameraStillCaptured stillCapturedCallback, Pointer tag);

	public abstract NCameraStatus captureCameraStill(Pointer hCamera, Pointer tag);

	/**
	 * Native procedure signatures behind the wrappers; each returns an int and receives devices
	 * and objects as Pointer or HNObject handles.
	 */
	interface NDMIsCaptureDeviceCapturingChangedProc extends NCallback {
		int invoke(Pointer hCaptureDevice, Pointer tag);
	}

	interface NDMCameraStillCapturedProc extends NCallback {
		int invoke(Pointer hCamera, HNObject hImageStream, HNObject hImageId, HNObject hExtraProperties, Pointer tag);
	}

	/**
	 * Fingerprint and iris previews share one signature: scanner handle, capture info, image array
	 * with count, status by reference, and tag.
	 */
	interface NDMPreviewFScannerProc extends NCallback {
		int invoke(Pointer hScanner, HNObject hCaptureInfo, NObjectArray<NImage> hImages, int imageCount, IntByReference pStatus, Pointer tag);
	}

	interface NDMPreviewIrisScannerProc extends NCallback {
		int invoke(Pointer hScanner, HNObject hCaptureInfo, NObjectArray<NImage> hImages, int imageCount, IntByReference pStatus, Pointer tag);
	}
}
