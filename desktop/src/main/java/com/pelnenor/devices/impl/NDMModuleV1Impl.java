/*
 * Abstract base for a version-1 device-manager plugin module that connects a native host to Java
 * subclasses which find and drive the actual devices. When the host plugs the module in, it
 * records the negotiated interface version, the host callback table and the plugin pointer, starts
 * an empty device list, and then hands control to the subclass. updateDeviceList reconciles the
 * devices the subclass reports with the tracked list and tells the host about each change. Calls
 * to the host are gated on the negotiated major version, and some also on the minor version. Most
 * interface methods have defaults that return null, false or empty, do nothing, or throw
 * UnsupportedOperationException, so subclasses override only what their devices support.
 */
package com.pelnenor.devices.impl;

import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.NDevices;
import com.pelnenor.devices.beans.NDevicePropertyDescriptor;
import com.pelnenor.devices.impl.jna.NDMHostInterfaceV1Data;
import com.pelnenor.devices.impl.jna.NDMInterfaceV1Data;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.NMemory;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.plugins.impl.NPluginModuleImpl;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NPropertyBag;
import com.pelnenor.util.NVersion;
import com.pelnenor.util.NVersionRange;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.awt.geom.Rectangle2D;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public abstract class NDMModuleV1Impl extends NPluginModuleImpl implements NDMInterfaceV1 {

	private static final String INTERFACE_TYPE = "NDeviceManager";
	/**
	 * Read once at class initialisation and reused by both getComponentName and
	 * getComponentCompany.
	 */
	private static final String COMPONENT_COMPANY = NDevices.nativeModuleOf().getCompany();
	private static final String PLUGIN_COMPONENT_MANAGER = COMPONENT_COMPANY + " Devices";

	/**
	 * Passed as the plugin argument to every add, lose, remove and property-changed host call; set
	 * by plugNative and nulled by unplugNative.
	 */
	private Pointer pPlugin;
	/**
	 * Created in getInterfaceVersions and never cleared on unplug, so finalize can still reach it.
	 */
	private NDMInterfaceV1Data moduleInterface;
	private NDMHostInterfaceV1Data hostInterface;
	/**
	 * Null before plugNative and after unplugNative; the host helpers below only work between
	 * those two calls.
	 */
	private List<NDMDevice> devices;
	/**
	 * Built from the short the host passes in; its major and minor parts decide which host
	 * callbacks may be invoked.
	 */
	private NVersion interfaceVersion;

	protected NDMModuleV1Impl() {
		super();
	}

	protected List<NDMDevice> getDevices() {
		return devices;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Keep the native interface data reachable until this module is finalized
		moduleInterface.getClass();
		hostInterface.getClass();
	}

	/**
	 * Every field is assigned before plugInternal runs, so the subclass can already call addDevice
	 * or isDriverLoaded while plugging. The lock is shared with unplugNative and updateDeviceList,
	 * so reconciliation cannot overlap plugging or unplugging.
	 */
	@Override
	protected final synchronized void plugNative(String directory, short interfaceVersion, Pointer pHostInterface, Pointer pPlugin) {
		this.interfaceVersion = new NVersion(interfaceVersion);
		this.hostInterface = new NDMHostInterfaceV1Data(pHostInterface);
		this.pPlugin = pPlugin;
		this.devices = new ArrayList<NDMDevice>();
		plugInternal(directory);
	}

	/**
	 * Tracked devices are freed without calling loseDevice or removeDevice on the host.
	 * unplugInternal runs after the state is cleared, so host helpers called from it would hit a
	 * null interfaceVersion.
	 */
	@Override
	protected final synchronized void unplugNative() {
		for (NDMDevice device : devices) {
			free(device);
		}
		this.interfaceVersion = null;
		this.devices = null;
		this.hostInterface = null;
		this.pPlugin = null;
		unplugInternal();
	}

	protected abstract void plugInternal(String directory);
	protected abstract void unplugInternal();
	protected abstract void free(NDMDevice device);
	/**
	 * Must return the devices available right now; updateDeviceList matches them to tracked
	 * devices with List.contains, which compares with equals.
	 */
	protected abstract List<NDMDevice> updateDeviceListInternal();
	protected abstract String getPluginComponentCategory();
	public abstract EnumSet<NDeviceType> getSupportedDeviceTypes();

	@Override
	protected String getInterfaceType() {
		return INTERFACE_TYPE;
	}

	/**
	 * Two pointer-sized slots are allocated: the first gets the int value of the 1.0 to 1.4 range
	 * and the second gets the interface data pointer. The event-support flags are read only here,
	 * so overrides of them must already return their final answer by this point.
	 */
	@Override
	protected Pointer getInterfaceVersions() {
		// Layout: supported version range, followed by the module interface pointer
		NMemory phVersions = new NMemory(2 * Native.POINTER_SIZE);
		NVersionRange nvr = new NVersionRange(new NVersion(1, 0), new NVersion(1, 4));
		phVersions.setInt(0, nvr.getValue());
		moduleInterface = new NDMInterfaceV1Data(this, isDevicesEventsSupported(), isDeviceEventsSupported());
		phVersions.setPointer(Native.POINTER_SIZE, moduleInterface.getPointer());
		return phVersions;
	}

	@Override
	protected String getComponentName() {
		// With a category of "Camera", the result is the company name followed by " Devices Camera
		// Modules".
		return String.format("%s %s Modules", PLUGIN_COMPONENT_MANAGER, this.getPluginComponentCategory());
	}

	@Override
	protected String getComponentCompany() {
		return COMPONENT_COMPANY;
	}

	/**
	 * Passed into NDMInterfaceV1Data when getInterfaceVersions builds it.
	 */
	protected boolean isDevicesEventsSupported() {
		return false;
	}

	protected boolean isDeviceEventsSupported() {
		return false;
	}

	/**
	 * The name goes to the host as a native string wrapper and the host fills in rValue.
	 * NResult.check throws if the host returns a failure code, and the finally block disposes the
	 * wrapper on both paths.
	 */
	protected boolean isDriverLoaded(String name) {
		if (this.interfaceVersion.getMajor() == 1) {
			NStringWrapper hName = new NStringWrapper(name);
			try {
				BooleanByReference rValue = new BooleanByReference();
				NResult.check(hostInterface.isDriverLoaded.invoke(hName.getHandle(), rValue));
				return rValue.getValue();
			} finally {
				hName.dispose();
			}
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * The device is added to the local list before the host is told. If NResult.check throws, the
	 * device is still in the list.
	 */
	protected void addDevice(NDMDevice device) {
		if (this.interfaceVersion.getMajor() == 1) {
			devices.add(device);
			NResult.check(hostInterface.addDevice.invoke(device.getHandle(), this.pPlugin, null));
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Notifies the host only and leaves the local list as it is; updateDeviceList always follows
	 * it with removeDevice.
	 */
	protected void loseDevice(NDMDevice device) {
		if (this.interfaceVersion.getMajor() == 1) {
			NResult.check(hostInterface.loseDevice.invoke(device.getHandle(), this.pPlugin, null));
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * List.remove takes out the first element equal to the device, then the host is notified.
	 */
	protected void removeDevice(NDMDevice device) {
		if (this.interfaceVersion.getMajor() == 1) {
			devices.remove(device);
			NResult.check(hostInterface.removeDevice.invoke(device.getHandle(), this.pPlugin, null));
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * The host only has this callback from minor version 3 on. At 1.2 the call does nothing, and
	 * at 1.3 or 1.4 it reaches the host.
	 */
	protected void devicePropertyChanged(NDMDevice device, String propertyName) {
		if (this.interfaceVersion.getMajor() == 1) {
			if (this.interfaceVersion.getMinor() >= 3) {
				NStringWrapper hPropertyName = new NStringWrapper(propertyName);
				try {
					NResult.check(hostInterface.devicePropertyChanged.invoke(device.getHandle(), this.pPlugin, hPropertyName.getHandle(), null));
				} finally {
					hPropertyName.dispose();
				}
			}
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Hosts older than 1.4 cannot answer this query, so the method returns true and callers treat
	 * the device as present. The nested try/finally blocks dispose every wrapper already created,
	 * in reverse order, even if a later wrapper or the host call throws.
	 */
	protected boolean isDevicePresent(String cls, String make, String models) {
		if (this.interfaceVersion.getMajor() == 1) {
			if (this.interfaceVersion.getMinor() >= 4) {
				NStringWrapper hCls = new NStringWrapper(cls);
				try {
					NStringWrapper hMake = new NStringWrapper(make);
					try {
						NStringWrapper hModels = new NStringWrapper(models);
						try {
							BooleanByReference rValue = new BooleanByReference();
							NResult.check(hostInterface.isDevicePresent.invoke(hCls.getHandle(), hMake.getHandle(), hModels.getHandle(), rValue));
							return rValue.getValue();
						} finally {
							hModels.dispose();
						}
					} finally {
						hMake.dispose();
					}
				} finally {
					hCls.dispose();
				}
			} else {
				return true;
			}
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Example: tracked [A, B] and available [B, C]. A is lost, removed and freed in that order, B
	 * is left alone, and C is added. If available holds C twice, the second copy is skipped
	 * because addDevice has already put the first one into devices.
	 */
	@Override
	public final synchronized void updateDeviceList() {
		List<NDMDevice> availableDevices = updateDeviceListInternal();
		// Iterate over a copy, since removeDevice modifies the device list
		List<NDMDevice> currentDevices = new ArrayList<NDMDevice>(devices);
		for (NDMDevice device : currentDevices) {
			if (!availableDevices.contains(device)) {
				loseDevice(device);
				removeDevice(device);
				free(device);
			}
		}
		for (NDMDevice device : availableDevices) {
			if (!devices.contains(device)) {
				addDevice(device);
			}
		}
	}

	@Override
	public boolean canUse(Pointer pOtherPlugin) {
		return true;
	}

	/**
	 * Host notifications about devices are ignored by default.
	 */
	@Override
	public void deviceAdded(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
	}

	@Override
	public void deviceLost(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
	}

	@Override
	public void deviceRemoved(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
	}

	/**
	 * The empty default makes both fingerprint-scanner defaults below pick their non-palm values
	 * unless a subclass overrides this.
	 */
	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.noneOf(NDeviceType.class);
	}

	@Override
	public AbstractMap.SimpleEntry<Pointer, Pointer> getDeviceParent(Pointer pDevice) {
		return null;
	}

	@Override
	public abstract String getDeviceId(Pointer pDevice);

	@Override
	public abstract String getDeviceDisplayName(Pointer pDevice);

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return null;
	}

	@Override
	public String getDeviceModel(Pointer pDevice) {
		return null;
	}

	@Override
	public String getDeviceSerialNumber(Pointer pDevice) {
		return null;
	}

	/**
	 * Capture operations have no default behaviour and throw until a subclass overrides them.
	 */
	@Override
	public void startCaptureDeviceCapturing(Pointer pDevice, CaptureDeviceIsCapturingChanged captureDeviceIsCapturingChanged, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NImage getCameraFrame(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stopCaptureDeviceCapturing(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCaptureDeviceCapturing(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Biometric queries default to null, zero or false, which means no biometric capability.
	 */
	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
		return null;
	}

	@Override
	public int getBiometricDeviceVendorId(Pointer pDevice) {
		return 0;
	}

	@Override
	public int getBiometricDeviceProductId(Pointer pDevice) {
		return 0;
	}

	@Override
	public boolean isBiometricDeviceSpoofDetectionSupported(Pointer pDevice) {
		return false;
	}

	@Override
	public boolean getBiometricDeviceSpoofDetection(Pointer pDevice) {
		return false;
	}

	@Override
	public void setBiometricDeviceSpoofDetection(Pointer pDevice, boolean value, Pointer pParam) {
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Always a single-element array: LIVE_SCAN_PALM when the override of getDeviceType reports
	 * PALM_SCANNER, otherwise LIVE_SCAN_PLAIN.
	 */
	@Override
	public NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer pDevice) {
		return new NFImpressionType[] { getDeviceType(pDevice).contains(NDeviceType.PALM_SCANNER)
				? NFImpressionType.LIVE_SCAN_PALM
				: NFImpressionType.LIVE_SCAN_PLAIN };
	}

	/**
	 * Chosen the same way as the impression type: UNKNOWN_PALM for palm scanners, otherwise
	 * UNKNOWN.
	 */
	@Override
	public NFPosition[] getFScannerSupportedPositions(Pointer pDevice) {
		return new NFPosition[] { getDeviceType(pDevice).contains(NDeviceType.PALM_SCANNER)
				? NFPosition.UNKNOWN_PALM : NFPosition.UNKNOWN };
	}

	@Override
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType, NFPosition position, NFPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NFAttributes[] objects, NImage[] images, int imagesLength, FScannerPreview preview, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NEPosition[] getIrisScannerSupportedPositions(Pointer pDevice) {
		return null;
	}

	@Override
	public NBiometricStatus captureIrisScanner(Pointer pDevice, NObject captureInfo, NEPosition position, NEPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NEAttributes[] objects, NImage[] images, int imagesLength, IntByReference pImageCount, IrisScannerPreview preview, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Media queries return null by default, and setCaptureDeviceCurrentFormat ignores its
	 * argument.
	 */
	@Override
	public NMediaType getCaptureDeviceMediaType(Pointer pDevice) {
		return null;
	}

	@Override
	public NMediaFormat[] getCaptureDeviceFormats(Pointer pDevice) {
		return null;
	}

	@Override
	public NMediaFormat getCaptureDeviceCurrentFormat(Pointer pDevice) {
		return null;
	}

	@Override
	public void setCaptureDeviceCurrentFormat(Pointer pDevice, NMediaFormat format, Pointer pParam) {
	}

	@Override
	public NSoundBuffer getMicrophoneSoundSample(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void startBiometricDeviceSequence(Pointer pDevice, Pointer pParam) {
	}

	@Override
	public void endBiometricDeviceSequence(Pointer pDevice, Pointer pParam) {
	}

	/**
	 * Connecting by parameters is switched off by default, and connectToDevice returns null to
	 * match.
	 */
	@Override
	public boolean isConnectToDeviceSupported() {
		return false;
	}

	@Override
	public NParameterDescriptor[] getConnectToDeviceParameters() {
		return null;
	}

	@Override
	public NDMDevice connectToDevice(NPropertyBag parameters, Pointer pParam) throws Exception {
		return null;
	}

	@Override
	public void disconnectFromDevice(Pointer pDevice, Pointer pParam) {
	}

	@Override
	public NDevicePropertyDescriptor[] getDeviceProperties(Pointer pDevice) {
		return null;
	}

	/**
	 * A notification from the host to the module, which is ignored here. It is separate from the
	 * protected overload that sends a property change to the host.
	 */
	@Override
	public void devicePropertyChanged(Pointer pDevice, Pointer pPlugin, String propertyName, Pointer pParam) {
	}

	/**
	 * Camera focus is reported as unsupported, and the focus setters and reset below do nothing.
	 */
	@Override
	public boolean isCameraFocusSupported(Pointer pDevice) {
		return false;
	}

	@Override
	public boolean isCameraFocusRegionSupported(Pointer pDevice) {
		return false;
	}

	@Override
	public Rectangle2D.Float getCameraFocusRegion(Pointer pDevice) {
		return null;
	}

	@Override
	public void setCameraFocusRegion(Pointer pDevice, Rectangle2D.Float value, Pointer pParam) {
	}

	@Override
	public void resetCameraFocus(Pointer pDevice, Pointer pParam) {
	}

	@Override
	public NCameraStatus focusCamera(Pointer pDevice, Pointer pParam) {
		return null;
	}

	/**
	 * Still capture is reported as unsupported, so the still-format getters return null and
	 * captureCameraStill returns no status.
	 */
	@Override
	public boolean isCameraStillCaptureSupported(Pointer pDevice) {
		return false;
	}

	@Override
	public NVideoFormat[] getCameraStillFormats(Pointer pDevice) {
		return null;
	}

	@Override
	public NVideoFormat getCameraCurrentStillFormat(Pointer pDevice) {
		return null;
	}

	@Override
	public void setCameraCurrentStillFormat(Pointer pDevice, NVideoFormat format, Pointer pParam) {
	}

	/**
	 * Unlike captureCameraStill, starting a camera capture throws when it has not been overridden.
	 */
	@Override
	public void startCameraCapturing(Pointer pDevice, CaptureDeviceIsCapturingChanged captureDeviceIsCapturingChanged, CameraStillCaptured cameraStillCaptured, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NCameraStatus captureCameraStill(Pointer pDevice, Pointer pParam) {
		return null;
	}
}
