/*
 * Wraps a native subject handle in a Java object and exposes its parts as collections: fingers,
 * faces, irises, palms and voices, missing finger and eye positions, related subjects and matching
 * results. Each collection forwards its operations to native functions on the same handle. Static
 * factories create an empty subject or parse one from a file, memory or a stream, optionally with
 * a formatOwner/formatType pair, and wrap the handle through fromHandle. Instance methods read or
 * write scalar properties and templates, and convert the subject into standard record types. Each
 * native function returns an int status: this class's own methods pass it to NResult before
 * reading any out-parameter, while the collection classes return it to their base classes. The
 * static initializer registers the natives and the type mapping, so it has run before any factory
 * or collection reaches native code.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.standards.ANTemplate;
import com.pelnenor.biometrics.standards.BDIFStandard;
import com.pelnenor.biometrics.standards.CBEFFRecord;
import com.pelnenor.biometrics.standards.FCRecord;
import com.pelnenor.biometrics.standards.FIRecord;
import com.pelnenor.biometrics.standards.FMCRMinutiaFormat;
import com.pelnenor.biometrics.standards.FMCRecord;
import com.pelnenor.biometrics.standards.FMRecord;
import com.pelnenor.biometrics.standards.IIRecord;
import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NEnumArray;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NEnumCollection;
import com.pelnenor.util.NExpandableObject;
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.pelnenor.util.NPropertyBag;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The nine collection fields are built once in the constructor and returned unchanged by their
 * getters, so repeated calls such as getFingers on one subject yield the same wrapper object. Each
 * wrapper keeps no copy of the elements: every read or write goes to the native handle.
 */
public final class NSubject extends NExpandableObject {

	/**
	 * Finger natives. Each takes the subject handle first, returns an int status and delivers
	 * results through by-reference arguments. Add reports the index where the new element landed
	 * through rIndex. Insert takes the target index as input. GetFingers returns a whole array
	 * through a pointer together with its count.
	 */
	private static native int NSubjectGetFingerCount(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectGetFinger(HNObject hSubject, int index, HNObjectByReference rhValue);
	private static native int NSubjectGetFingers(HNObject hSubject, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NSubjectGetFingerCapacity(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectSetFingerCapacity(HNObject hSubject, int value);
	private static native int NSubjectSetFinger(HNObject hSubject, int index, HNObject hValue);
	private static native int NSubjectAddFinger(HNObject hSubject, HNObject hValue, IntByReference rIndex);
	private static native int NSubjectInsertFinger(HNObject hSubject, int index, HNObject hValue);
	private static native int NSubjectRemoveFingerAt(HNObject hSubject, int index);
	private static native int NSubjectClearFingers(HNObject hSubject);
	private static native int NSubjectAddFingersCollectionChanged(HNObject hSubject, HNCallback hCallback);
	private static native int NSubjectRemoveFingersCollectionChanged(HNObject hSubject, HNCallback hCallback);

	/**
	 * Face natives, with the same argument shapes and status convention as the finger block,
	 * addressing the face list of the subject.
	 */
	private static native int NSubjectGetFaceCount(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectGetFace(HNObject hSubject, int index, HNObjectByReference rhValue);
	private static native int NSubjectGetFaces(HNObject hSubject, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NSubjectGetFaceCapacity(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectSetFaceCapacity(HNObject hSubject, int value);
	private static native int NSubjectSetFace(HNObject hSubject, int index, HNObject hValue);
	private static native int NSubjectAddFace(HNObject hSubject, HNObject hValue, IntByReference rIndex);
	private static native int NSubjectInsertFace(HNObject hSubject, int index, HNObject hValue);
	private static native int NSubjectRemoveFaceAt(HNObject hSubject, int index);
	private static native int NSubjectClearFaces(HNObject hSubject);
	private static native int NSubjectAddFacesCollectionChanged(HNObject hSubject, HNCallback hCallback);
	private static native int NSubjectRemoveFacesCollectionChanged(HNObject hSubject, HNCallback hCallback);

	/**
	 * Iris natives, matching the finger block one for one; the bulk getter is named GetIrises and
	 * the clear function ClearIrises.
	 */
	private static native int NSubjectGetIrisCount(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectGetIris(HNObject hSubject, int index, HNObjectByReference rhValue);
	private static native int NSubjectGetIrises(HNObject hSubject, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NSubjectGetIrisCapacity(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectSetIrisCapacity(HNObject hSubject, int value);
	private static native int NSubjectSetIris(HNObject hSubject, int index, HNObject hValue);
	private static native int NSubjectAddIris(HNObject hSubject, HNObject hValue, IntByReference rIndex);
	private static native int NSubjectInsertIris(HNObject hSubject, int index, HNObject hValue);
	private static native int NSubjectRemoveIrisAt(HNObject hSubject, int index);
	private static native int NSubjectClearIrises(HNObject hSubject);
	private static native int NSubjectAddIrisesCollectionChanged(HNObject hSubject, HNCallback hCallback);
	private static native int NSubjectRemoveIrisesCollectionChanged(HNObject hSubject, HNCallback hCallback);

	/**
	 * Palm natives, shaped like the finger block, addressing the palm list.
	 */
	private static native int NSubjectGetPalmCount(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectGetPalm(HNObject hSubject, int index, HNObjectByReference rhValue);
	private static native int NSubjectGetPalms(HNObject hSubject, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NSubjectGetPalmCapacity(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectSetPalmCapacity(HNObject hSubject, int value);
	private static native int NSubjectSetPalm(HNObject hSubject, int index, HNObject hValue);
	private static native int NSubjectAddPalm(HNObject hSubject, HNObject hValue, IntByReference rIndex);
	private static native int NSubjectInsertPalm(HNObject hSubject, int index, HNObject hValue);
	private static native int NSubjectRemovePalmAt(HNObject hSubject, int index);
	private static native int NSubjectClearPalms(HNObject hSubject);
	private static native int NSubjectAddPalmsCollectionChanged(HNObject hSubject, HNCallback hCallback);
	private static native int NSubjectRemovePalmsCollectionChanged(HNObject hSubject, HNCallback hCallback);

	/**
	 * Voice natives, shaped like the finger block, addressing the voice list.
	 */
	private static native int NSubjectGetVoiceCount(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectGetVoice(HNObject hSubject, int index, HNObjectByReference rhValue);
	private static native int NSubjectGetVoices(HNObject hSubject, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NSubjectGetVoiceCapacity(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectSetVoiceCapacity(HNObject hSubject, int value);
	private static native int NSubjectSetVoice(HNObject hSubject, int index, HNObject hValue);
	private static native int NSubjectAddVoice(HNObject hSubject, HNObject hValue, IntByReference rIndex);
	private static native int NSubjectInsertVoice(HNObject hSubject, int index, HNObject hValue);
	private static native int NSubjectRemoveVoiceAt(HNObject hSubject, int index);
	private static native int NSubjectClearVoices(HNObject hSubject);
	private static native int NSubjectAddVoicesCollectionChanged(HNObject hSubject, HNCallback hCallback);
	private static native int NSubjectRemoveVoicesCollectionChanged(HNObject hSubject, HNCallback hCallback);

	/**
	 * Missing-finger natives carry positions as plain ints rather than object handles, and there
	 * are no collection-changed functions in this block. MissingFingerCollection exposes them
	 * through an NEnumCollection typed with NFPosition.
	 */
	private static native int NSubjectGetMissingFingerCount(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectGetMissingFinger(HNObject hSubject, int index, IntByReference rValue);
	private static native int NSubjectGetMissingFingers(HNObject hSubject, PointerByReference rarValues, IntByReference rValueCount);
	private static native int NSubjectGetMissingFingerCapacity(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectSetMissingFingerCapacity(HNObject hSubject, int value);
	private static native int NSubjectSetMissingFinger(HNObject hSubject, int index, int value);
	private static native int NSubjectAddMissingFinger(HNObject hSubject, int value, IntByReference rIndex);
	private static native int NSubjectInsertMissingFinger(HNObject hSubject, int index, int value);
	private static native int NSubjectRemoveMissingFingerAt(HNObject hSubject, int index);
	private static native int NSubjectClearMissingFingers(HNObject hSubject);

	/**
	 * Missing-eye natives mirror the missing-finger block with eye positions, exposed through
	 * MissingEyeCollection as NEPosition values.
	 */
	private static native int NSubjectGetMissingEyeCount(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectGetMissingEye(HNObject hSubject, int index, IntByReference rValue);
	private static native int NSubjectGetMissingEyes(HNObject hSubject, PointerByReference rarValues, IntByReference rValueCount);
	private static native int NSubjectGetMissingEyeCapacity(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectSetMissingEyeCapacity(HNObject hSubject, int value);
	private static native int NSubjectSetMissingEye(HNObject hSubject, int index, int value);
	private static native int NSubjectAddMissingEye(HNObject hSubject, int value, IntByReference rIndex);
	private static native int NSubjectInsertMissingEye(HNObject hSubject, int index, int value);
	private static native int NSubjectRemoveMissingEyeAt(HNObject hSubject, int index);
	private static native int NSubjectClearMissingEyes(HNObject hSubject);

	/**
	 * Matching results have only count, single get and bulk get natives, with no setter, add,
	 * remove or change event, which is why their collection extends the read-only base.
	 */
	private static native int NSubjectGetMatchingResultCount(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectGetMatchingResult(HNObject hSubject, int index, HNObjectByReference rhValue);
	private static native int NSubjectGetMatchingResults(HNObject hSubject, PointerByReference rarhValues, IntByReference rValueCount);

	/**
	 * Related subjects have capacity, set, add, remove, clear and change-event natives but no
	 * Insert function, so RelatedSubjectCollection.addNative throws instead of inserting at an
	 * index.
	 */
	private static native int NSubjectGetRelatedSubjectCount(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectGetRelatedSubject(HNObject hSubject, int index, HNObjectByReference rhValue);
	private static native int NSubjectGetRelatedSubjects(HNObject hSubject, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NSubjectGetRelatedSubjectCapacity(HNObject hSubject, IntByReference rValue);
	private static native int NSubjectSetRelatedSubjectCapacity(HNObject hSubject, int value);
	private static native int NSubjectSetRelatedSubject(HNObject hSubject, int index, HNObject hValue);
	private static native int NSubjectAddRelatedSubject(HNObject hSubject, HNObject hValue, IntByReference rIndex);
	private static native int NSubjectRemoveRelatedSubjectAt(HNObject hSubject, int index);
	private static native int NSubjectClearRelatedSubjects(HNObject hSubject);
	private static native int NSubjectAddRelatedSubjectsCollectionChanged(HNObject hSubject, HNCallback hCallback);
	private static native int NSubjectRemoveRelatedSubjectsCollectionChanged(HNObject hSubject, HNCallback hCallback);

	/**
	 * Binds each NObjectCollection hook to the matching finger native; every hook receives the
	 * subject handle as a parameter rather than reading it from a field here.
	 */
	public static final class FingerCollection extends NObjectCollection<NFinger> {

		/**
		 * Given a subject, returns that subject's finger collection; the cast throws
		 * ClassCastException if the target is any other kind of NObject.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override
			public Object transform(NObject target) {
				return ((NSubject)target).getFingers();
			}
		}

		/**
		 * Package-private, so only NSubject creates it; NFinger.class tells the base class the
		 * element type it wraps handles into.
		 */
		FingerCollection(NSubject owner) {
			super(NFinger.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			// Empties the native finger list of the subject through its own clear function.
			return NSubjectClearFingers(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			// Reads one finger handle at index into rhValue; range checking is left to the native
			// side and the status it returns.
			return NSubjectGetFinger(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetFingerCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			// Adjusts the reserved size of the native list; it does not change the count reported
			// by sizeNative.
			return NSubjectSetFingerCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetFingerCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NSubjectRemoveFingerAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// No native removes a range of fingers, so this hook throws; only single-index removal
			// through removeNative is wired.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NFinger> values, int valuesLength) {
			// Filling a caller-supplied array has no native here and throws; bulk reads go through
			// getAllOutNative, which returns an array pointer and its count.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			// Fetches every finger in one call: the native writes the array pointer into
			// rarhValues and the element count into rValueCount.
			return NSubjectGetFingers(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectSetFinger(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Appends the finger and writes its new position into rIndex, for example 3 when the
			// list held three fingers before.
			return NSubjectAddFinger(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			// Inserts at the given index through the Insert native, as opposed to the append done
			// by addWithOutIndexNative.
			return NSubjectInsertFinger(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Removing by value has no native counterpart, so it throws; callers remove by index
			// instead.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Subscribes hCallback to changes in the native finger list; the matching remove hook
			// below must receive the same callback to unsubscribe it.
			return NSubjectAddFingersCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectRemoveFingersCollectionChanged(hObject, hCallback);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// A new transform object on each call; it holds no state, so any instance behaves like
			// any other.
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsGetAllOut() {
			// Declares that getAllOutNative is implemented, which matches getAllNative throwing
			// above.
			return true;
		}

		@Override
		protected boolean supportsCollectionChanged() {
			// Declares that change subscription is available, backed by the add and remove
			// collection-changed natives.
			return true;
		}
	}

	/**
	 * Same structure as FingerCollection over the face natives: append, insert, set, remove by
	 * index, bulk out-read and change events are wired, while range removal, array fill and remove
	 * by value throw.
	 */
	public static final class FaceCollection extends NObjectCollection<NFace> {

		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override
			public Object transform(NObject target) {
				// Returns the face collection of the given subject; a non-subject target fails the
				// cast.
				return ((NSubject)target).getFaces();
			}
		}

		FaceCollection(NSubject owner) {
			super(NFace.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			// Empties the native face list.
			return NSubjectClearFaces(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSubjectGetFace(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetFaceCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetFaceCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetFaceCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NSubjectRemoveFaceAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// No range removal native exists for faces, so this hook throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NFace> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			// Bulk face read through an out array pointer and count written by the native.
			return NSubjectGetFaces(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectSetFace(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Appends the face and reports its index through rIndex.
			return NSubjectAddFace(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			// Inserts at index through the Insert native rather than appending.
			return NSubjectInsertFace(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Subscribes to face list changes; the same callback must be passed to the remove hook
			// to unsubscribe.
			return NSubjectAddFacesCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectRemoveFacesCollectionChanged(hObject, hCallback);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}
	}

	/**
	 * Same structure as FingerCollection over the iris natives, with the same unsupported hooks.
	 */
	public static final class IrisCollection extends NObjectCollection<NIris> {

		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override
			public Object transform(NObject target) {
				// Returns the iris collection of the given subject; a non-subject target fails the
				// cast.
				return ((NSubject)target).getIrises();
			}
		}

		IrisCollection(NSubject owner) {
			super(NIris.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NSubjectClearIrises(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSubjectGetIris(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetIrisCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetIrisCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetIrisCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NSubjectRemoveIrisAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// Range removal has no iris native, so this hook throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NIris> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			// Bulk iris read through the GetIrises native, which writes the array pointer and
			// count.
			return NSubjectGetIrises(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectSetIris(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Appends the iris and writes its index into rIndex.
			return NSubjectAddIris(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectInsertIris(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Subscribes to iris list changes through the native change-event function.
			return NSubjectAddIrisesCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectRemoveIrisesCollectionChanged(hObject, hCallback);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}
	}

	/**
	 * Same structure as FingerCollection over the palm natives, with the same unsupported hooks.
	 */
	public static final class PalmCollection extends NObjectCollection<NPalm> {

		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override
			public Object transform(NObject target) {
				// Returns the palm collection of the given subject; a non-subject target fails the
				// cast.
				return ((NSubject)target).getPalms();
			}
		}

		PalmCollection(NSubject owner) {
			super(NPalm.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NSubjectClearPalms(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSubjectGetPalm(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetPalmCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetPalmCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetPalmCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NSubjectRemovePalmAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// Range removal has no palm native, so this hook throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NPalm> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			// Bulk palm read through an out array pointer and count.
			return NSubjectGetPalms(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectSetPalm(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Appends the palm and writes its index into rIndex.
			return NSubjectAddPalm(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectInsertPalm(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Subscribes to palm list changes through the native change-event function.
			return NSubjectAddPalmsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectRemovePalmsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}
	}

	/**
	 * Same structure as FingerCollection over the voice natives, with the same unsupported hooks.
	 */
	public static final class VoiceCollection extends NObjectCollection<NVoice> {

		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override
			public Object transform(NObject target) {
				// Returns the voice collection of the given subject; a non-subject target fails
				// the cast.
				return ((NSubject)target).getVoices();
			}
		}

		VoiceCollection(NSubject owner) {
			super(NVoice.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NSubjectClearVoices(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSubjectGetVoice(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetVoiceCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetVoiceCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetVoiceCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NSubjectRemoveVoiceAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// Range removal has no voice native, so this hook throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NVoice> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			// Bulk voice read through an out array pointer and count.
			return NSubjectGetVoices(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectSetVoice(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Appends the voice and writes its index into rIndex.
			return NSubjectAddVoice(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectInsertVoice(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Subscribes to voice list changes through the native change-event function.
			return NSubjectAddVoicesCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectRemoveVoicesCollectionChanged(hObject, hCallback);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}
	}

	/**
	 * Holds finger positions marked as missing, as NFPosition values exchanged with native code as
	 * ints. Unlike the object collections it has no change events and no object-to-collection
	 * transform; it overrides supportsAddWithOutIndex and supportsGetAllOut, but not
	 * supportsCollectionChanged.
	 */
	public static final class MissingFingerCollection extends NEnumCollection<NFPosition> {

		/**
		 * Protected rather than package-private like the object collections; NFPosition.class
		 * gives the base class the enum type for converting ints.
		 */
		protected MissingFingerCollection(NSubject owner) {
			super(NFPosition.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, IntByReference rValue) {
			// Reads the int position stored at index into rValue.
			return NSubjectGetMissingFinger(handle, index, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NEnumArray<NFPosition> values, int valuesLength) {
			// There is no native for filling a caller-supplied enum array, so this hook throws;
			// bulk reads use getAllOutNative.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// Returns every missing-finger position at once as an int array pointer plus its
			// count.
			return NSubjectGetMissingFingers(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, int value) {
			// Overwrites the position at index with the given int value.
			return NSubjectSetMissingFinger(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int value) {
			// The append hook that returns no index is unsupported; appends go through
			// addWithOutIndexNative, which supportsAddWithOutIndex advertises below.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			// Appends a position and writes its index into rIndex; the list is not deduplicated
			// here, so a repeated position is passed straight to the native.
			return NSubjectAddMissingFinger(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, int value) {
			// Inserts a position at index through the Insert native.
			return NSubjectInsertMissingFinger(handle, index, value);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			// Removing a position by value has no native and throws; remove by index instead.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NSubjectClearMissingFingers(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetMissingFingerCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetMissingFingerCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NSubjectRemoveMissingFingerAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// No range removal native exists for missing fingers, so this hook throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetMissingFingerCapacity(handle, value);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// No change-event natives exist for missing positions, so both subscription hooks
			// throw.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// No transform from a subject to this collection is provided, so this hook throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			// Advertises that appends report an index, matching the working addWithOutIndexNative
			// and the throwing single-argument addNative.
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}
	}

	/**
	 * Counterpart of MissingFingerCollection for eye positions typed as NEPosition, with the same
	 * supported and unsupported hooks.
	 */
	public static final class MissingEyeCollection extends NEnumCollection<NEPosition> {

		protected MissingEyeCollection(NSubject owner) {
			super(NEPosition.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, IntByReference rValue) {
			// Reads the int eye position stored at index into rValue.
			return NSubjectGetMissingEye(handle, index, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NEnumArray<NEPosition> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// Returns every missing-eye position at once as an int array pointer plus its count.
			return NSubjectGetMissingEyes(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, int value) {
			return NSubjectSetMissingEye(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int value) {
			// The append hook without an index is unsupported; appends use addWithOutIndexNative.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			// Appends an eye position and writes its index into rIndex.
			return NSubjectAddMissingEye(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, int value) {
			// Inserts an eye position at index through the Insert native.
			return NSubjectInsertMissingEye(handle, index, value);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NSubjectClearMissingEyes(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetMissingEyeCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetMissingEyeCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NSubjectRemoveMissingEyeAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetMissingEyeCapacity(handle, value);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// No change-event natives exist for missing eyes, so both subscription hooks throw.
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

		@Override
		protected boolean supportsAddWithOutIndex() {
			// Advertises that appends report an index, matching the working addWithOutIndexNative.
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}
	}

	/**
	 * Read-only view of the matching results stored on the subject; only size, single get and bulk
	 * out-get reach native code, and its change and transform hooks throw.
	 */
	public static final class MatchingResultCollection extends NObjectReadOnlyCollection<NMatchingResult> {

		protected MatchingResultCollection(NSubject owner) {
			super(NMatchingResult.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			// Reads one matching result handle at index into rhValue.
			return NSubjectGetMatchingResult(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetMatchingResultCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NMatchingResult> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			// Returns every matching result at once as a handle array pointer plus its count.
			return NSubjectGetMatchingResults(handle, rarhValues, rValueCount);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Matching results have no change-event natives, so subscription throws.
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

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected boolean isCache() {
			// The only collection in this file that overrides isCache, returning false.
			return false;
		}
	}

	/**
	 * Collection whose elements are NSubject objects themselves, so a subject can hold other
	 * subjects. Its insert, range removal, array fill and remove-by-value hooks throw; append,
	 * set, remove by index and change events work.
	 */
	public static final class RelatedSubjectCollection extends NObjectCollection<NSubject> {

		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override
			public Object transform(NObject target) {
				// Returns the related-subject collection of the given subject; a non-subject
				// target fails the cast.
				return ((NSubject)target).getRelatedSubjects();
			}
		}

		RelatedSubjectCollection(NSubject owner) {
			// NSubject.class is the element type, so fetched elements are wrapped through the same
			// type mapping the static initializer registers.
			super(NSubject.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NSubjectClearRelatedSubjects(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSubjectGetRelatedSubject(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetRelatedSubjectCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NSubjectSetRelatedSubjectCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetRelatedSubjectCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NSubjectRemoveRelatedSubjectAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NSubject> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NSubjectGetRelatedSubjects(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NSubjectSetRelatedSubject(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Appends a related subject and writes its index into rIndex.
			return NSubjectAddRelatedSubject(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			// Inserting at an index throws because no Insert native exists for related subjects;
			// add by appending instead.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Subscribes to related-subject list changes through the native change-event function.
			return NSubjectAddRelatedSubjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSubjectRemoveRelatedSubjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}
	}

	private static native int NSubjectTypeOf(HNObjectByReference rhValue);
	
	/**
	 * Asks the native side for the handle describing the subject type and wraps it as NType. If
	 * wrapping throws, the finally block releases the raw handle. On success the local is nulled
	 * first so the finally leaves alone the handle the NType now holds.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	
	/**
	 * Creation natives. N-suffixed ones take native string or buffer handles; the plain memory
	 * ones take a ByteBuffer plus an explicit size. WithFormat variants add a
	 * formatOwner/formatType pair. The memory variants report the bytes consumed through rSize.
	 */
	private static native int NSubjectCreate(HNObjectByReference rhSubject);
	private static native int NSubjectCreateFromFileN(HNString hFileName, int flags, HNObjectByReference rhSubject);
	private static native int NSubjectCreateFromMemoryN(HNObject hBuffer, int flags, NativeSizeByReference rSize, HNObjectByReference rhSubject);
	private static native int NSubjectCreateFromMemory(ByteBuffer buffer, NativeSize size, int flags, NativeSizeByReference rSize, HNObjectByReference rhSubject);
	private static native int NSubjectCreateFromStream(HNObject hStream, int flags, HNObjectByReference rhSubject);
	private static native int NSubjectCreateFromFileWithFormatN(HNString hFileName, short formatOwner, short formatType, int flags, HNObjectByReference rhSubject);
	private static native int NSubjectCreateFromMemoryWithFormatN(HNObject hBuffer, short formatOwner, short formatType, int flags, NativeSizeByReference rSize, HNObjectByReference rhSubject);
	private static native int NSubjectCreateFromMemoryWithFormat(ByteBuffer buffer, NativeSize size, short formatOwner, short formatType, int flags, NativeSizeByReference rSize, HNObjectByReference rhSubject);
	private static native int NSubjectCreateFromStreamWithFormat(HNObject hStream, short formatOwner, short formatType, int flags, HNObjectByReference rhSubject);
	
	/**
	 * Returns a raw handle without a wrapper; the public constructor passes it on with claimHandle
	 * set to true.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectCreate(rhValue));
		return rhValue.getValue();
	}
	
	/**
	 * Delegates with flags 0.
	 */
	public static NSubject fromFile(String fileName) throws IOException {
		return fromFile(fileName, 0);
	}
	
	/**
	 * Converts the name into a native string, creates the subject from that file and wraps the
	 * handle. The native string is disposed in the outer finally whether creation, status checking
	 * or wrapping fails.
	 */
	public static NSubject fromFile(String fileName, int flags) throws IOException {
		HNObjectByReference rhSubject = new HNObjectByReference();
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			// The status goes through checkUnchecked, then checkIO, then checkAll, innermost
			// first; the file and stream factories use this chain and declare IOException, while
			// the memory factories use a single check.
			NResult.checkAll(
				NResult.checkIO(
					NResult.checkUnchecked(NSubjectCreateFromFileN(hFileName.getHandle(), flags, rhSubject))));
			HNObject hSubject = rhSubject.getValue();
			try {
				// On success ownership of hSubject moves to the wrapper and the local is nulled;
				// if fromHandle throws, the finally releases the raw handle.
				NSubject value = fromHandle(hSubject, NSubject.class);
				hSubject = null;
				return value;
			} finally {
				unref(hSubject);
			}
		} finally {
			hFileName.dispose();
		}
	}
	
	/**
	 * Parses from the bytes between the buffer's position and limit, with flags fixed at 0; there
	 * is no ByteBuffer overload that takes flags.
	 */
	public static NSubject fromMemory(ByteBuffer buffer) {
		if (buffer == null) throw new NullPointerException("buffer");
		HNObjectByReference rhSubject = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// The size is remaining(), so bytes before the position or past the limit are
			// excluded; for example position 16 and limit 116 give a size of 100.
			NResult.check(NSubjectCreateFromMemory(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhSubject));
			HNObject hSubject = rhSubject.getValue();
			try {
				NSubject value = fromHandle(hSubject, NSubject.class);
				hSubject = null;
				return value;
			} finally {
				unref(hSubject);
			}
		} finally {
			// Advances the position by the byte count the native reports in rSize, so several
			// records packed in one buffer can be read back to back: position 16 with 40 bytes
			// consumed leaves position 56. Being in finally, this also runs when the check or
			// wrapping throws.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}
	
	/**
	 * Delegates with flags 0.
	 */
	public static NSubject fromMemory(NBuffer buffer) {
		return fromMemory(buffer, 0);
	}
	
	/**
	 * Unlike the ByteBuffer overload, rSize is filled by the native but not read afterwards, and
	 * no position is advanced here.
	 */
	public static NSubject fromMemory(NBuffer buffer, int flags) {
		if (buffer == null) throw new NullPointerException("buffer");
		HNObjectByReference rhSubject = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(NSubjectCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhSubject));
		
		HNObject hSubject = rhSubject.getValue();
		try {
			NSubject value = fromHandle(hSubject, NSubject.class);
			hSubject = null;
			return value;
		} finally {
			unref(hSubject);
		}
	}
	
	/**
	 * Delegates with flags 0.
	 */
	public static NSubject fromStream(NStream stream) throws IOException {
		return fromStream(stream, 0);
	}
	
	/**
	 * Reads a subject from the given stream's native handle; the null check happens before any
	 * native call.
	 */
	public static NSubject fromStream(NStream stream, int flags) throws IOException {
		if (stream == null) throw new NullPointerException("stream");
		HNObjectByReference rhSubject = new HNObjectByReference();
		NResult.checkAll(
			NResult.checkIO(
				NResult.checkUnchecked(NSubjectCreateFromStream(stream.getHandle(), flags, rhSubject))));
		HNObject hSubject = rhSubject.getValue();
		try {
			NSubject value = fromHandle(hSubject, NSubject.class);
			hSubject = null;
			return value;
		} finally {
			unref(hSubject);
		}
	}
	
	/**
	 * Delegates with flags 0, keeping the explicit format pair.
	 */
	public static NSubject fromFile(String fileName, short formatOwner, short formatType) throws IOException {
		return fromFile(fileName, formatOwner, formatType, 0);
	}
	
	/**
	 * Same flow as the file factory without a format, but the format owner and type are passed
	 * through to the native parser.
	 */
	public static NSubject fromFile(String fileName, short formatOwner, short formatType, int flags) throws IOException {
		HNObjectByReference rhSubject = new HNObjectByReference();
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.checkAll(
				NResult.checkIO(
					NResult.checkUnchecked(NSubjectCreateFromFileWithFormatN(hFileName.getHandle(), formatOwner, formatType, flags, rhSubject))));
			HNObject hSubject = rhSubject.getValue();
			try {
				NSubject value = fromHandle(hSubject, NSubject.class);
				hSubject = null;
				return value;
			} finally {
				unref(hSubject);
			}
		} finally {
			hFileName.dispose();
		}
	}
	
	/**
	 * ByteBuffer parse with an explicit format and flags fixed at 0; the position advance in
	 * finally works as in the format-free ByteBuffer overload.
	 */
	public static NSubject fromMemory(ByteBuffer buffer, short formatOwner, short formatType) {
		if (buffer == null) throw new NullPointerException("buffer");
		HNObjectByReference rhSubject = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// Passes remaining() as the size, so only bytes from position up to limit are offered
			// to the parser.
			NResult.check(NSubjectCreateFromMemoryWithFormat(buffer, new NativeSize(buffer.remaining()), formatOwner, formatType, 0, rSize, rhSubject));
			HNObject hSubject = rhSubject.getValue();
			try {
				NSubject value = fromHandle(hSubject, NSubject.class);
				hSubject = null;
				return value;
			} finally {
				unref(hSubject);
			}
		} finally {
			// Moves the position past the consumed bytes reported in rSize, even when the call or
			// wrapping fails.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}
	
	/**
	 * Delegates with flags 0.
	 */
	public static NSubject fromMemory(NBuffer buffer, short formatOwner, short formatType) {
		return fromMemory(buffer, formatOwner, formatType, 0);
	}
	
	/**
	 * NBuffer parse with an explicit format; the consumed size in rSize is not used after the
	 * call.
	 */
	public static NSubject fromMemory(NBuffer buffer, short formatOwner, short formatType, int flags) {
		if (buffer == null) throw new NullPointerException("buffer");
		HNObjectByReference rhSubject = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(NSubjectCreateFromMemoryWithFormatN(buffer.getHandle(), formatOwner, formatType, flags, rSize, rhSubject));
		
		HNObject hSubject = rhSubject.getValue();
		try {
			NSubject value = fromHandle(hSubject, NSubject.class);
			hSubject = null;
			return value;
		} finally {
			unref(hSubject);
		}
	}
	
	/**
	 * Delegates with flags 0.
	 */
	public static NSubject fromStream(NStream stream, short formatOwner, short formatType) throws IOException {
		return fromStream(stream, formatOwner, formatType, 0);
	}
	
	/**
	 * Stream parse with an explicit format, using the same three-stage status chain as the other
	 * stream and file factories.
	 */
	public static NSubject fromStream(NStream stream, short formatOwner, short formatType, int flags) throws IOException {
		if (stream == null) throw new NullPointerException("stream");
		HNObjectByReference rhSubject = new HNObjectByReference();
		NResult.checkAll(
			NResult.checkIO(
				NResult.checkUnchecked(NSubjectCreateFromStreamWithFormat(stream.getHandle(), formatOwner, formatType, flags, rhSubject))));
		HNObject hSubject = rhSubject.getValue();
		try {
			NSubject value = fromHandle(hSubject, NSubject.class);
			hSubject = null;
			return value;
		} finally {
			unref(hSubject);
		}
	}
	
	static {
		// Binds this class's native method declarations to the biometrics library through JNA
		// direct mapping; the nested collections call these same private static natives, so they
		// depend on this registration.
		Native.register(NSubject.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the type lookup, the NSubject class and a factory with NTypeMap, together with
		// the NBiometric and NMatchingResult classes, so fromHandle can turn subject handles into
		// NSubject objects.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSubjectTypeOf(rhValue);
			}
		}, NSubject.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// The factory builds wrappers with claimHandle false, whereas the public
				// constructor passes true for the handle it creates.
				return new NSubject(handle, false);
			}
		}, NBiometric.class, NMatchingResult.class);
	}
	
	/**
	 * One wrapper per native list, all final and bound to this subject; none holds elements of its
	 * own.
	 */
	private final FingerCollection fingers;
	private final FaceCollection faces;
	private final IrisCollection irises;
	private final PalmCollection palms;
	private final VoiceCollection voices;
	private final MissingFingerCollection missingFingers;
	private final MissingEyeCollection missingEyes;
	private final RelatedSubjectCollection relatedSubjects;
	private final MatchingResultCollection matchingResults;
	
	/**
	 * The superclass constructor runs first, then each collection is created with this subject as
	 * owner, so all nine share the one native handle.
	 */
	private NSubject(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		this.fingers = new FingerCollection(this);
		this.faces = new FaceCollection(this);
		this.irises = new IrisCollection(this);
		this.palms = new PalmCollection(this);
		this.voices = new VoiceCollection(this);
		this.missingFingers = new MissingFingerCollection(this);
		this.missingEyes = new MissingEyeCollection(this);
		this.relatedSubjects = new RelatedSubjectCollection(this);
		this.matchingResults = new MatchingResultCollection(this);
	}
	
	/**
	 * Creates a fresh native subject through create and claims its handle.
	 */
	public NSubject() {
		this(create(), true);
	}
	
	private static native int NSubjectGetId(HNObject hSubject, HNStringByReference rhValue);

	/**
	 * Reads the id as a native string, converts it to a Java String and frees the native string in
	 * finally even if conversion throws.
	 */
	public String getId() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NSubjectGetId(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}
	
	private static native int NSubjectSetIdN(HNObject hSubject, HNString hValue);

	public void setId(String value) {
		// Wraps the Java string in a native string, sets it, and disposes the wrapper whether or
		// not the native call fails.
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NSubjectSetIdN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}
	
	private static native int NSubjectGetGender(HNObject hSubject, IntByReference rValue);

	/**
	 * Converts the native int into NGender through NGender.get.
	 */
	public NGender getGender() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSubjectGetGender(getHandle(), rValue));
		return NGender.get(rValue.getValue());
	}
	
	private static native int NSubjectSetGender(HNObject hSubject, int value);
	
	public void setGender(NGender value) {
		// Null is rejected before the handle is touched; the enum's getValue int is what crosses
		// to native code.
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetGender(getHandle(), value.getValue()));
	}
	
	private static native int NSubjectGetStatus(HNObject hSubject, IntByReference rValue);

	/**
	 * Read-only here: this class has no setter for the status, which the native side reports as an
	 * int mapped through NBiometricStatus.get.
	 */
	public NBiometricStatus getStatus() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSubjectGetStatus(getHandle(), rValue));
		return NBiometricStatus.get(rValue.getValue());
	}
	
	private static native int NSubjectGetQueryString(HNObject hSubject, HNStringByReference rhValue);

	/**
	 * Same string pattern as getId: convert the returned native string, then free it in finally.
	 */
	public String getQueryString() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NSubjectGetQueryString(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}
	
	private static native int NSubjectSetQueryStringN(HNObject hSubject, HNString hValue);
	
	/**
	 * Wraps the value in a native string for the call and disposes the wrapper in finally.
	 */
	public void setQueryString(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NSubjectSetQueryStringN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}
	
	private static native int NSubjectGetStatistics(HNObject hSubject, HNObjectByReference rhValue);
	
	/**
	 * Wraps the returned statistics handle with the same fromHandle flags used by nativeTypeOf,
	 * releasing it in finally only if wrapping fails.
	 */
	public NPropertyBag getStatistics() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectGetStatistics(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NPropertyBag value = fromHandle(hValue, true, true, NPropertyBag.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	
	private static native int NSubjectIsMultipleSubjects(HNObject hSubject, BooleanByReference rValue);

	/**
	 * Reads the flag through a BooleanByReference after the status check.
	 */
	public boolean isMultipleSubjects() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NSubjectIsMultipleSubjects(getHandle(), rValue));
		return rValue.getValue();
	}
	
	private static native int NSubjectSetMultipleSubjects(HNObject hSubject, boolean value);

	public void setMultipleSubjects(boolean value) {
		NResult.check(NSubjectSetMultipleSubjects(getHandle(), value));
	}
	
	private static native int NSubjectGetError(HNObject hSubject, HNObjectByReference rhValue);

	/**
	 * Unlike the other getters, the handle is not handed on: unref runs in finally whether
	 * NError.get succeeds or throws.
	 */
	public Throwable getError() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectGetError(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NError.get(hValue);
		} finally {
			unref(hValue);
		}
	}
	
	/**
	 * Returns the collection built in the constructor; the ObjectToCollection transforms call
	 * these getters to reach a subject's collections.
	 */
	public FingerCollection getFingers() {
		return fingers;
	}
	
	public FaceCollection getFaces() {
		return faces;
	}
	
	public IrisCollection getIrises() {
		return irises;
	}
	
	public PalmCollection getPalms() {
		return palms;
	}
	
	public VoiceCollection getVoices() {
		return voices;
	}
	
	public MissingFingerCollection getMissingFingers() {
		return missingFingers;
	}
	
	public MissingEyeCollection getMissingEyes() {
		return missingEyes;
	}
	
	public RelatedSubjectCollection getRelatedSubjects() {
		return relatedSubjects;
	}
	
	public MatchingResultCollection getMatchingResults() {
		return matchingResults;
	}
	
	private static native int NSubjectClear(HNObject hSubject);

	/**
	 * Issues one native clear on the subject; the Java collection wrappers are not replaced and
	 * keep working against the same handle.
	 */
	public void clear() {
		NResult.check(NSubjectClear(getHandle()));
	}
	
	private static native int NSubjectGetTemplate(HNObject hSubject, HNObjectByReference rhValue);

	/**
	 * Wraps the native template handle as NTemplate, releasing it in finally only if wrapping
	 * fails.
	 */
	public NTemplate getTemplate() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectGetTemplate(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NTemplate value = fromHandle(hValue, NTemplate.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	
	private static native int NSubjectSetTemplate(HNObject hSubject, HNObject hValue);

	/**
	 * The setTemplate overloads pick a native setter by the Java type of the record: NTemplate,
	 * ANTemplate, FMRecord, FIRecord, FCRecord, IIRecord and CBEFFRecord each have their own entry
	 * point, and null is rejected before any native call.
	 */
	public void setTemplate(NTemplate value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplate(getHandle(), value.getHandle()));
	}
	
	private static native int NSubjectSetTemplateAN(HNObject hSubject, HNObject hValue);

	public void setTemplate(ANTemplate value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateAN(getHandle(), value.getHandle()));
	}
	
	private static native int NSubjectSetTemplateFM(HNObject hSubject, HNObject hValue);

	public void setTemplate(FMRecord value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateFM(getHandle(), value.getHandle()));
	}
	
	private static native int NSubjectSetTemplateFI(HNObject hSubject, HNObject hValue);

	public void setTemplate(FIRecord value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateFI(getHandle(), value.getHandle()));
	}
	
	private static native int NSubjectSetTemplateFC(HNObject hSubject, HNObject hValue);

	public void setTemplate(FCRecord value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateFC(getHandle(), value.getHandle()));
	}
	
	private static native int NSubjectSetTemplateII(HNObject hSubject, HNObject hValue);

	public void setTemplate(IIRecord value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateII(getHandle(), value.getHandle()));
	}
	
	private static native int NSubjectSetTemplateCbeff(HNObject hSubject, HNObject hValue);

	public void setTemplate(CBEFFRecord value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateCbeff(getHandle(), value.getHandle()));
	}
	
	private static native int NSubjectGetTemplateBuffer(HNObject hSubject, HNObjectByReference rhValue);

	/**
	 * Wraps the returned buffer handle as NBuffer; the handle is released in finally only if
	 * wrapping throws.
	 */
	public NBuffer getTemplateBuffer() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectGetTemplateBuffer(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	private static native int NSubjectGetTemplateBufferWithFormatEx(HNObject hSubject, short formatOwner, short formatType, short version, HNObjectByReference rhValue);

	/**
	 * Same as getTemplateBuffer but with an explicit format pair and the version's short value
	 * passed to the native; a null version is rejected first.
	 */
	public NBuffer getTemplateBuffer(short formatOwner, short formatType, NVersion version) {
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectGetTemplateBufferWithFormatEx(getHandle(), formatOwner, formatType, version.getValue(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	
	private static native int NSubjectSetTemplateBuffer(HNObject hSubject, HNObject hValue);

	/**
	 * Sets the template from raw bytes without a format pair, after rejecting null.
	 */
	public void setTemplateBuffer(NBuffer value) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateBuffer(getHandle(), value.getHandle()));
	}
	
	private static native int NSubjectSetTemplateBufferWithFormat(HNObject hSubject, HNObject hValue, short formatOwner, short formatType);

	/**
	 * Sets the template from raw bytes while naming the format owner and type.
	 */
	public void setTemplateBuffer(NBuffer value, short formatOwner, short formatType) {
		if (value == null) throw new NullPointerException("value");
		NResult.check(NSubjectSetTemplateBufferWithFormat(getHandle(), value.getHandle(), formatOwner, formatType));
	}

	private static native int NSubjectToANTemplateN(HNObject hSubject, short version, HNString hTot, HNString hDai, HNString hOri, HNString hTcn, HNObjectByReference rhValue);

	/**
	 * Builds an ANTemplate from the subject using tot, dai, ori and tcn as given. Nested
	 * try/finally blocks dispose the four native strings in reverse order of creation, so if a
	 * later wrapper, the native call or wrapping fails, every wrapper already made is still
	 * disposed.
	 */
	public ANTemplate toANTemplate(NVersion version, String tot, String dai, String ori, String tcn) {
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hTot = new NStringWrapper(tot);
		try {
			NStringWrapper hDai = new NStringWrapper(dai);
			try {
				NStringWrapper hOri = new NStringWrapper(ori);
				try {
					NStringWrapper hTcn = new NStringWrapper(tcn);
					try {
						// A null version has already been rejected, so version.getValue() is safe
						// to pass as the short version argument.
						NResult.check(NSubjectToANTemplateN(getHandle(), version.getValue(), hTot.getHandle(), hDai.getHandle(), hOri.getHandle(), hTcn.getHandle(), rhValue));
						HNObject hValue = rhValue.getValue();
						try {
							// Ownership of hValue passes to the ANTemplate on success; if
							// fromHandle throws, the innermost finally releases it before the
							// string wrappers are disposed.
							ANTemplate value = fromHandle(hValue, ANTemplate.class);
							hValue = null;
							return value;
						} finally {
							unref(hValue);
						}
					} finally {
						hTcn.dispose();
					}
				} finally {
					hOri.dispose();
				}
			} finally {
				hDai.dispose();
			}
		} finally {
			hTot.dispose();
		}
	}
	
	private static native int NSubjectToFCRecord(HNObject hSubject, int standard, short version, HNObjectByReference rhValue);

	/**
	 * Converts the subject into an FCRecord for the given standard and version; both must be
	 * non-null, and their int and short values are what reach native code.
	 */
	public FCRecord toFCRecord(BDIFStandard standard, NVersion version) {
		if (standard == null) throw new NullPointerException("standard");
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectToFCRecord(getHandle(), standard.getValue(), version.getValue(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			FCRecord value = fromHandle(hValue, FCRecord.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	
	private static native int NSubjectToFIRecord(HNObject hSubject, int standard, short version, HNObjectByReference rhValue);

	/**
	 * Same conversion pattern as toFCRecord, producing an FIRecord.
	 */
	public FIRecord toFIRecord(BDIFStandard standard, NVersion version) {
		if (standard == null) throw new NullPointerException("standard");
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectToFIRecord(getHandle(), standard.getValue(), version.getValue(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			FIRecord value = fromHandle(hValue, FIRecord.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	
	private static native int NSubjectToFMRecordEx(HNObject hSubject, int standard, short version, int flags, HNObjectByReference rhValue);

	/**
	 * Delegates with flags 0 to the overload that calls the Ex native.
	 */
	public FMRecord toFMRecord(BDIFStandard standard, NVersion version) {
		return toFMRecord(standard, version, 0);
	}
	
	/**
	 * Passes standard, version and flags to the Ex native and wraps the result as FMRecord,
	 * releasing the handle only if wrapping fails.
	 */
	public FMRecord toFMRecord(BDIFStandard standard, NVersion version, int flags) {
		if (standard == null) throw new NullPointerException("standard");
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectToFMRecordEx(getHandle(), standard.getValue(), version.getValue(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			FMRecord value = fromHandle(hValue, FMRecord.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	
	private static native int NSubjectToFMCRecord(HNObject hSubject, int standard, short version, int minutiaFormat, HNObjectByReference rhValue);

	/**
	 * Also requires a minutia format, whose int value is passed alongside the standard and
	 * version; any null argument throws before native code runs.
	 */
	public FMCRecord toFMCRecord(BDIFStandard standard, NVersion version, FMCRMinutiaFormat minutiaFormat) {
		if (standard == null) throw new NullPointerException("standard");
		if (version == null) throw new NullPointerException("version");
		if (minutiaFormat == null) throw new NullPointerException("minutiaFormat");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectToFMCRecord(getHandle(), standard.getValue(), version.getValue(), minutiaFormat.getValue(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			FMCRecord value = fromHandle(hValue, FMCRecord.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	
	private static native int NSubjectToIIRecord(HNObject hSubject, int standard, short version, HNObjectByReference rhValue);

	/**
	 * Same conversion pattern as toFCRecord, producing an IIRecord.
	 */
	public IIRecord toIIRecord(BDIFStandard standard, NVersion version) {
		if (standard == null) throw new NullPointerException("standard");
		if (version == null) throw new NullPointerException("version");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectToIIRecord(getHandle(), standard.getValue(), version.getValue(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			IIRecord value = fromHandle(hValue, IIRecord.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
}
