/*
 * Holds a certification authority id and scheme id as a plain Java value and hands text formatting
 * to the native library. The static block binds the native methods through JNA and registers the
 * class with NTypeMap as a structure paired with BDIFCertificationBlockData. toString copies the
 * fields into that data object, calls the native formatter, then converts and frees the returned
 * native string.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFCertificationBlockData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

public final class BDIFCertificationBlock {

	static {
		Native.register(BDIFCertificationBlock.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifCertificationBlockTypeOf(rhValue);
			}
		}, BDIFCertificationBlock.class, BDIFCertificationBlockData.class);
		Native.register(BDIFCertificationBlock.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int BdifCertificationBlockTypeOf(HNObjectByReference rhValue);

	private static native int BdifCertificationBlockToStringN(BDIFCertificationBlockData value, HNString format, HNStringByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifCertificationBlockTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// After a successful wrap the finally block gets null instead of the handle now held
			// by the NType. If fromHandle throws, the raw handle still goes to unref.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public short certificationAuthorityId;
	public BDIFCertificationSchemeID certificationSchemeId;

	public BDIFCertificationBlock() {
		// Defaults are authority id 0 and scheme NONE.
		this((short)0, BDIFCertificationSchemeID.NONE);
	}

	public BDIFCertificationBlock(short certificationAuthorityId, BDIFCertificationSchemeID certificationSchemeId) {
		this.certificationAuthorityId = certificationAuthorityId;
		this.certificationSchemeId = certificationSchemeId;
	}

	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * A null format, as passed by toString(), is still wrapped and handed to the native call. Each
	 * resource has its own finally, so a failing check still releases the native string, then the
	 * data copy, then the format wrapper.
	 */
	public final String toString(String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			BDIFCertificationBlockData value = new BDIFCertificationBlockData();
			try {
				value.setObject(this);

				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(BdifCertificationBlockToStringN(value, f.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					NTypes.free(hValue);
				}
			} finally {
				value.dispose();
			}
		} finally {
			f.dispose();
		}
	}
}
