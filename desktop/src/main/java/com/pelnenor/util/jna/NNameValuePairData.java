package com.pelnenor.util.jna;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Native layout of a name and value pair: a string handle for the name, then an object handle for
 * the value. The structure owns both handles once its object is set.
 */
public final class NNameValuePairData extends NStructure<Map.Entry<String, Object>> {

	public NNameValuePairData() {
		super(2 * Native.POINTER_SIZE);
	}

	/**
	 * Frees the name and releases the value held by the structure at p.
	 */
	public static void dispose(Pointer p) {
		NTypes.free(new HNString(p.getPointer(0)));
		NObject.unref(new HNObject(p.getPointer(Native.POINTER_SIZE)));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected Map.Entry<String, Object> doGetObject() {
		NObject value = NObject.fromHandle(new HNObject(getPointer(Native.POINTER_SIZE)), false, true, NObject.class);
		Object object = NObject.toObject(value);
		// A value wrapper made only for the conversion is released again.
		if (object != value) {
			value.dispose();
		}
		return new AbstractMap.SimpleEntry<String, Object>(NTypes.toString(new HNString(getPointer(0))), object);
	}

	@Override
	protected void doSetObject(Map.Entry<String, Object> object) {
		NObject value = NObject.fromObject(object.getValue());
		HNObject hValue = NObject.toHandle(value);
		if (hValue != null) {
			NObject.ref(hValue);
		}
		// A value wrapper made only for the conversion is released again; the structure keeps its
		// own reference.
		if (value != object.getValue()) {
			value.dispose();
		}
		setPointer(0, NTypes.toNativeString(object.getKey()).getPointer());
		setPointer(Native.POINTER_SIZE, hValue == null ? null : hValue.getPointer());
	}
}
