package com.pelnenor.devices;

import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Represents a camera capable of video capturing.
 *
 * @see NCaptureDevice
 */
public final class NCamera extends NCaptureDevice {

	///////////////////////// native methods /////////////////////////
	private static native int NCameraTypeOf(HNObjectByReference rhValue);

	/**
	 * Gives the next frame of a capturing camera, or a null handle when there is none.
	 */
	private static native int NCameraGetFrame(HNObject hCamera, HNObjectByReference rhValue);

	static {
		Native.register(NCamera.class, NDevices.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NCameraTypeOf(rhValue);
			}
		}, NCamera.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NCamera(handle, false);
			}
		}, NImage.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCameraTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NCamera(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Gets the next frame; the caller disposes it.
	 *
	 * @return the frame, or null when the camera gives none.
	 */
	public NImage getFrame() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCameraGetFrame(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImage value = fromHandle(hValue, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

}
