/*
 * Wraps a native finger-vein user handle and exposes its id, images and template record through
 * native getters. The static block registers the native methods and adds a type mapping whose
 * factory builds users from handles. Each object getter follows the same steps: it calls the
 * native function, wraps the returned handle, and releases the handle only if no wrapper was
 * produced, so a failed wrap does not keep an extra reference.
 */
package com.pelnenor.biometrics.ffv;

import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.biometrics.client.NBiometricClient;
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
 * User stored in the NFFV database.
 */
public final class NFFVUser extends NObject {

	static {
		Native.register(NFFVUser.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NffvUserTypeOf(rhValue);
			}
		}, NFFVUser.class, new FromHandle() {
			public NObject fromHandle(HNObject handle) {
				// The factory passes incRef as false, so the new wrapper takes over the handle's
				// existing reference instead of adding one.
				return new NFFVUser(handle, false);
			}
		});
	}

	private NFFVUser(HNObject handle, boolean incRef) {
		super(handle, incRef);
	}

	private native static int NffvUserTypeOf(HNObjectByReference rhValue);

	private native static int NffvUserGetId(HNObject hUser, IntByReference rValue);

	private native static int NffvUserGetOriginalImage(HNObject hUser, HNObjectByReference rhImage);

	private native static int NffvUserGetImageEx(HNObject hUser, HNObjectByReference rhValue);

	private native static int NffvUserGetRecord(HNObject hUser, HNObjectByReference rhRecord);

	/**
	 * Returns NFFVUser native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NffvUserTypeOf(rhType));
		HNObject hType = rhType.getValue();
		// type stays null if fromHandle throws, so the finally block unrefs the handle; on success
		// the NType keeps it.
		NType type = null;
		try {
			type = fromHandle(hType, true, true, NType.class);
		} finally {
			if (type == null) {
				unref(hType);
			}
		}
		return type;
	}

	/**
	 * Image of the user.
	 */
	public NImage getImage() {
		HNObjectByReference rhImage = new HNObjectByReference();
		NResult.check(NffvUserGetImageEx(getHandle(), rhImage));
		HNObject hImage = rhImage.getValue();
		NImage image = null;
		try {
			// Same ownership steps as nativeTypeOf: the handle is released only when no image
			// wrapper was created.
			image = NObject.fromHandle(hImage, true, true, NImage.class);
		} finally {
			if (image == null) {
				NObject.unref(hImage);
			}
		}
		return image;
	}

	/**
	 * Unique identifier.
	 */
	public int getId() {
		IntByReference rId = new IntByReference();
		NResult.check(NffvUserGetId(getHandle(), rId));
		return rId.getValue();
	}

	/**
	 * Original image of the user.
	 */
	public NImage getOriginalImage() {
		HNObjectByReference rhImage = new HNObjectByReference();
		NResult.check(NffvUserGetOriginalImage(getHandle(), rhImage));
		HNObject hImage = rhImage.getValue();
		NImage image = null;
		try {
			image = NObject.fromHandle(hImage, true, true, NImage.class);
		} finally {
			if (image == null) {
				NObject.unref(hImage);
			}
		}
		return image;
	}

	/**
	 * Template record of the user.
	 */
	public NFRecord getRecord() {
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(NffvUserGetRecord(getHandle(), rhRecord));
		HNObject hRecord = rhRecord.getValue();
		NFRecord record = null;
		try {
			// Passes false as the third flag, where the image getters pass true.
			record = NObject.fromHandle(hRecord, true, false, NFRecord.class);
		} finally {
			if (record == null) {
				NObject.unref(hRecord);
			}
		}
		return record;
	}

}
