/*
 * Holds a file format as a native block of two native string handles, for file type and decoding
 * instructions, filled and released by native library calls. Writing wraps each Java string in a
 * temporary handle and passes both to ANFileFormatCreateN, which fills this block. Reading
 * converts each stored handle back to a Java String. Disposing the content calls
 * ANFileFormatDispose on this block.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANFileFormat;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANFileFormatData extends NStructure<ANFileFormat> {

	static {
		// Links the native methods below to the biometrics library through JNA direct mapping when
		// the class loads.
		Native.register(ANFileFormatData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANFileFormatData() {
		// Two pointers: 16 bytes on 64-bit, 8 on 32-bit.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANFileFormatDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		ANFileFormatData.dispose(this);
	}

	@Override
	protected ANFileFormat doGetObject() {
		String fileType = NTypes.toString(new HNString(getPointer(0)));
		// The second handle starts one pointer in, at 8 on 64-bit.
		String decodingInstructions = NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE)));
		return new ANFileFormat(fileType, decodingInstructions);
	}

	@Override
	protected void doSetObject(ANFileFormat value) {
		NStringWrapper hFileType = new NStringWrapper(value.fileType);
		// The try blocks are nested so each temporary wrapper is disposed even if creating the
		// second wrapper or the native call throws; the inner wrapper is released first.
		try {
			NStringWrapper hDecodingInstructions = new NStringWrapper(value.decodingInstructions);
			try {
				NResult.check(ANFileFormatCreateN(hFileType.getHandle(), hDecodingInstructions.getHandle(), this));
			} finally {
				hDecodingInstructions.dispose();
			}
		} finally {
			hFileType.dispose();
		}
	}

	private static native int ANFileFormatDispose(Pointer pValue);

	private static native int ANFileFormatCreateN(HNString fileType, HNString decodingInstructions, ANFileFormatData data);

}
