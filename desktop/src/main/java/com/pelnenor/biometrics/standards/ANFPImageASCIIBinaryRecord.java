/*
 * Wraps native tagged-field finger and palm image records and reads their pixel scales and the
 * unit those scales use. The static block binds the native functions and registers the class, its
 * factory and the subclasses ANType13Record, ANType14Record and ANType15Record with NTypeMap. Each
 * getter hands NativeList.getInt a call on the current handle and returns the int it reads. The
 * values therefore come from native code on every call.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * A record with tagged fields that holds a finger or palm print image (Type-13 to Type-15).
 */
public class ANFPImageASCIIBinaryRecord extends ANImageASCIIBinaryRecord {

	static {
		Native.register(ANFPImageASCIIBinaryRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFPImageAsciiBinaryRecordTypeOf(rhValue);
			}
		}, ANFPImageASCIIBinaryRecord.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANFPImageASCIIBinaryRecord(handle, false);
			}
		}, ANType13Record.class, ANType14Record.class, ANType15Record.class);
	}

	/**
	 * JNA direct mapping looks up each symbol by its method name. Renaming these methods to the
	 * class's ASCII spelling would change the symbol that gets looked up.
	 */
	private static native int ANFPImageAsciiBinaryRecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANFPImageASCIIBinaryRecord::ANFPImageAsciiBinaryRecordTypeOf);
	}

	ANFPImageASCIIBinaryRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int ANFPImageAsciiBinaryRecordGetScaleUnits(HNObject hRecord, IntByReference rValue);
	private static native int ANFPImageAsciiBinaryRecordGetHorzPixelScale(HNObject hRecord, IntByReference rValue);
	private static native int ANFPImageAsciiBinaryRecordGetVertPixelScale(HNObject hRecord, IntByReference rValue);

	/**
	 * The unit of the pixel scales.
	 */
	public BDIFScaleUnits getScaleUnits() {
		// The raw int goes through BDIFScaleUnits.get to become an enum constant before it is
		// returned.
		return BDIFScaleUnits.get(NativeList.getInt(r -> ANFPImageAsciiBinaryRecordGetScaleUnits(getHandle(), r)));
	}

	/**
	 * Pixels per scale unit across the image.
	 */
	public int getHorzPixelScale() {
		return NativeList.getInt(r -> ANFPImageAsciiBinaryRecordGetHorzPixelScale(getHandle(), r));
	}

	/**
	 * Pixels per scale unit down the image.
	 */
	public int getVertPixelScale() {
		return NativeList.getInt(r -> ANFPImageAsciiBinaryRecordGetVertPixelScale(getHandle(), r));
	}

}
