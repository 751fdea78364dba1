package com.pelnenor.biometrics;

import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.concurrent.CompletionHandler;
import com.pelnenor.util.concurrent.NAsyncOperation;
import com.pelnenor.util.concurrent.NCompletionHandler;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;

/**
 * Represents a biometric engine that can be used during the processing of biometric data.
 *
 * <p>
 * <b>Remarks:</b> The biometric engine is one of the most essential parts of the SDK. It
 * encapsulates the biometric processors which can extract features, match features, complete
 * biometric tasks, etc.<br>
 * <br>
 * There are a number of engine parameters that can be adjusted using its properties. For example,
 * you can set the maximum number of threads it uses.
 * </p>
 */
public class NBiometricEngine extends NObject {

	static {
		// Binds every static native method in this class to the biometrics library through JNA
		// direct mapping. It runs once, when the class is initialized; if it throws, class
		// initialization fails and the class cannot be used.
		Native.register(NBiometricEngine.class, NBiometrics.NATIVE_LIBRARY);
		// Registers with NTypeMap the native type query and a factory that wraps a handle as
		// NBiometricEngine, along with NSubject, NBiometricTask and NBiometricEngineTypes. This
		// runs in the same static block right after the native methods are bound, because the
		// typeOf callback calls one of them.
		NTypeMap.add(
				new NCore.NativeTypeOf() {

					@Override
					public int typeOf(HNObjectByReference rhValue) {
						return NBiometricEngineTypeOf(rhValue);
					}

				},
				NBiometricEngine.class,
				new FromHandle() {

					@Override
					public NObject fromHandle(HNObject handle) {
						// The factory passes false for claimHandle, while the public constructor
						// passes true for a handle it has just created. Both values go unchanged
						// to the NObject constructor.
						return new NBiometricEngine(handle, false);
					}
				},
				NSubject.class,
				NBiometricTask.class,
				NBiometricEngineTypes.class
				);
	}

	/**
	 * Each native entry point returns an int result code, which callers pass to NResult.check.
	 * Outputs come back only through the by-reference arguments.
	 */
	private static native int NBiometricEngineTypeOf(HNObjectByReference rhValue);

	private static native int NBiometricEngineCreate(HNObjectByReference rhValue);

	private static native int NBiometricEngineInitialize(HNObject hEngine);

	private static native int NBiometricEngineInitializeAsync(HNObject hEngine, HNObjectByReference rhValue);

	private static native int NBiometricEngineCreateTask(HNObject hEngine, int operations, HNObject hSubject, HNObject hOtherSubject, HNObjectByReference rhValue);

	private static native int NBiometricEnginePerformTask(HNObject hEngine, HNObject hBiometricTask);

	private static native int NBiometricEnginePerformTaskAsync(HNObject hEngine, HNObject hBiometricTask, HNObjectByReference rhValue);

	private static native int NBiometricEngineEnroll(HNObject hEngine, HNObject hSubject, boolean checkForDuplicates, IntByReference rResult);

	private static native int NBiometricEngineEnrollAsync(HNObject hEngine, HNObject hSubject, boolean checkForDuplicates, HNObjectByReference rhValue);

	private static native int NBiometricEngineCreateTemplate(HNObject hEngine, HNObject hSubject, IntByReference rResult);

	private static native int NBiometricEngineCreateTemplateAsync(HNObject hEngine, HNObject hSubject, HNObjectByReference rhValue);

	private static native int NBiometricEngineIdentify(HNObject hEngine, HNObject hSubject, IntByReference rResult);

	private static native int NBiometricEngineIdentifyAsync(HNObject hEngine, HNObject hSubject, HNObjectByReference rhValue);

	private static native int NBiometricEngineVerify(HNObject hEngine, HNObject hSubject, IntByReference rResult);

	private static native int NBiometricEngineVerifyAsync(HNObject hEngine, HNObject hSubject, HNObjectByReference rhValue);

	private static native int NBiometricEngineVerifyOffline(HNObject hEngine, HNObject hSubject, HNObject hOtherSubject, IntByReference rResult);

	private static native int NBiometricEngineVerifyOfflineAsync(HNObject hEngine, HNObject hSubject, HNObject hOtherSubject, HNObjectByReference rhValue);

	private static native int NBiometricEngineDelete(HNObject hEngine, HNString hSubjectId, IntByReference rResult);

	private static native int NBiometricEngineDeleteAsync(HNObject hEngine, HNString hSubjectId, HNObjectByReference rhValue);

	private static native int NBiometricEngineClear(HNObject hEngine, IntByReference rResult);

	private static native int NBiometricEngineClearAsync(HNObject hEngine, HNObjectByReference rhValue);

	private static native int NBiometricEngineGet(HNObject hEngine, HNObject hSubject, IntByReference rResult);

	private static native int NBiometricEngineGetAsync(HNObject hEngine, HNObject hSubject, HNObjectByReference rhValue);

	private static native int NBiometricEngineUpdate(HNObject hEngine, HNObject hSubject, IntByReference rResult);

	private static native int NBiometricEngineUpdateAsync(HNObject hEngine, HNObject hSubject, HNObjectByReference rhValue);

	private static native int NBiometricEngineGetCount(HNObject hEngine, IntByReference rResult);

	private static native int NBiometricEngineGetCountAsync(HNObject hEngine, HNObjectByReference rhValue);

	/**
	 * Returns an array of string handles and its length through two out parameters. The caller
	 * releases the array with NTypes.freeStringArray.
	 */
	private static native int NBiometricEngineListIds(HNObject hEngine, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NBiometricEngineListIdsAsync(HNObject hEngine, HNObjectByReference rhValue);

	/**
	 * Returns an array of subject handles and its length through two out parameters. The caller
	 * releases the handles with unrefArray.
	 */
	private static native int NBiometricEngineList(HNObject hEngine, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NBiometricEngineListAsync(HNObject hEngine, HNObjectByReference rhValue);

	private static native int NBiometricEngineDetectFaces(HNObject hEngine, HNObject hImage, HNObjectByReference rhValue);

	private static native int NBiometricEngineDetectFacesAsync(HNObject hEngine, HNObject hImage, HNObjectByReference rhValue);

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The handle in rhValue is read only after NResult.check has accepted the native result
		// code.
		NResult.check(NBiometricEngineCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Ownership rule used by every handle-returning method here: once fromHandle has
			// wrapped the handle, hValue is set to null, so the finally block passes null to unref
			// rather than the wrapped handle. unref acts on a live handle only if wrapping throws,
			// so the handle is neither leaked nor released twice.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	protected NBiometricEngine(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a new instance of the biometric engine.
	 */
	public NBiometricEngine() {
		// The handle is created before the object exists. true is passed because this instance is
		// the one that created it.
		this(create(), true);
	}

	/**
	 * Initializes biometric engine. This method will be called automatically when needed.
	 */
	public final void initialize() {
		NResult.check(NBiometricEngineInitialize(getHandle()));
	}

	/**
	 * Asynchronously initializes biometric engine. This method will be called automatically when
	 * needed.
	 */
	public final NAsyncOperation<Void> initializeAsync() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineInitializeAsync(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// NAsyncOperation.fromHandle is generic, so the result type comes from the declared
			// variable and is not checked here. Every async method in this class relies on that
			// inference, so the declared type must match what the native operation yields.
			NAsyncOperation<Void> value = NAsyncOperation.fromHandle(hValue);
			// Setting hValue to null hands ownership to the returned operation. unref in the
			// finally block then acts only if fromHandle threw.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates new biometric task of requested type.
	 *
	 * @param operations A {@link EnumSet} containing the {@link NBiometricOperation} that represents
	 * the type of task to be created.
	 * @param subject A {@link NSubject}, which encapsulates one or more biometric samples of the same
	 * modality. Creation and matching of biometric templates is always applied to this subject.
	 * @return A new instance of {@link NBiometricTask} class.
	 */
	public final NBiometricTask createTask(EnumSet<NBiometricOperation> operations, NSubject subject) {
		// Delegates with a null otherSubject, which the three-argument overload passes on through
		// NObject.toHandle.
		return createTask(operations, subject, null);
	}

	/**
	 * Creates new biometric task of requested type.
	 *
	 * @param operations A {@link EnumSet} containing the {@link NBiometricOperation} that represents
	 * the type of task to be created.
	 * @param subject A {@link NSubject}, which encapsulates one or more biometric samples of the same
	 * modality. Creation and matching of biometric templates is always applied to this subject.
	 * @param otherSubject A second subject for matching; can be <code>null</code>.
	 * @return A new instance of {@link NBiometricTask} class.
	 */
	public final NBiometricTask createTask(EnumSet<NBiometricOperation> operations, NSubject subject, NSubject otherSubject) {
		// Only operations is checked here. subject and otherSubject are converted with
		// NObject.toHandle rather than getHandle, so null values go on to that helper and do not
		// fail at this line.
		if (operations == null) throw new NullPointerException("operations");
		HNObjectByReference rhValue = new HNObjectByReference();
		// The operation set is passed as the single int that NTypes.getValue builds from it,
		// because the native call takes flags rather than a collection.
		NResult.check(NBiometricEngineCreateTask(getHandle(), NTypes.getValue(operations), NObject.toHandle(subject), NObject.toHandle(otherSubject), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The task wrapper takes the handle under the same null-after-wrap rule as
			// nativeTypeOf.
			NBiometricTask value = fromHandle(hValue, NBiometricTask.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Performs specified biometric task.
	 *
	 * @param biometricTask {@link NBiometricTask} to be performed.
	 */
	public final void performTask(NBiometricTask biometricTask) {
		// Checked before getHandle, so a null task fails with an exception that names the
		// argument.
		if (biometricTask == null) throw new NullPointerException("biometricTask");
		NResult.check(NBiometricEnginePerformTask(getHandle(), biometricTask.getHandle()));
	}

	/**
	 * Asynchronously performs specified biometric task.
	 *
	 * @param biometricTask {@link NBiometricTask} to be performed.
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<NBiometricTask> performTaskAsync(NBiometricTask biometricTask) {
		// Checked before getHandle, so a null task fails with an exception that names the
		// argument.
		if (biometricTask == null) throw new NullPointerException("biometricTask");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEnginePerformTaskAsync(getHandle(), biometricTask.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<NBiometricTask> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Registers a handler for asynchronously performs specified biometric task.
	 *
	 * @param <A> Attachment data type
	 * @param biometricTask {@link NBiometricTask} to be performed.
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void performTask(NBiometricTask biometricTask, final A attachment, CompletionHandler<NBiometricTask, ? super A> handler) {
		if (biometricTask == null) throw new NullPointerException("biometricTask");
		HNObjectByReference rhValue = new HNObjectByReference();
		// This makes the same native call as performTaskAsync. The resulting operation handle is
		// given to NCompletionHandler.register instead of being returned, so the caller learns the
		// outcome only through handler.
		NResult.check(NBiometricEnginePerformTaskAsync(getHandle(), biometricTask.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCompletionHandler.register(hValue, attachment, handler);
			// After a successful register, hValue is cleared so the finally block does not unref
			// it. If register throws, the finally block releases the operation handle.
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Adds a new subject to the gallery.
	 *
	 * @param subject A subject to enroll.
	 * @return A {@link NBiometricStatus} indicating whether an operation was succeeded or not.
	 */
	public final NBiometricStatus enroll(NSubject subject) {
		// Defaults checkForDuplicates to false, so the gallery is checked for duplicates only
		// through the two-argument overload.
		return enroll(subject, false);
	}

	/**
	 * Adds a new subject to the gallery.
	 *
	 * @param subject A subject to enroll.
	 * @param checkForDuplicates Indicates whether to check gallery for duplicate templates.
	 * @return A {@link NBiometricStatus} indicating whether an operation was succeeded or not.
	 */
	public final NBiometricStatus enroll(NSubject subject, boolean checkForDuplicates) {
		if (subject == null) throw new NullPointerException("subject");
		IntByReference rResult = new IntByReference();
		// The native return code goes through NResult.check, while the outcome of the operation
		// comes back separately in rResult. That outcome is returned as a status, not thrown, so
		// callers must inspect it.
		NResult.check(NBiometricEngineEnroll(getHandle(), subject.getHandle(), checkForDuplicates, rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Asynchronously adds a new subject to the gallery.
	 *
	 * @param subject A subject to enroll.
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<NBiometricStatus> enrollAsync(NSubject subject) {
		// The async form also defaults checkForDuplicates to false.
		return enrollAsync(subject, false);
	}

	/**
	 * Asynchronously adds a new subject to the gallery.
	 *
	 * @param subject A subject to enroll.
	 * @param checkForDuplicates Indicates whether to check gallery for duplicate templates.
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<NBiometricStatus> enrollAsync(NSubject subject, boolean checkForDuplicates) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineEnrollAsync(getHandle(), subject.getHandle(), checkForDuplicates, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Registers a handler for asynchronously adds a new subject to the gallery.
	 *
	 * @param <A> Attachment data type
	 * @param subject A subject to enroll.
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void enroll(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		// The handler form also defaults checkForDuplicates to false, then follows the
		// four-argument overload.
		enroll(subject, false, attachment, handler);
	}

	/**
	 * Registers a handler for asynchronously adds a new subject to the gallery.
	 *
	 * @param <A> Attachment data type
	 * @param subject A subject to enroll.
	 * @param checkForDuplicates Indicates whether to check gallery for duplicate templates.
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void enroll(NSubject subject, boolean checkForDuplicates, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineEnrollAsync(getHandle(), subject.getHandle(), checkForDuplicates, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Ownership of the operation handle passes to the registration; on failure, the
			// finally block releases it.
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates a subject templates.
	 *
	 * @param subject A subject, templates of which would be created.
	 * @return A {@link NBiometricStatus} indicating Whether an operation was succeeded or not.
	 */
	public final NBiometricStatus createTemplate(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		IntByReference rResult = new IntByReference();
		// The status in rResult is returned as-is after NResult.check passes, as in enroll.
		NResult.check(NBiometricEngineCreateTemplate(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Asynchronously creates a subject templates.
	 *
	 * @param subject A subject, templates of which would be created.
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<NBiometricStatus> createTemplateAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineCreateTemplateAsync(getHandle(), subject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Registers a handler for asynchronously creates a subject templates.
	 *
	 * @param <A> Attachment data type
	 * @param subject A subject, templates of which would be created.
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void createTemplate(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineCreateTemplateAsync(getHandle(), subject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Identifies subject in the gallery.
	 *
	 * @param subject A subject to be identify in the gallery.
	 * @return A {@link NBiometricStatus} indicating whether an operation was succeeded or not.
	 */
	public final NBiometricStatus identify(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		IntByReference rResult = new IntByReference();
		// The native result code is checked first; the identification outcome is then mapped from
		// rResult.
		NResult.check(NBiometricEngineIdentify(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Asynchronously identifies subject in the gallery.
	 *
	 * @param subject A subject to be identify in the gallery.
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<NBiometricStatus> identifyAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineIdentifyAsync(getHandle(), subject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Registers a handler for asynchronously identifies subject in the gallery.
	 *
	 * @param <A> Attachment data type
	 * @param subject A subject to be identify in the gallery.
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void identify(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineIdentifyAsync(getHandle(), subject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Verifies subject templates with template in the gallery.
	 *
	 * @param subject A subject to be verified.
	 * @return A {@link NBiometricStatus} indicating whether an operation was succeeded or not.
	 */
	public final NBiometricStatus verify(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		IntByReference rResult = new IntByReference();
		// This compares against the gallery; to compare two subjects directly, use the
		// two-argument overload.
		NResult.check(NBiometricEngineVerify(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Asynchronously verifies subject templates with template in the gallery.
	 *
	 * @param subject A subject to be verified.
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<NBiometricStatus> verifyAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineVerifyAsync(getHandle(), subject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Registers a handler for asynchronously verifies subject templates with template in the gallery.
	 *
	 * @param <A> Attachment data type
	 * @param subject A subject to be verified.
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void verify(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineVerifyAsync(getHandle(), subject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Verifies two subject templates.
	 *
	 * @param subject A subject to be verified.
	 * @param otherSubject A subject to be verified.
	 * @return A {@link NBiometricStatus} indicating whether an operation was succeeded or not.
	 */
	public final NBiometricStatus verify(NSubject subject, NSubject otherSubject) {
		if (subject == null) throw new NullPointerException("subject");
		if (otherSubject == null) throw new NullPointerException("otherSubject");
		IntByReference rResult = new IntByReference();
		// The two-subject overload calls VerifyOffline, which takes both subjects directly. The
		// one-subject verify calls the gallery form, NBiometricEngineVerify. Both arguments are
		// checked for null first.
		NResult.check(NBiometricEngineVerifyOffline(getHandle(), subject.getHandle(), otherSubject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Asynchronously verifies two subject templates.
	 *
	 * @param subject A subject to be verified.
	 * @param otherSubject A subject to be verified.
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<NBiometricStatus> verifyAsync(NSubject subject, NSubject otherSubject) {
		if (subject == null) throw new NullPointerException("subject");
		if (otherSubject == null) throw new NullPointerException("otherSubject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineVerifyOfflineAsync(getHandle(), subject.getHandle(), otherSubject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Registers a handler for asynchronously verifies two subject templates.
	 *
	 * @param <A> Attachment data type
	 * @param subject A subject to be verified.
	 * @param otherSubject A subject to be verified.
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void verify(NSubject subject, NSubject otherSubject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		if (otherSubject == null) throw new NullPointerException("otherSubject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineVerifyOfflineAsync(getHandle(), subject.getHandle(), otherSubject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Removes subject from the gallery.
	 *
	 * @param subjectId ID of subject for delete.
	 * @return A {@link NBiometricStatus} indicating whether an operation was succeeded or not.
	 */
	public final NBiometricStatus delete(String subjectId) {
		IntByReference rResult = new IntByReference();
		// The native call takes an HNString, so the Java string is wrapped first. The wrapper is
		// disposed in finally whether the call succeeds or throws.
		NStringWrapper hSubjectId = new NStringWrapper(subjectId);
		try {
			NResult.check(NBiometricEngineDelete(getHandle(), hSubjectId.getHandle(), rResult));
			// The status is read before the finally block disposes the wrapper.
			return NBiometricStatus.get(rResult.getValue());
		} finally {
			hSubjectId.dispose();
		}
	}

	/**
	 * Asynchronously removes subject from the gallery.
	 *
	 * @param subjectId ID of subject for delete.
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<NBiometricStatus> deleteAsync(String subjectId) {
		if (subjectId == null) throw new NullPointerException("subjectId");
		// The string wrapper is disposed as soon as NBiometricEngineDeleteAsync returns, not when
		// the returned operation completes.
		NStringWrapper hSubjectId = new NStringWrapper(subjectId);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NBiometricEngineDeleteAsync(getHandle(), hSubjectId.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			// The inner finally guards the operation handle; the outer finally disposes the string
			// wrapper in every case.
			try {
				NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hSubjectId.dispose();
		}
	}

	/**
	 * Registers a handler for asynchronously removes subject from the gallery.
	 *
	 * @param <A> Attachment data type
	 * @param subjectId ID of subject for delete.
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void delete(String subjectId, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subjectId == null) throw new NullPointerException("subjectId");
		// As in deleteAsync, the wrapper is disposed when this method returns, before the
		// registered operation completes.
		NStringWrapper hSubjectId = new NStringWrapper(subjectId);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NBiometricEngineDeleteAsync(getHandle(), hSubjectId.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NCompletionHandler.register(hValue, attachment, handler);
				hValue = null;
			} finally {
				unref(hValue);
			}
		} finally {
			hSubjectId.dispose();
		}
	}

	/**
	 * Removes all subjects from gallery.
	 *
	 * @return Value indicating whether an operation was succeeded or not.
	 */
	public final NBiometricStatus clear() {
		// Any status in rResult is returned, not thrown, once NResult.check accepts the call.
		IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineClear(getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Asynchronously removes all subjects from gallery.
	 *
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<NBiometricStatus> clearAsync() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineClearAsync(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Registers a handler for asynchronously removes all subjects from gallery.
	 *
	 * @param <A> Attachment data type
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void clear(A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Same native call as clearAsync, with the operation handed to handler instead of
		// returned.
		NResult.check(NBiometricEngineClearAsync(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Retrieves subject from the gallery.
	 *
	 * @param subject A subject to retrieve.
	 * @return A {@link NBiometricStatus} indicating whether an operation was succeeded or not.
	 */
	public final NBiometricStatus get(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineGet(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Asynchronously retrieves subject from the gallery.
	 *
	 * @param subject A subject to retrieve.
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<NBiometricStatus> getAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineGetAsync(getHandle(), subject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Registers a handler for asynchronously retrieves subject from the gallery.
	 *
	 * @param <A> Attachment data type
	 * @param subject A subject to retrieve.
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void get(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineGetAsync(getHandle(), subject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Updates subject in the gallery.
	 *
	 * @param subject A subject to update.
	 * @return A {@link NBiometricStatus} indicating whether an operation succeeded or not.
	 */
	public final NBiometricStatus update(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineUpdate(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Asynchronously updates subject in the gallery.
	 *
	 * @param subject A subject to update.
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<NBiometricStatus> updateAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineUpdateAsync(getHandle(), subject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Registers a handler for asynchronously updates subject in the gallery.
	 *
	 * @param <A> Attachment data type
	 * @param subject A subject to update.
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void update(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineUpdateAsync(getHandle(), subject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Gets quantity of subjects in gallery. Summarized quantity of subjects from all sources.
	 *
	 * @return The number of subjects in the gallery.
	 */
	public final int getCount() {
		IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineGetCount(getHandle(), rResult));
		// Returns the native count directly; per the doc, it sums subjects across all sources.
		return rResult.getValue();
	}

	/**
	 * Asynchronously gets quantity of subjects in gallery. Summarized quantity of subjects from all
	 * sources.
	 *
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<Integer> getCountAsync() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineGetCountAsync(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<Integer> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Registers a handler for asynchronously gets quantity of subjects in gallery. Summarized
	 * quantity of subjects from all sources.
	 *
	 * @param <A> Attachment data type
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void getCount(A attachment, CompletionHandler<Integer, ? super A> handler) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Same native call as getCountAsync, with the operation handed to handler instead of
		// returned.
		NResult.check(NBiometricEngineGetCountAsync(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Gets list of subject IDs in the gallery.
	 *
	 * @return A list of subject IDs.
	 */
	public final String[] listIds() {
		// The native call fills rarhValues with an array of string handles and rValueCount with
		// its length. This method owns both until StringArray takes them over.
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NBiometricEngineListIds(getHandle(), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			StringArray values = new StringArray(arhValues, valueCount, true, true);
			// Clearing arhValues and valueCount right after StringArray is built moves ownership
			// of the native array into values, so the outer finally calls freeStringArray with
			// null and 0. If the StringArray constructor throws, these are still set, and the
			// outer finally frees the native array with its real length.
			arhValues = null;
			valueCount = 0;
			try {
				// The result of getObjectArray is computed before values.dispose runs. The
				// returned array holds Java strings, so it is unaffected by that dispose.
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			// The object handles in list() are released with unrefArray. This array of string
			// handles is released with freeStringArray instead.
			NTypes.freeStringArray(arhValues, valueCount);
		}
	}

	/**
	 * Asynchronously gets list of subject IDs in the gallery.
	 *
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<String[]> listIdsAsync() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineListIdsAsync(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<String[]> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Registers a handler for asynchronously gets list of subject IDs in the gallery.
	 *
	 * @param <A> Attachment data type
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void listIds(A attachment, CompletionHandler<String[], ? super A> handler) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineListIdsAsync(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Gets list of subjects in the gallery.
	 *
	 * @return A list of subject.
	 */
	public final NSubject[] list() {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NBiometricEngineList(getHandle(), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			// Unlike listIds, the pointer and count are cleared inside the inner try, after the
			// NObjectArray constructor has returned.
			NObjectArray<NSubject> values = new NObjectArray<NSubject>(NSubject.class, arhValues, valueCount);
			try {
				// Clearing the locals here passes ownership of the subject handles to values, so
				// unrefArray in the outer finally does not release them a second time. If the
				// NObjectArray constructor throws, this line is never reached, and the outer
				// finally unrefs every handle using the original count.
				arhValues = null;
				valueCount = 0;
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			unrefArray(arhValues, valueCount);
		}
	}

	/**
	 * Asynchronously gets list of subjects in the gallery.
	 *
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<NSubject[]> listAsync() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineListAsync(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<NSubject[]> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Registers a handler for asynchronously gets list of subjects in the gallery.
	 *
	 * @param <A> Attachment data type
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void list(A attachment, CompletionHandler<NSubject[], ? super A> handler) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineListAsync(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Detects faces using the engine.
	 *
	 * @param image The {@link NImage} to detect faces on.
	 * @return The {@link NFace} instance representing the found faces.
	 */
	public final NFace detectFaces(NImage image) {
		if (image == null) throw new NullPointerException("image");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineDetectFaces(getHandle(), image.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The face result follows the same null-after-wrap ownership rule.
			NFace value = fromHandle(hValue, NFace.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Asynchronously detects faces using the engine.
	 *
	 * @param image The {@link NImage} to detect faces on.
	 * @return An {@link NAsyncOperation} instance representing an asynchronous operation.
	 */
	public final NAsyncOperation<NFace> detectFacesAsync(NImage image) {
		if (image == null) throw new NullPointerException("image");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineDetectFacesAsync(getHandle(), image.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<NFace> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Registers a handler for asynchronously detects faces using the engine.
	 *
	 * @param <A> Attachment data type
	 * @param image The {@link NImage} to detect faces on.
	 * @param attachment The object to attach to the I/O operation; can be <code>null</code>
	 * @param handler The handler for consuming the result
	 */
	public final <A> void detectFaces(NImage image, A attachment, CompletionHandler<NFace, ? super A> handler) {
		if (image == null) throw new NullPointerException("image");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineDetectFacesAsync(getHandle(), image.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Property names are string keys passed to the native object. Renaming a Java accessor does
	 * not change its key, and the compiler does not catch a mistyped key.
	 */
	public final long getTimeout() {
		// Timeout is converted with NTypes.toDuration on read and NTypes.toNativeDuration on
		// write, so the Java long is not the stored native value. Both directions must use this
		// matching pair.
		return NTypes.toDuration(getProperty("Timeout", Long.class).longValue());
	}

	public final void setTimeout(long value) {
		setProperty("Timeout", Long.class, Long.valueOf(NTypes.toNativeDuration(value)));
	}

	public final int getMaximalThreadCount() {
		// Primitive getters unbox the property value, so a null from getProperty would throw
		// NullPointerException here.
		return getProperty("MaximalThreadCount", Integer.class).intValue();
	}

	public final void setMaximalThreadCount(int value) {
		// The value is autoboxed to Integer to match the Integer.class tag.
		setProperty("MaximalThreadCount", Integer.class, value);
	}

	public final NBiographicDataSchema getBiographicDataSchema() {
		return getProperty("BiographicDataSchema", NBiographicDataSchema.class);
	}

	public final void setBiographicDataSchema(NBiographicDataSchema value) {
		setProperty("BiographicDataSchema", NBiographicDataSchema.class, value);
	}

	/**
	 * Gets the current gallery ID.
	 *
	 * @return The current gallery ID.
	 */
	public final String getSelectedGalleryId() {
		return getProperty("SelectedGalleryId", String.class);
	}

	/**
	 * Sets the current gallery ID. Use this property to change the current gallery.
	 *
	 * @param value The gallery ID.
	 */
	public final void setSelectedGalleryId(String value) {
		setProperty("SelectedGalleryId", String.class, value);
	}

	/**
	 * Gets biometric template format used by engine.
	 */
	public final BiometricTemplateFormat getBiometricTemplateFormat() {
		return getProperty("BiometricTemplateFormat", BiometricTemplateFormat.class);
	}

	/**
	 * Writes the BiometricTemplateFormat property, the same key getBiometricTemplateFormat reads.
	 * It overloads the NTemplateSize setter of the same name and is selected by argument type.
	 */
	public final void setFingersTemplateSize(BiometricTemplateFormat value) {
		setProperty("BiometricTemplateFormat", BiometricTemplateFormat.class, value);
	}

	public final boolean isFingersDeterminePatternClass() {
		return getProperty("Fingers.DeterminePatternClass", Boolean.class).booleanValue();
	}

	public final void setFingersDeterminePatternClass(boolean value) {
		setProperty("Fingers.DeterminePatternClass", Boolean.class, value);
	}

	public final boolean isFingersCalculateNFIQ() {
		return getProperty("Fingers.CalculateNfiq", Boolean.class).booleanValue();
	}

	public final void setFingersCalculateNFIQ(boolean value) {
		setProperty("Fingers.CalculateNfiq", Boolean.class, value);
	}

	public final boolean isFingersCalculateNFIQ2() {
		return getProperty("Fingers.CalculateNfiq2", Boolean.class).booleanValue();
	}

	public final void setFingersCalculateNFIQ2(boolean value) {
		setProperty("Fingers.CalculateNfiq2", Boolean.class, value);
	}

	public final boolean isFingersDetectLiveness() {
		return getProperty("Fingers.DetectLiveness", Boolean.class).booleanValue();
	}

	public final void setFingersDetectLiveness(boolean value) {
		setProperty("Fingers.DetectLiveness", Boolean.class, value);
	}

	public final byte getFingersLivenessConfidenceThreshold() {
		// Java bytes are signed, so a stored value above 127 shows up as a negative number; for
		// example, (byte) 200 is -56. The same applies to every Byte-typed property in this class.
		return getProperty("Fingers.LivenessConfidenceThreshold", Byte.class).byteValue();
	}

	public final void setFingersLivenessConfidenceThreshold(byte value) {
		// The value is autoboxed to Byte to match the Byte.class tag. To store a value above 127,
		// the caller must pass the cast form.
		setProperty("Fingers.LivenessConfidenceThreshold", Byte.class, value);
	}

	public final boolean isFingersFastExtraction() {
		return getProperty("Fingers.FastExtraction", Boolean.class).booleanValue();
	}

	public final void setFingersFastExtraction(boolean value) {
		setProperty("Fingers.FastExtraction", Boolean.class, value);
	}

	public final NTemplateSize getFingersTemplateSize() {
		return getProperty("Fingers.TemplateSize", NTemplateSize.class);
	}

	public final void setFingersTemplateSize(NTemplateSize value) {
		setProperty("Fingers.TemplateSize", NTemplateSize.class, value);
	}

	public final byte getFingersQualityThreshold() {
		return getProperty("Fingers.QualityThreshold", Byte.class).byteValue();
	}

	public final void setFingersQualityThreshold(byte value) {
		setProperty("Fingers.QualityThreshold", Byte.class, value);
	}

	public final boolean isFingersReturnBinarizedImage() {
		return getProperty("Fingers.ReturnBinarizedImage", Boolean.class).booleanValue();
	}

	public final void setFingersReturnBinarizedImage(boolean value) {
		setProperty("Fingers.ReturnBinarizedImage", Boolean.class, value);
	}

	public final boolean isFingersReturnRidgeSkeletonImage() {
		return getProperty("Fingers.ReturnRidgeSkeletonImage", Boolean.class).booleanValue();
	}

	public final void setFingersReturnRidgeSkeletonImage(boolean value) {
		setProperty("Fingers.ReturnRidgeSkeletonImage", Boolean.class, value);
	}

	public final int getFingersMinimalMinutiaCount() {
		return getProperty("Fingers.MinimalMinutiaCount", Integer.class).intValue();
	}

	public final void setFingersMinimalMinutiaCount(int value) {
		setProperty("Fingers.MinimalMinutiaCount", Integer.class, value);
	}

	public final float getFingersMaximalRotation() {
		return getProperty("Fingers.MaximalRotation", Float.class).floatValue();
	}

	public final void setFingersMaximalRotation(float value) {
		setProperty("Fingers.MaximalRotation", Float.class, value);
	}

	public final NMatchingSpeed getFingersMatchingSpeed() {
		return getProperty("Fingers.MatchingSpeed", NMatchingSpeed.class);
	}

	public final void setFingersMatchingSpeed(NMatchingSpeed value) {
		setProperty("Fingers.MatchingSpeed", NMatchingSpeed.class, value);
	}

	public final boolean isFacesCreateThumbnailImage() {
		return getProperty("Faces.CreateThumbnailImage", Boolean.class).booleanValue();
	}

	public final void setFacesCreateThumbnailImage(boolean value) {
		setProperty("Faces.CreateThumbnailImage", Boolean.class, value);
	}

	public final int getFacesThumbnailImageWidth() {
		return getProperty("Faces.ThumbnailImageWidth", Integer.class).intValue();
	}

	public final void setFacesThumbnailImageWidth(int value) {
		setProperty("Faces.ThumbnailImageWidth", Integer.class, value);
	}

	/**
	 * Gets minimal inter-ocular distance of the face.
	 *
	 * @return Minimal inter-ocular distance of the face, in pixels.
	 */
	public final int getFacesMinimalInterOcularDistance() {
		return getProperty("Faces.MinimalInterOcularDistance", Integer.class).intValue();
	}

	public final void setFacesMinimalInterOcularDistance(int value) {
		setProperty("Faces.MinimalInterOcularDistance", Integer.class, value);
	}

	/**
	 * Gets the threshold for a detected face. Faces that have confidence lower than this value are
	 * detected but are not extracted.
	 *
	 * @return The threshold for a detected face.
	 */
	public final byte getFacesConfidenceThreshold() {
		return getProperty("Faces.ConfidenceThreshold", Byte.class).byteValue();
	}

	public final void setFacesConfidenceThreshold(byte value) {
		setProperty("Faces.ConfidenceThreshold", Byte.class, value);
	}

	/**
	 * Gets the maximal roll angle of face rotation supported by detector.
	 *
	 * @return The maximal roll angle of face rotation.
	 */
	public final float getFacesMaximalRoll() {
		return getProperty("Faces.MaximalRoll", Float.class).floatValue();
	}

	public final void setFacesMaximalRoll(float value) {
		setProperty("Faces.MaximalRoll", Float.class, value);
	}

	/**
	 * Gets the maximal yaw angle of face rotation supported by detector.
	 *
	 * @return The maximal yaw angle of face rotation.
	 */
	public final float getFacesMaximalYaw() {
		return getProperty("Faces.MaximalYaw", Float.class).floatValue();
	}

	public final void setFacesMaximalYaw(float value) {
		setProperty("Faces.MaximalYaw", Float.class, value);
	}

	public final boolean isFacesDetectAllFeaturePoints() {
		return getProperty("Faces.DetectAllFeaturePoints", Boolean.class).booleanValue();
	}

	/**
	 * Specifies whether to detect all feature points.
	 *
	 * @param value The flag indicating whether to detect all feature points.
	 */
	public final void setFacesDetectAllFeaturePoints(boolean value) {
		// Boolean.valueOf gives the same result as the autoboxing used by the other setters.
		setProperty("Faces.DetectAllFeaturePoints", Boolean.class, Boolean.valueOf(value));
	}

	/**
	 * Gets whether to detect basic feature points.
	 */
	@Deprecated
	public final boolean isFacesDetectBaseFeaturePoints() {
		return getProperty("Faces.DetectBaseFeaturePoints", Boolean.class).booleanValue();
	}

	@Deprecated
	public final void setFacesDetectBaseFeaturePoints(boolean value) {
		setProperty("Faces.DetectBaseFeaturePoints", Boolean.class, Boolean.valueOf(value));
	}

	public final boolean isFacesDetermineGender() {
		return getProperty("Faces.DetermineGender", Boolean.class).booleanValue();
	}

	/**
	 * Specifies whether to determine gender of a human face.
	 *
	 * @param value The flag indicating whether to determine gender of human face.
	 */
	public final void setFacesDetermineGender(boolean value) {
		setProperty("Faces.DetermineGender", Boolean.class, Boolean.valueOf(value));
	}

	public final boolean isFacesDetectProperties() {
		return getProperty("Faces.DetectProperties", Boolean.class).booleanValue();
	}

	/**
	 * Specifies whether to detect properties of a human face.
	 *
	 * @param value The flag indicating whether to determine properties of human face.
	 */
	public final void setFacesDetectProperties(boolean value) {
		setProperty("Faces.DetectProperties", Boolean.class, Boolean.valueOf(value));
	}

	public final boolean isFacesRecognizeExpression() {
		return getProperty("Faces.RecognizeExpression", Boolean.class).booleanValue();
	}

	/**
	 * Specifies whether to recognize facial expression.
	 *
	 * @param value The flag indicating whether to recognize facial expression.
	 */
	public final void setFacesRecognizeExpression(boolean value) {
		setProperty("Faces.RecognizeExpression", Boolean.class, Boolean.valueOf(value));
	}

	public final boolean isFacesRecognizeEmotion() {
		// The setter for this key is setFacesRecognizeEmotion further down. The javadoc just below
		// belongs to setFacesDetermineEthnicity.
		return getProperty("Faces.RecognizeEmotion", Boolean.class).booleanValue();
	}

	/**
	 * Specifies whether to determine ethnicity of a human face.
	 *
	 * @param value The flag indicating whether to determine ethnicity of a human face.
	 */
	public final void setFacesDetermineEthnicity(boolean value) {
		setProperty("Faces.DetermineEthnicity", Boolean.class, Boolean.valueOf(value));
	}

	public final boolean isFacesDetermineEthnicity() {
		return getProperty("Faces.DetermineEthnicity", Boolean.class).booleanValue();
	}

	/**
	 * Gets whether detected face image liveness is checked.
	 */
	public final boolean isFacesDetectLiveness() {
		return getProperty("Faces.DetectLiveness", Boolean.class).booleanValue();
	}

	public final void setFacesDetectLiveness(boolean value) {
		setProperty("Faces.DetectLiveness", Boolean.class, Boolean.valueOf(value));
	}

	/**
	 * Gets the threshold at which liveness check is successful.
	 */
	public final byte getFacesLivenessConfidenceThreshold() {
		return getProperty("Faces.LivenessConfidenceThreshold", Byte.class).byteValue();
	}

	public final void setFacesLivenessConfidenceThreshold(byte value) {
		// Byte.valueOf here is equivalent to the autoboxing in the other Byte setters.
		setProperty("Faces.LivenessConfidenceThreshold", Byte.class, Byte.valueOf(value));
	}

	/**
	 * Specifies whether to determine age of a human face.
	 *
	 * @param value The flag indicating whether to determine age of a human face.
	 */
	public final void setFacesDetermineAge(boolean value) {
		setProperty("Faces.DetermineAge", Boolean.class, Boolean.valueOf(value));
	}

	public final boolean isFacesDetermineAge() {
		return getProperty("Faces.DetermineAge", Boolean.class).booleanValue();
	}

	/**
	 * Specifies whether to recognize facial emotion.
	 *
	 * @param value The flag indicating whether to recognize facial emotion.
	 */
	public final void setFacesRecognizeEmotion(boolean value) {
		setProperty("Faces.RecognizeEmotion", Boolean.class, Boolean.valueOf(value));
	}

	public final NTemplateSize getFacesTemplateSize() {
		return getProperty("Faces.TemplateSize", NTemplateSize.class);
	}

	public final void setFacesTemplateSize(NTemplateSize value) {
		setProperty("Faces.TemplateSize", NTemplateSize.class, value);
	}

	public final byte getFacesQualityThreshold() {
		return getProperty("Faces.QualityThreshold", Byte.class).byteValue();
	}

	public final void setFacesQualityThreshold(byte value) {
		setProperty("Faces.QualityThreshold", Byte.class, value);
	}

	public final byte getFacesLivenessThreshold() {
		// The matching setter, setFacesLivenessThreshold, follows getFacesLivenessMode. This key
		// is separate from Faces.LivenessConfidenceThreshold.
		return getProperty("Faces.LivenessThreshold", Byte.class).byteValue();
	}

	/**
	 * Gets liveness detection mode.
	 */
	public final NLivenessMode getFacesLivenessMode() {
		return getProperty("Faces.LivenessMode", NLivenessMode.class);
	}

	public final void setFacesLivenessMode(NLivenessMode value) {
		setProperty("Faces.LivenessMode", NLivenessMode.class, value);
	}

	/**
	 * Sets the threshold at which liveness check is successful.
	 *
	 * @param value The liveness threshold.
	 */
	public final void setFacesLivenessThreshold(byte value) {
		setProperty("Faces.LivenessThreshold", Byte.class, value);
	}

	public final int getFacesLivenessBlinkTimeout() {
		// The value is read as a plain Integer with no conversion, unlike Timeout, which goes
		// through NTypes.
		return getProperty("Faces.LivenessBlinkTimeout", Integer.class).intValue();
	}

	/**
	 * Sets the maximum time interval to wait for a blink. If this time is exceeded, liveness check
	 * will fail.
	 *
	 * @param value The timeout.
	 */
	public final void setFacesLivenessBlinkTimeout(int value) {
		setProperty("Faces.LivenessBlinkTimeout", Integer.class, value);
	}

	public final NMatchingSpeed getFacesMatchingSpeed() {
		return getProperty("Faces.MatchingSpeed", NMatchingSpeed.class);
	}

	public final void setFacesMatchingSpeed(NMatchingSpeed value) {
		setProperty("Faces.MatchingSpeed", NMatchingSpeed.class, value);
	}

	public final int getFacesTokenImageWidth() {
		return getProperty("Faces.TokenImageWidth", Integer.class).intValue();
	}

	public final void setFacesTokenImageWidth(int value) {
		setProperty("Faces.TokenImageWidth", Integer.class, value);
	}

	public final byte getFacesTokenQualityThreshold() {
		return getProperty("Faces.TokenQualityThreshold", Byte.class).byteValue();
	}

	public final void setFacesTokenQualityThreshold(byte value) {
		setProperty("Faces.TokenQualityThreshold", Byte.class, value);
	}

	public final boolean isFacesCheckIcaoCompliance() {
		return getProperty("Faces.CheckIcaoCompliance", Boolean.class).booleanValue();
	}

	public final void setFacesCheckIcaoCompliance(boolean value) {
		setProperty("Faces.CheckIcaoCompliance", Boolean.class, value);
	}

	public final boolean isFacesIcaoRemoveRedEye() {
		return getProperty("Faces.IcaoRemoveRedEye", Boolean.class).booleanValue();
	}

	/**
	 * Sets the flag indicating whether red-eye are to be removed from images.
	 */
	public final void setFacesIcaoRemoveRedEye(boolean value) {
		setProperty("Faces.IcaoRemoveRedEye", Boolean.class, value);
	}

	public final boolean isFacesIcaoRemoveBackground() {
		return getProperty("Faces.IcaoRemoveBackground", Boolean.class).booleanValue();
	}

	public final void setFacesIcaoRemoveBackground(boolean value) {
		setProperty("Faces.IcaoRemoveBackground", Boolean.class, value);
	}

	public final boolean isIrisesFastExtraction() {
		return getProperty("Irises.FastExtraction", Boolean.class).booleanValue();
	}

	public final void setIrisesFastExtraction(boolean value) {
		setProperty("Irises.FastExtraction", Boolean.class, value);
	}

	public final boolean isIrisesDetectCosmeticLenses() {
		return getProperty("Irises.DetectCosmeticLenses", Boolean.class).booleanValue();
	}

	public final void setIrisesDetectCosmeticLenses(boolean value) {
		setProperty("Irises.DetectCosmeticLenses", Boolean.class, value);
	}

	public final NTemplateSize getIrisesTemplateSize() {
		return getProperty("Irises.TemplateSize", NTemplateSize.class);
	}

	public final void setIrisesTemplateSize(NTemplateSize value) {
		setProperty("Irises.TemplateSize", NTemplateSize.class, value);
	}

	public final byte getIrisesQualityThreshold() {
		return getProperty("Irises.QualityThreshold", Byte.class).byteValue();
	}

	public final void setIrisesQualityThreshold(byte value) {
		setProperty("Irises.QualityThreshold", Byte.class, value);
	}

	public final NMatchingSpeed getIrisesMatchingSpeed() {
		return getProperty("Irises.MatchingSpeed", NMatchingSpeed.class);
	}

	public final void setIrisesMatchingSpeed(NMatchingSpeed value) {
		setProperty("Irises.MatchingSpeed", NMatchingSpeed.class, value);
	}

	public final float getIrisesMaximalRotation() {
		return getProperty("Irises.MaximalRotation", Float.class).floatValue();
	}

	public final void setIrisesMaximalRotation(float value) {
		setProperty("Irises.MaximalRotation", Float.class, value);
	}

	public final NTemplateSize getPalmsTemplateSize() {
		return getProperty("Palms.TemplateSize", NTemplateSize.class);
	}

	public final void setPalmsTemplateSize(NTemplateSize value) {
		setProperty("Palms.TemplateSize", NTemplateSize.class, value);
	}

	public final byte getPalmsQualityThreshold() {
		return getProperty("Palms.QualityThreshold", Byte.class).byteValue();
	}

	public final void setPalmsQualityThreshold(byte value) {
		setProperty("Palms.QualityThreshold", Byte.class, value);
	}

	public final boolean isPalmsReturnBinarizedImage() {
		return getProperty("Palms.ReturnBinarizedImage", Boolean.class).booleanValue();
	}

	public final void setPalmsReturnBinarizedImage(boolean value) {
		setProperty("Palms.ReturnBinarizedImage", Boolean.class, value);
	}

	public final boolean isPalmsReturnRidgeSkeletonImage() {
		return getProperty("Palms.ReturnRidgeSkeletonImage", Boolean.class).booleanValue();
	}

	public final void setPalmsReturnRidgeSkeletonImage(boolean value) {
		setProperty("Palms.ReturnRidgeSkeletonImage", Boolean.class, value);
	}

	public final float getPalmsMaximalRotation() {
		return getProperty("Palms.MaximalRotation", Float.class).floatValue();
	}

	public final void setPalmsMaximalRotation(float value) {
		setProperty("Palms.MaximalRotation", Float.class, value);
	}

	public final NMatchingSpeed getPalmsMatchingSpeed() {
		return getProperty("Palms.MatchingSpeed", NMatchingSpeed.class);
	}

	public final void setPalmsMatchingSpeed(NMatchingSpeed value) {
		setProperty("Palms.MatchingSpeed", NMatchingSpeed.class, value);
	}

	public final long getVoicesMaximalLoadedFileSize() {
		// The value is read as a plain Long with no conversion, unlike Timeout.
		return getProperty("Voices.MaximalLoadedFileSize", Long.class).longValue();
	}

	public final void setVoicesMaximalLoadedFileSize(long value) {
		setProperty("Voices.MaximalLoadedFileSize", Long.class, value);
	}

	public final boolean isVoicesUniquePhrasesOnly() {
		return getProperty("Voices.UniquePhrasesOnly", Boolean.class).booleanValue();
	}

	public final void setVoicesUniquePhrasesOnly(boolean value) {
		setProperty("Voices.UniquePhrasesOnly", Boolean.class, value);
	}

	public final boolean isVoicesExtractTextDependentFeatures() {
		return getProperty("Voices.ExtractTextDependentFeatures", Boolean.class).booleanValue();
	}

	public final void setVoicesExtractTextDependentFeatures(boolean value) {
		setProperty("Voices.ExtractTextDependentFeatures", Boolean.class, value);
	}

	public final boolean isVoicesExtractTextIndependentFeatures() {
		return getProperty("Voices.ExtractTextIndependentFeatures", Boolean.class).booleanValue();
	}

	public final void setVoicesExtractTextIndependentFeatures(boolean value) {
		setProperty("Voices.ExtractTextIndependentFeatures", Boolean.class, value);
	}

	public final boolean isMatchingWithDetails() {
		return getProperty("Matching.WithDetails", Boolean.class).booleanValue();
	}

	public final void setMatchingWithDetails(boolean value) {
		setProperty("Matching.WithDetails", Boolean.class, value);
	}

	public final int getMatchingMaximalResultCount() {
		return getProperty("Matching.MaximalResultCount", Integer.class).intValue();
	}

	public final void setMatchingMaximalResultCount(int value) {
		setProperty("Matching.MaximalResultCount", Integer.class, value);
	}

	public final boolean isMatchingFirstResultOnly() {
		return getProperty("Matching.FirstResultOnly", Boolean.class).booleanValue();
	}

	public final void setMatchingFirstResultOnly(boolean value) {
		setProperty("Matching.FirstResultOnly", Boolean.class, value);
	}

	public final int getMatchingThreshold() {
		return getProperty("Matching.Threshold", Integer.class).intValue();
	}

	public final void setMatchingThreshold(int value) {
		setProperty("Matching.Threshold", Integer.class, value);
	}

	public final int getMaximalListResults() {
		return getProperty("MaximalListResults", Integer.class).intValue();
	}

	public final void setMaximalListResults(int value) {
		setProperty("MaximalListResults", Integer.class, value);
	}

}
