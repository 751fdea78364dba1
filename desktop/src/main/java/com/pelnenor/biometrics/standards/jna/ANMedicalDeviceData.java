/*
 * Converts ANMedicalDevice, which holds six strings, to and from a native structure of six
 * consecutive string handles. doSetObject wraps each string and hands all six handles plus this
 * structure to the native create call. doGetObject reads the handles back in the same order:
 * device type, manufacturer, make, model, serial number and comment. doDisposeContent passes the
 * structure to the native dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANMedicalDevice;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANMedicalDeviceData extends NStructure<ANMedicalDevice> {

	static {
		// Binds the native create and dispose methods to the NBiometrics native library through
		// JNA direct mapping.
		Native.register(ANMedicalDeviceData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANMedicalDeviceCreateN(HNString deviceType, HNString deviceManufacturer, HNString deviceMake, HNString deviceModel, HNString deviceSerialNumber, HNString comment, ANMedicalDeviceData pMobileGadget);

	private static native int ANMedicalDeviceDispose(Pointer pMobileGadget);

	public ANMedicalDeviceData() {
		// Six pointers with no padding: 48 bytes with 8-byte pointers and 24 with 4-byte pointers.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pMobileGadget) {
		NResult.check(ANMedicalDeviceDispose(pMobileGadget));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANMedicalDevice doGetObject() {
		// Field k is read at k pointer sizes from the start. With 8-byte pointers, the device type
		// handle is at 0 and the comment handle is at 40.
		return new ANMedicalDevice(
				NTypes.toString(new HNString(getPointer(0))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANMedicalDevice value) {
		// The six wrappers are nested so that each is disposed in its own finally block, in
		// reverse creation order. A failure while creating a later wrapper, or in the native call,
		// still releases every wrapper created before it.
		NStringWrapper hDeviceType = new NStringWrapper(value.deviceType);
		try {
			NStringWrapper hDeviceManufacturer = new NStringWrapper(value.deviceManufacturer);
			try {
				NStringWrapper hDeviceMake = new NStringWrapper(value.deviceMake);
				try {
					NStringWrapper hDeviceModel = new NStringWrapper(value.deviceModel);
					try {
						NStringWrapper hDeviceSerialNumber = new NStringWrapper(value.deviceSerialNumber);
						try {
							NStringWrapper hComment = new NStringWrapper(value.comment);
							try {
								NResult.check(ANMedicalDeviceCreateN(hDeviceType.getHandle(), hDeviceManufacturer.getHandle(), hDeviceMake.getHandle(), hDeviceModel.getHandle(), hDeviceSerialNumber.getHandle(), hComment.getHandle(), this));
							} finally {
								hComment.dispose();
							}
						} finally {
							hDeviceSerialNumber.dispose();
						}
					} finally {
						hDeviceModel.dispose();
					}
				} finally {
					hDeviceMake.dispose();
				}
			} finally {
				hDeviceManufacturer.dispose();
			}
		} finally {
			hDeviceType.dispose();
		}
	}

}
