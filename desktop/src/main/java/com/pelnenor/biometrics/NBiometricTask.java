package com.pelnenor.biometrics;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NExpandableObject;
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;

/**
 * Represents a request that groups one or more biometric operations to be
 * performed on a collection of subjects.
 *
 * @see NBiometricEngine
 * @see NSubject
 */
public final class NBiometricTask extends NExpandableObject {

	/**
	 * Collection of subjects being processed by the task.
	 *
	 * @see NSubject
	 */
	public static final class SubjectCollection extends NObjectCollection<NSubject> {

		/**
		 * Wraps the task's native subject list. Only index-based removal, insert, append, set and
		 * clear are backed by native calls; the members below that throw
		 * UnsupportedOperationException have no native counterpart.
		 */
		SubjectCollection(NBiometricTask owner) {
			super(NSubject.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NBiometricTaskClearSubjects(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NBiometricTaskGetSubject(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NBiometricTaskGetSubjectCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NBiometricTaskSetSubjectCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NBiometricTaskGetSubjectCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NBiometricTaskRemoveSubjectAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// Ranges cannot be removed in one call; subjects must be removed one index at a time.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NSubject> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NBiometricTaskGetSubjects(handle, rarhValues, rValueCount);
		}

		@Override
		protected boolean supportsGetAllOut() {
			// Returning true pairs with getAllOutNative, the bulk read this collection implements;
			// getAllNative throws.
			return true;
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NBiometricTaskSetSubject(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Appends and reports through rIndex the position the native list gave the subject.
			return NBiometricTaskAddSubject(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			// Inserts at the given index instead of appending.
			return NBiometricTaskInsertSubject(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Removal by value is not supported; look up the index and remove by index.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	static {
		// Registration binds every native method of this class and must run before any of them is
		// called, hence the static initializer.
		Native.register(NBiometricTask.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(
				new NCore.NativeTypeOf() {

					@Override
					public int typeOf(HNObjectByReference rhValue) {
						return NBiometricTaskTypeOf(rhValue);
					}
				},
				NBiometricTask.class,
				new NObject.FromHandle() {

					@Override
					public NObject fromHandle(HNObject handle) {
						// Handles produced by the native layer are wrapped with claimHandle false,
						// unlike the public constructor, which passes true for the handle it
						// creates.
						return new NBiometricTask(handle, false);
					}
				},
				NBiometricOperation.class,
				NSubject.class,
				NBiometricConnection.class,
				NBiometricEngine.class
		);

	}

	private static native int NBiometricTaskTypeOf(HNObjectByReference rhValue);

	private static native int NBiometricTaskCreate(int operations, HNObjectByReference rhValue);

	private static native int NBiometricTaskGetOperations(HNObject handle, IntByReference rValue);

	private static native int NBiometricTaskSetOperations(HNObject handle, int value);

	private static native int NBiometricTaskGetTimeout(HNObject handle, LongByReference rValue);

	private static native int NBiometricTaskSetTimeout(HNObject handle, long value);

	private static native int NBiometricTaskGetStatus(HNObject handle, IntByReference rValue);

	private static native int NBiometricTaskGetBiometric(HNObject handle, HNObjectByReference rhValue);

	private static native int NBiometricTaskSetBiometric(HNObject handle, HNObject hValue);

	private static native int NBiometricTaskGetConnection(HNObject handle, HNObjectByReference rhValue);

	private static native int NBiometricTaskSetConnection(HNObject handle, HNObject hValue);

	private static native int NBiometricTaskGetGalleryId(HNObject handle, HNStringByReference rhValue);

	private static native int NBiometricTaskSetGalleryId(HNObject handle, HNString hValue);

	private static native int NBiometricTaskGetStatistics(HNObject handle, HNObjectByReference rhValue);

	private static native int NBiometricTaskGetError(HNObject handle, HNObjectByReference rhValue);

	private static native int NBiometricTaskGetSubjectCount(HNObject handle, IntByReference rValue);

	private static native int NBiometricTaskGetSubject(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NBiometricTaskGetSubjects(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NBiometricTaskGetSubjectCapacity(HNObject handle, IntByReference rValue);

	private static native int NBiometricTaskSetSubjectCapacity(HNObject handle, int value);

	private static native int NBiometricTaskSetSubject(HNObject handle, int index, HNObject hValue);

	private static native int NBiometricTaskAddSubject(HNObject handle, HNObject hValue, IntByReference rIndex);

	private static native int NBiometricTaskInsertSubject(HNObject handle, int index, HNObject hValue);

	private static native int NBiometricTaskRemoveSubjectAt(HNObject handle, int index);

	private static native int NBiometricTaskClearSubjects(HNObject handle);

	private final SubjectCollection subjects;

	private static HNObject create(EnumSet<NBiometricOperation> operations) {
		// Checked before converting, so a null set raises NullPointerException naming the argument
		// instead of failing inside NTypes.getValue.
		if (operations == null) {
			throw new NullPointerException("operations");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricTaskCreate(NTypes.getValue(operations), rhValue));
		return rhValue.getValue();
	}

    /**
     * Gets the native type of this class.
     *
     * @return native type of this class.
     */
    public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricTaskTypeOf(rhValue));
        // Same hand-off as getBiometric: the handle is released in finally only if wrapping it
        // fails.
        HNObject hValue = rhValue.getValue();
        try {
            NType value = fromHandle(hValue, true, true, NType.class);
            hValue = null;
            return value;
        } finally {
            unref(hValue);
        }
	}

	private NBiometricTask(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		// Built after super has stored the handle; getSubjects always returns this single
		// instance.
		this.subjects = new SubjectCollection(this);
	}

	/**
	 * Initializes a new instance of the {@link NBiometricTask} class
	 * with the specified biometric operations to be processed.
	 *
	 * @param operations Operations to be performed within the task.
	 * @see NBiometricOperation
	 * @see NBiometricEngine
	 */
	public NBiometricTask(EnumSet<NBiometricOperation> operations) {
		// create is static so it can run before the superclass constructor; a null set fails there
		// before any native object exists.
		this(create(operations), true);
	}

	/**
	 * Gets the current status of performed task.
	 *
	 * @return The current status of performed task.
	 */
	public NBiometricStatus getStatus() {
		IntByReference rValue = new IntByReference();
		NResult.check(NBiometricTaskGetStatus(getHandle(), rValue));
		return NBiometricStatus.get(rValue.getValue());
	}

	/**
	 * Gets operations to be performed.
	 *
	 * @return Biometric operations to be performed.
	 */
	public EnumSet<NBiometricOperation> getOperations() {
		IntByReference rValue = new IntByReference();
		NResult.check(NBiometricTaskGetOperations(getHandle(), rValue));
		return NBiometricOperation.getSet(rValue.getValue());
	}

	/**
	 * Sets operations to be performed.
	 *
	 * @param value Biometric operations to be performed.
	 */
	public void setOperations(EnumSet<NBiometricOperation> value) {
		// Same null rule as the constructor; the set is converted to one native int.
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(NBiometricTaskSetOperations(getHandle(), NTypes.getValue(value)));
	}

	/**
	 * Gets the maximum time to perform the task.
	 *
	 * @return The maximum time to perform the task.
	 */
	public long getTimeout() {
		LongByReference rValue = new LongByReference();
		NResult.check(NBiometricTaskGetTimeout(getHandle(), rValue));
		// The native value is converted with NTypes.toDuration, and setTimeout uses the matching
		// toNativeDuration, so the two stay symmetric.
		return NTypes.toDuration(rValue.getValue());
	}

	/**
	 * Sets the maximum time to perform the task.
	 *
	 * @param value The maximum time to perform the task.
	 */
	public void setTimeout(long value) {
		NResult.check(NBiometricTaskSetTimeout(getHandle(), NTypes.toNativeDuration(value)));
	}

	/**
	 * Gets the biometric object that is assigned to the task.
	 *
	 * @return The biometric object that is assigned to the task.
	 */
	public NBiometric getBiometric() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricTaskGetBiometric(getHandle(), rhValue));
        HNObject hValue = rhValue.getValue();
        try {
            // fromHandle is given ownership of the reference; clearing hValue below stops the
            // finally block from releasing a handle the wrapper now holds, while a throw from
            // fromHandle still leaves it to be released.
            NBiometric value = fromHandle(hValue, true, true, NBiometric.class);
            hValue = null;
            return value;
        } finally {
            unref(hValue);
        }
    }

	/**
	 * Sets the biometric object that is assigned to the task.
	 *
	 * @param value The biometric object that is assigned to the task.
	 */
	public void setBiometric(NBiometric value) {
		NResult.check(NBiometricTaskSetBiometric(getHandle(), toHandle(value)));
	}

	/**
	 * Gets the biometric connection that is used to perform the task.
	 *
	 * @return The biometric connection that is used to perform the task.
	 */
	public NBiometricConnection getConnection() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricTaskGetConnection(getHandle(), rhValue));
        // Same hand-off as getBiometric: the handle is released in finally only if wrapping it
        // fails.
        HNObject hValue = rhValue.getValue();
        try {
            NBiometricConnection value = fromHandle(hValue, true, true, NBiometricConnection.class);
            hValue = null;
            return value;
        } finally {
            unref(hValue);
        }
    }

	/**
	 * Sets the biometric connection that is used to perform the task.
	 *
	 * @param value The biometric connection that is used to perform the task.
	 */
	public void setConnection(NBiometricConnection value) {
		NResult.check(NBiometricTaskSetConnection(getHandle(), toHandle(value)));
	}

	/**
	 * Gets the name of the gallery to enroll subjects to.
	 *
	 * @return The name of the gallery to enroll subjects to.
	 * @see #getSubjects()
	 */
	public String getGalleryId() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NBiometricTaskGetGalleryId(getHandle(), rhValue));
		try {
			// The native string is freed in finally, so it is released even when conversion
			// throws.
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Sets the name of the gallery to enroll subjects to.
	 *
	 * @param value The name of the gallery to enroll subjects to.
	 * @see #getSubjects()
	 */
	public void setGalleryId(String value) {
		// The wrapper is disposed in finally, so the native string does not outlive a failed set
		// call.
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NBiometricTaskSetGalleryId(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Gets statistical information about the task.
	 *
	 * @return Statistical information about the task.
	 */
	public NPropertyBag getStatistics() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricTaskGetStatistics(getHandle(), rhValue));
        // Same hand-off as getBiometric: the handle is released in finally only if wrapping it
        // fails.
        HNObject hValue = rhValue.getValue();
        try {
            NPropertyBag value = fromHandle(hValue, true, true, NPropertyBag.class);
            hValue = null;
            return value;
        } finally {
            unref(hValue);
        }
    }

	/**
	 * Gets the error that occurred while performing the task.
	 *
	 * @return The error that occurred while performing the task.
	 */
	public Throwable getError() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricTaskGetError(getHandle(), rhValue));
        // The handle is never handed to a wrapper here, so it is always released after NError.get
        // reads it, whether or not that call throws.
        HNObject hValue = rhValue.getValue();
        try {
            return NError.get(hValue);
        } finally {
            unref(hValue);
        }
    }

	/**
	 * Gets the collection of subjects being processed.
	 *
	 * @return The collection of subjects being processed.
	 */
	public SubjectCollection getSubjects() {
		return subjects;
	}

}
