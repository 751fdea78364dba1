/*
 * Exposes a native Type-9 record handle as Java values: impression type, minutia-format flag,
 * minutiae, cores, deltas and the embedded finger minutiae buffer. Every getter hands a lambda to
 * a NativeList helper, and the lambda calls a native function with getHandle() and the
 * out-argument the helper supplies. The three list getters pair a count function with an
 * index-to-element function.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFCoreData;
import com.pelnenor.biometrics.standards.jna.ANFDeltaData;
import com.pelnenor.biometrics.standards.jna.ANFPMinutiaData;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.List;

/**
 * A Type-9 record: minutiae data, in the standard format or as an embedded finger minutiae record.
 */
public final class ANType9Record extends ANASCIIRecord {

	static {
		// Binds the native methods of this class to NBiometrics.NATIVE_LIBRARY; being in the
		// static initializer, it runs before any of them can be called.
		Native.register(ANType9Record.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the type-of function, this class and a factory that wraps a handle as
		// ANType9Record with claimHandle false.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType9RecordTypeOf(rhValue);
			}
		}, ANType9Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType9Record(handle, false);
			}
		});
	}

	private static native int ANType9RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANType9Record::ANType9RecordTypeOf);
	}

	/**
	 * Private: in the shown code the only caller is the registered factory.
	 */
	private ANType9Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Each native takes the record handle and writes its result into its last argument; the
	 * indexed forms fill a data structure for one entry.
	 */
	private static native int ANType9RecordGetMinutiaFormat(HNObject hRecord, BooleanByReference rValue);
	private static native int ANType9RecordGetImpressionType(HNObject hRecord, IntByReference rValue);
	private static native int ANType9RecordGetMinutiaCount(HNObject hRecord, IntByReference rValue);
	private static native int ANType9RecordGetMinutia(HNObject hRecord, int index, ANFPMinutiaData pValue);
	private static native int ANType9RecordGetCoreCount(HNObject hRecord, IntByReference rValue);
	private static native int ANType9RecordGetCore(HNObject hRecord, int index, ANFCoreData pValue);
	private static native int ANType9RecordGetDeltaCount(HNObject hRecord, IntByReference rValue);
	private static native int ANType9RecordGetDelta(HNObject hRecord, int index, ANFDeltaData pValue);
	/**
	 * Gives the embedded finger minutiae record's data, or a null handle when there is none.
	 */
	private static native int ANType9RecordGetFMRecordBuffer(HNObject hRecord, HNObjectByReference rhValue);

	/**
	 * Whether the record holds minutiae in the standard format.
	 */
	public boolean isMinutiaFormat() {
		return NativeList.getBoolean(r -> ANType9RecordGetMinutiaFormat(getHandle(), r));
	}

	public BDIFFPImpressionType getImpressionType() {
		// The raw native int goes through BDIFFPImpressionType.get, whose constants carry codes
		// such as 10 for LIVE_SCAN_PALM.
		return BDIFFPImpressionType.get(NativeList.getInt(r -> ANType9RecordGetImpressionType(getHandle(), r)));
	}

	public List<ANFPMinutia> getMinutiae() {
		// Count and elements are fetched through lambdas that call getHandle() each time they run,
		// and each element call fills a new ANFPMinutiaData, so no structure is shared between
		// entries.
		return new NativeList<>(() -> NativeList.getInt(r -> ANType9RecordGetMinutiaCount(getHandle(), r)),
				i -> NativeList.getStruct(new ANFPMinutiaData(), d -> ANType9RecordGetMinutia(getHandle(), i, d)));
	}

	public List<ANFCore> getCores() {
		return new NativeList<>(() -> NativeList.getInt(r -> ANType9RecordGetCoreCount(getHandle(), r)),
				i -> NativeList.getStruct(new ANFCoreData(), d -> ANType9RecordGetCore(getHandle(), i, d)));
	}

	public List<ANFDelta> getDeltas() {
		return new NativeList<>(() -> NativeList.getInt(r -> ANType9RecordGetDeltaCount(getHandle(), r)),
				i -> NativeList.getStruct(new ANFDeltaData(), d -> ANType9RecordGetDelta(getHandle(), i, d)));
	}

	/**
	 * The data of the embedded finger minutiae record, or null when there is none.
	 */
	public NBuffer getFMRecordBuffer() {
		return NativeList.getObject(NBuffer.class, r -> ANType9RecordGetFMRecordBuffer(getHandle(), r));
	}

}
