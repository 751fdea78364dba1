/*
 * Wraps a native Type-8 record handle and exposes its pen vectors as a list that is bound to the
 * record. The static block binds the native functions and registers the class. Each record builds
 * one PenVectorCollection when it is constructed. The collection's lambdas read the vector count
 * and each vector from the native record through the owner's handle, at the time they are invoked.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANPenVectorData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * A Type-8 record: a signature, as an image or as pen vectors.
 */
public final class ANType8Record extends ANBinaryRecord {

	static {
		Native.register(ANType8Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType8RecordTypeOf(rhValue);
			}
		}, ANType8Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType8Record(handle, false);
			}
		});
	}

	private static native int ANType8RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANType8Record::ANType8RecordTypeOf);
	}

	private ANType8Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int ANType8RecordGetPenVectorCount(HNObject hRecord, IntByReference rValue);
	private static native int ANType8RecordGetPenVector(HNObject hRecord, int index, ANPenVectorData pValue);

	/**
	 * The pen vectors of the record, read from it on each access.
	 */
	public static final class PenVectorCollection extends NativeList<ANPenVector> {

		PenVectorCollection(ANType8Record owner) {
			// getInt and getStruct are inherited from NativeList, so they need no qualifier here;
			// each element is fetched into a fresh ANPenVectorData.
			super(() -> getInt(r -> ANType8RecordGetPenVectorCount(owner.getHandle(), r)),
					i -> getStruct(new ANPenVectorData(), d -> ANType8RecordGetPenVector(owner.getHandle(), i, d)));
		}

	}

	/**
	 * Field initializers run after super(handle, claimHandle) returns, and the lambdas call
	 * owner.getHandle() only when invoked, so passing this here is enough.
	 */
	private final PenVectorCollection penVectors = new PenVectorCollection(this);

	/**
	 * Returns the same collection object on every call.
	 */
	public PenVectorCollection getPenVectors() {
		return penVectors;
	}

}
