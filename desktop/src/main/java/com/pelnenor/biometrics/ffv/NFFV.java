package com.pelnenor.biometrics.ffv;

import com.pelnenor.biometrics.client.NBiometricClient;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NAbstractDisposable;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Class for finger vein enrollment and verification.
 */
public class NFFV extends NAbstractDisposable {

	static {
		// Registration or type-map failure becomes an ExceptionInInitializerError, so the class
		// fails to load instead of staying half set up.
		try {
			Native.register(NFFV.class, NBiometricClient.NATIVE_LIBRARY);
			// NffvTypeOf serves as the native type lookup for NFFV, NFFVUser and NFFVStatus.
			NTypeMap.add(new NCore.NativeTypeOf() {
				public int typeOf(HNObjectByReference rhValue) {
					return NffvTypeOf(rhValue);
				}
			}, NFFV.class, NFFVUser.class, NFFVStatus.class);
		} catch (Throwable th) {
			throw new ExceptionInInitializerError(th);
		}
	}

	/**
	 * Maximum number of users that NFFV can work with.
	 */
	public static final int MAX_USER_COUNT = Integer.MAX_VALUE;

	private native static int NffvInitializeExN(HNString hName);

	private native static int NffvUninitialize();

	private native static int NffvTypeOf(HNObjectByReference rhValue);

	private native static int NffvEnrollEx(int timeout, IntByReference rStatus, HNObjectByReference rhValue);

	private native static int NffvVerify(HNObject hUser, int timeout, IntByReference rStatus, IntByReference rScore);

	private native static int NffvCancel();

	private native static int NffvGetQualityThreshold(ByteByReference rValue);

	private native static int NffvSetQualityThreshold(byte value);

	private native static int NffvGetMatchingThreshold(IntByReference rValue);

	private native static int NffvSetMatchingThreshold(int value);

	private native static int NffvGetUserCount(IntByReference rValue);

	private native static int NffvGetUserEx(int index, HNObjectByReference rhValue);

	private native static int NffvRemoveUser(int index);

	private native static int NffvClearUsers();

	private native static int NffvGetUserIndexById(int id, IntByReference rValue);

	private native static int NffvGetUserByIdEx(int id, HNObjectByReference rhValue);

	/**
	 * Returns NFFV native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NffvTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			NType type = NObject.fromHandle(hType, true, true, NType.class);
			// Clearing the local hands the reference to the returned NType, so the finally unref
			// only runs if fromHandle threw.
			hType = null;
			return type;
		} finally {
			NObject.unref(hType);
		}
	}

	/**
	 * There is one collection per NFFV, but it reads and changes whatever user database the native
	 * side currently holds.
	 */
	private final UserCollection users;

	/**
	 * Supports only get, remove, clear and size; the other collection operations throw
	 * UnsupportedOperationException.
	 */
	public final class UserCollection extends NObjectCollection<NFFVUser> {

		UserCollection() {
			// There is no owning handle, so every native method here ignores its handle argument
			// and calls the global Nffv functions.
			super(NFFVUser.class, null);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NffvClearUsers();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NFFVUser> values, int valueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NffvGetUserEx(index, rhValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hItem) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hItem, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hItem) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NffvRemoveUser(index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hItem, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NffvGetUserCount(rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Gets the position of a user with a given ID.
		 * @return position of a user, or -1 if there is no such user.
		 * @see #contains(int)
		 */
		public int indexOf(int id) {
			IntByReference rIndex = new IntByReference();
			NResult.check(NffvGetUserIndexById(id, rIndex));
			return rIndex.getValue();
		}

		/**
		 * Determines whether a user with a given ID is in the NFFV.UserCollection.
		 * @return true if collection contains user with a specified identifier; otherwise false.
		 * @see #indexOf(int)
		 */
		public boolean contains(int id) {
			// -1 is the value indexOf returns when no user has this ID.
			return indexOf(id) != -1;
		}

		/**
		 * Gets user with a given identifier.
		 * @return user with a given identifier.
		 */
		public NFFVUser getById(int id) {
			// Same ownership pattern as getUserById: the handle is released only if wrapping it
			// fails.
			HNObjectByReference rhUser = new HNObjectByReference();
			NResult.check(NffvGetUserByIdEx(id, rhUser));
			HNObject hUser = rhUser.getValue();
			try {
				NFFVUser user = NObject.fromHandle(hUser, true, true, NFFVUser.class);
				hUser = null;
				return user;
			} finally {
				NObject.unref(hUser);
			}
		}
	}

	/**
	 * Captures NFFVUser and NFFVStatus objects.
	 */
	public final class EnrollmentResult {
		private final NFFVUser user;
		private final NFFVStatus status;

		EnrollmentResult(NFFVUser user, NFFVStatus status) {
			this.user = user;
			this.status = status;
		}

		/**
		 * Enrolled user.
		 */
		public NFFVUser getUser() {
			return user;
		}

		/**
		 * Status of an enrollment.
		 */
		public NFFVStatus getStatus() {
			return status;
		}

	}

	/**
	 * Creates new instance of NFFV with the specified database name.
	 * @param dbName name of the database.
	 */
	public NFFV(String dbName) {
		NStringWrapper hDbName = new NStringWrapper(dbName);
		try {
			NResult.check(NffvInitializeExN(hDbName.getHandle()));
		} finally {
			hDbName.dispose();
		}
		// The collection is created only after native initialization succeeds, so a failed
		// initialization leaves no usable instance.
		users = new UserCollection();
	}

	@Override
	protected void dispose(boolean disposing) {
		// Uninitializes the native side for either value of disposing; a failing uninitialize
		// throws out of dispose.
		NResult.check(NffvUninitialize());
	}

	/**
	 * Gets user with a given ID.
	 * @param id identifier of a user.
	 * @return the user with a given identifier.
	 */
	public NFFVUser getUserById(int id) {
		HNObjectByReference rhUser = new HNObjectByReference();
		NResult.check(NffvGetUserByIdEx(id, rhUser));
		HNObject hUser = rhUser.getValue();
		try {
			NFFVUser user = NObject.fromHandle(hUser, true, true, NFFVUser.class);
			hUser = null;
			return user;
		} finally {
			NObject.unref(hUser);
		}
	}

	/**
	 * Enrolls a new user.
	 * <p><b>Remarks:</b></p>
	 * The cancel operation can be used to interrupt capture.
	 * @param timeout timeout.
	 * @return the enrollment result.
	 */
	public EnrollmentResult enroll(int timeout) {
		HNObjectByReference rhUser = new HNObjectByReference();
		IntByReference rStatus = new IntByReference();
		// The status comes back through rStatus alongside the user handle, and a non-success
		// native result throws before either is read.
		NResult.check(NffvEnrollEx(timeout, rStatus, rhUser));
		HNObject hUser = rhUser.getValue();
		try {
			NFFVUser user = NObject.fromHandle(hUser, true, true, NFFVUser.class);
			// From here the NFFVUser owns the reference, so the finally must not release it.
			hUser = null;
			return new EnrollmentResult(user, NFFVStatus.get(rStatus.getValue()));
		} finally {
			NObject.unref(hUser);
		}
	}

	public final class VerificationResult {

		private final int score;
		private final NFFVStatus status;

		VerificationResult(int score, NFFVStatus status) {
			this.score = score;
			this.status = status;
		}

		/**
		 * Matching score.
		 */
		public int getScore() {
			return score;
		}

		/**
		 * Status of a verification.
		 */
		public NFFVStatus getStatus() {
			return status;
		}

	}

	/**
	 * Verifies an enrolled user.
	 * <p><b>Remarks:</b></p>
	 * The cancel operation can be used to interrupt capture.
	 * @param user enrolled user.
	 * @param timeout timeout.
	 * @return the verification result.
	 */
	public VerificationResult verify(NFFVUser user, int timeout) {
		IntByReference rStatus = new IntByReference();
		IntByReference rScore = new IntByReference();
		// A null user throws NullPointerException here, before any native call.
		NResult.check(NffvVerify(user.getHandle(), timeout, rStatus, rScore));
		return new VerificationResult(rScore.getValue(), NFFVStatus.get(rStatus.getValue()));
	}

	/**
	 * Cancels active operation of NFFV object.
	 */
	public void cancel() {
		NResult.check(NffvCancel());
	}

	/**
	 * Gets threshold for the quality of a captured images.
	 */
	public byte getQualityThreshold() {
		// Java bytes are signed, so a native threshold above 127 reads back negative; mask with
		// 0xFF to get 0..255.
		ByteByReference rValue = new ByteByReference();
		NResult.check(NffvGetQualityThreshold(rValue));
		return rValue.getValue();
	}

	/**
	 * Sets threshold for the quality of a captured images.
	 */
	public void setQualityThreshold(byte qualityThreshold) {
		// Values above 127 must be passed as their negative byte form, for example (byte) 200 is
		// -56.
		NResult.check(NffvSetQualityThreshold(qualityThreshold));
	}

	/**
	 * Gets threshold for a matching score.
	 */
	public int getMatchingThreshold() {
		IntByReference rValue = new IntByReference();
		NResult.check(NffvGetMatchingThreshold(rValue));
		return rValue.getValue();
	}

	/**
	 * Sets threshold for a matching score.
	 */
	public void setMatchingThreshold(int matchingThreshold) {
		NResult.check(NffvSetMatchingThreshold(matchingThreshold));
	}

	/**
	 * Gets a list of user present in this NFFV object.
	 * @return user collection.
	 */
	public UserCollection getUsers() {
		// Runs the disposable check, then returns the single collection created in the
		// constructor.
		check();
		return users;
	}

}
