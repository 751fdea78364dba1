package com.pelnenor.jna;

import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NValue;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * A native array of object handles holding Java values: NObjects as they are, other values
 * boxed in an {@link NValue}.
 */
public final class ObjectArray extends PointerType {

	static {
		// NValue registers its native type when it loads; without it a value handle would be
		// wrapped as a plain NObject.
		try {
			Class.forName(NValue.class.getName());
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private int length;
	private boolean ownsElements;
	private boolean ownsArray;
	private Memory memory;
	private NObject[] boxed;

	/**
	 * Needed by JNA; gives an empty array.
	 */
	public ObjectArray() {
	}

	/**
	 * Boxes the values; the boxes live until dispose.
	 */
	public ObjectArray(Object[] values) {
		length = values == null ? 0 : values.length;
		boxed = new NObject[length];
		if (length != 0) {
			memory = new Memory((long) length * Native.POINTER_SIZE);
			setPointer(memory);
		}
		try {
			for (int i = 0; i < length; i++) {
				NObject obj = NObject.fromObject(values[i]);
				if (obj != values[i]) {
					boxed[i] = obj;
				}
				memory.setPointer((long) i * Native.POINTER_SIZE, obj == null ? null : obj.getHandle().getPointer());
			}
		} catch (RuntimeException e) {
			dispose();
			throw e;
		}
	}

	/**
	 * Wraps a native array of length handles.
	 *
	 * @param ownsElements whether dispose releases the element references
	 * @param ownsArray whether dispose frees the array itself (with free())
	 */
	public ObjectArray(Pointer array, int length, boolean ownsElements, boolean ownsArray) {
		if (length < 0 || (array == null && length != 0)) {
			throw new IllegalArgumentException("length");
		}
		this.length = length;
		this.ownsElements = ownsElements;
		this.ownsArray = ownsArray;
		setPointer(array);
	}

	public int length() {
		return length;
	}

	/**
	 * Values unboxed from NValues; other objects as wrappers with their own references.
	 */
	public Object[] getObjectArray() {
		Object[] values = new Object[length];
		for (int i = 0; i < length; i++) {
			Pointer p = getPointer().getPointer((long) i * Native.POINTER_SIZE);
			NObject obj = p == null ? null : NObject.fromHandle(new HNObject(p), false, false, NObject.class);
			if (obj instanceof NValue) {
				try {
					values[i] = ((NValue) obj).toObject();
				} finally {
					obj.dispose();
				}
			} else {
				values[i] = obj;
			}
		}
		return values;
	}

	public void dispose() {
		if (boxed != null) {
			NObject.disposeArray(boxed);
			boxed = null;
		}
		Pointer array = getPointer();
		setPointer(null);
		memory = null;
		if (array != null) {
			if (ownsElements && ownsArray) {
				NObject.unrefArray(array, length);
			} else if (ownsElements) {
				NObject.unrefElements(array, length);
			} else if (ownsArray) {
				Native.free(Pointer.nativeValue(array));
			}
		}
		length = 0;
	}
}
