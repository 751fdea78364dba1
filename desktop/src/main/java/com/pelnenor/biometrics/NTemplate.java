package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

import java.nio.ByteBuffer;

/**
 * A template of several modalities. Each modality has its own part (fingers, faces, irises, palms,
 * voices), which exists only once it has been added. The template is saved with NObject.save and
 * read back with the ByteBuffer constructor.
 */
public final class NTemplate extends NObject implements Cloneable {

	static {
		Native.register(NTemplate.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NTemplateTypeOf(rhValue);
			}
		}, NTemplate.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NTemplate(handle, false);
			}
		}, NFTemplate.class, NLTemplate.class, NETemplate.class, NSTemplate.class);
	}

	private static native int NTemplateTypeOf(HNObjectByReference rhValue);
	private static native int NTemplateCreate(HNObjectByReference rhValue);
	private static native int NTemplateCreateFromMemory(ByteBuffer buffer, NativeSize size, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int NTemplateGetFingers(HNObject handle, HNObjectByReference rhValue);
	private static native int NTemplateAddFingers(HNObject handle, HNObjectByReference rhValue);
	private static native int NTemplateGetFaces(HNObject handle, HNObjectByReference rhValue);
	private static native int NTemplateAddFaces(HNObject handle, HNObjectByReference rhValue);
	private static native int NTemplateGetIrises(HNObject handle, HNObjectByReference rhValue);
	private static native int NTemplateAddIrises(HNObject handle, HNObjectByReference rhValue);
	private static native int NTemplateGetPalms(HNObject handle, HNObjectByReference rhValue);
	private static native int NTemplateAddPalms(HNObject handle, HNObjectByReference rhValue);
	private static native int NTemplateGetVoices(HNObject handle, HNObjectByReference rhValue);
	private static native int NTemplateAddVoices(HNObject handle, HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTemplateTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTemplateCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Reads the bytes from position to limit and moves the position past the bytes the template
	 * was read from.
	 */
	private static HNObject create(ByteBuffer buffer) {
		if (buffer == null) throw new NullPointerException("buffer");
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(NTemplateCreateFromMemory(buffer, new NativeSize(buffer.remaining()), rSize, rhValue));
		buffer.position(buffer.position() + rSize.getValue().intValue());
		return rhValue.getValue();
	}

	private static <T extends NObject> T toPart(HNObjectByReference rhValue, Class<T> cls) {
		HNObject hValue = rhValue.getValue();
		try {
			T value = fromHandle(hValue, true, true, cls);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NTemplate(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * An empty template, with no part.
	 */
	public NTemplate() {
		this(create(), true);
	}

	public NTemplate(ByteBuffer buffer) {
		this(create(buffer), true);
	}

	/**
	 * The finger part, or null when the template has none.
	 */
	public NFTemplate getFingers() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTemplateGetFingers(getHandle(), rhValue));
		return toPart(rhValue, NFTemplate.class);
	}

	/**
	 * Adds an empty finger part and returns it.
	 */
	public NFTemplate addFingers() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTemplateAddFingers(getHandle(), rhValue));
		return toPart(rhValue, NFTemplate.class);
	}

	/**
	 * The face part, or null when the template has none.
	 */
	public NLTemplate getFaces() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTemplateGetFaces(getHandle(), rhValue));
		return toPart(rhValue, NLTemplate.class);
	}

	/**
	 * Adds an empty face part and returns it.
	 */
	public NLTemplate addFaces() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTemplateAddFaces(getHandle(), rhValue));
		return toPart(rhValue, NLTemplate.class);
	}

	/**
	 * The iris part, or null when the template has none.
	 */
	public NETemplate getIrises() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTemplateGetIrises(getHandle(), rhValue));
		return toPart(rhValue, NETemplate.class);
	}

	/**
	 * Adds an empty iris part and returns it.
	 */
	public NETemplate addIrises() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTemplateAddIrises(getHandle(), rhValue));
		return toPart(rhValue, NETemplate.class);
	}

	/**
	 * The palm part, or null when the template has none.
	 */
	public NFTemplate getPalms() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTemplateGetPalms(getHandle(), rhValue));
		return toPart(rhValue, NFTemplate.class);
	}

	/**
	 * Adds an empty palm part and returns it.
	 */
	public NFTemplate addPalms() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTemplateAddPalms(getHandle(), rhValue));
		return toPart(rhValue, NFTemplate.class);
	}

	/**
	 * The voice part, or null when the template has none.
	 */
	public NSTemplate getVoices() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTemplateGetVoices(getHandle(), rhValue));
		return toPart(rhValue, NSTemplate.class);
	}

	/**
	 * Adds an empty voice part and returns it.
	 */
	public NSTemplate addVoices() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTemplateAddVoices(getHandle(), rhValue));
		return toPart(rhValue, NSTemplate.class);
	}
}
