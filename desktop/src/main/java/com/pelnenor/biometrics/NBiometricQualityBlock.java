/*
 * Plain Java value holding three numbers, with no native handle behind it. Loading the class binds
 * its type query to the NBiometrics library and passes NTypeMap.addStructure this class along with
 * NBiometricQualityBlockData. nativeTypeOf wraps the native type as an NType.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NBiometricQualityBlockData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A quality score together with the vendor and the algorithm that computed it.
 */
public final class NBiometricQualityBlock {

	static {
		Native.register(NBiometricQualityBlock.class, NBiometrics.NATIVE_LIBRARY);
		// addStructure pairs this Java class with the NBiometricQualityBlockData class.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricQualityBlockTypeOf(rhValue);
			}
		}, NBiometricQualityBlock.class, NBiometricQualityBlockData.class);
	}

	private static native int NBiometricQualityBlockTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricQualityBlockTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The handle stays with the NType once wrapped; unref in finally only gets it if
			// fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Java bytes are signed, so a score above 127 reads as negative: 200 is held as -56 and comes
	 * back with value & 0xFF.
	 */
	public byte qualityScore;
	/**
	 * Both ids are signed shorts; codes of 0x8000 and above appear negative unless masked with &
	 * 0xFFFF.
	 */
	public short qualityAlgorithmVendorId;
	public short qualityAlgorithmId;

	/**
	 * Stores the three values as given, with no range checks; the fields stay public and mutable
	 * afterwards.
	 */
	public NBiometricQualityBlock(byte qualityScore, short qualityAlgorithmVendorId, short qualityAlgorithmId) {
		this.qualityScore = qualityScore;
		this.qualityAlgorithmVendorId = qualityAlgorithmVendorId;
		this.qualityAlgorithmId = qualityAlgorithmId;
	}
}
