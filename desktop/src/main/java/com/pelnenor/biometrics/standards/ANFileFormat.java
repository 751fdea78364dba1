package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFileFormatData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Represents a file format: the file type and its decoding instructions.
 */
public final class ANFileFormat {

	////// Begin Class mapping
	static {
		// Natives are bound before the type map needs ANFileFormatTypeOf.
		Native.register(ANFileFormat.class, NBiometrics.NATIVE_LIBRARY);
		// Maps this plain class as a structure type, paired with ANFileFormatData.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFileFormatTypeOf(rhValue);
			}
		}, ANFileFormat.class, ANFileFormatData.class);
	}
	////// End Class mapping

	private static native int ANFileFormatTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFileFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Handle ownership passes to the NType; if wrapping fails, the finally block
			// unreferences it.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	////// Begin Fields
	/**
	 * Type/Format of a file associated with the encoding.
	 */
	public String fileType;

	/**
	 * Special decoding instructions for the file type.
	 */
	public String decodingInstructions;
	////// End Fields

	/**
	 * Creates an new empty object.
	 */
	public ANFileFormat() {
		// Both components start null.
		this(null, null);
	}

	/**
	 * Creates an new object with the specified component values.
	 * @param fileType Type/Format of a file associated with the encoding.
	 * @param decodingInstructions For special decoding instructions.
	 */
	public ANFileFormat(String fileType, String decodingInstructions) {
		// Values are stored as given; null and empty strings are not checked.
		this.fileType = fileType;
		this.decodingInstructions = decodingInstructions;
	}

}
