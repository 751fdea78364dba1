package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFFPExtendedDataData;
import com.pelnenor.io.NBuffer;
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

/**
 * Extended-data entry made of a code and a data buffer. The constructor keeps the given NBuffer
 * reference as is, and this class never disposes it, so the caller owns the buffer.
 */
public final class BDIFFPExtendedData {

	/**
	 * A short is signed, -32768 to 32767. A code above 32767 shows up negative here; for example,
	 * 0xFFFF reads as -1.
	 */
	public short code;
	public NBuffer data;

	static {
		Native.register(BDIFFPExtendedData.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPExtendedDataTypeOf(rhValue);
			}
		}, BDIFFPExtendedData.class, BDIFFPExtendedDataData.class);
	}

	private native static int BdifFPExtendedDataTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(BdifFPExtendedDataTypeOf(rhObject));
		HNObject hValue = rhObject.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling the local passes the reference to the returned NType, so the finally block
			// unreferences only on failure.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private native static int BdifFPExtendedDataToStringN(BDIFFPExtendedDataData value, HNString rhValue, HNStringByReference rhResult);

	public BDIFFPExtendedData(short code, NBuffer data) {
		this.code = code;
		this.data = data;
	}

	/**
	 * Returns a {@code String} that represents this object. (Invokes
	 * {@linkplain #toString(String)} with {@code null} as an argument)
	 *
	 * @return {@code String} that represents this object.
	 */
	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * Returns a {@code String} that represents this object.
	 *
	 * @param format {@code String} that represents the desired format of output.
	 * @return {@code String} that represents this object.
	 */
	public final String toString(String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			// This object is set into a temporary native struct for the call. The struct is
			// disposed even when the call throws, but the NBuffer in data is left alone.
			BDIFFPExtendedDataData value = new BDIFFPExtendedDataData();
			try {
				value.setObject(this);
				HNStringByReference rhResult = new HNStringByReference();
				NResult.check(BdifFPExtendedDataToStringN(value, f.getHandle(), rhResult));
				HNString hResult = rhResult.getValue();
				try {
					// The conversion must finish before the native string is freed in finally.
					return NTypes.toString(hResult);
				} finally {
					NTypes.free(hResult);
				}
			} finally {
				value.dispose();
			}
		} finally {
			f.dispose();
		}
	}

}
