/*
 * Gives each device a native pointer when it is built and records it in a shared map, so
 * fromHandle can turn a pointer from native code back into its Java device until dispose frees it.
 */
package com.pelnenor.devices.impl;

import com.pelnenor.lang.NAbstractDisposable;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;

import java.util.Hashtable;

public abstract class NDMDevice extends NAbstractDisposable {
	
	private static final Hashtable<Pointer, Object> objectMap = new Hashtable<Pointer, Object>();

	private Pointer handle;

	public static <T extends NDMDevice> T fromHandle(Pointer handle, Class<T> cls) {
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		// A null pointer returns null at once, and a pointer that was never registered also yields
		// null.
		if (handle == Pointer.NULL) {
			return null; 
		}
		return cls.cast(objectMap.get(handle));
	}

	protected NDMDevice() {
		super();
		handle = NTypes.getPointerForObject(this);
		objectMap.put(handle, this);
	}

	@Override
	protected void dispose(boolean disposing) {
		if (!isDisposed()) {
			objectMap.remove(handle);
			NTypes.freeObjectPointer(handle);
			handle = null;
		}
	}

	public Pointer getHandle() {
		check();
		return handle;
	}
}
