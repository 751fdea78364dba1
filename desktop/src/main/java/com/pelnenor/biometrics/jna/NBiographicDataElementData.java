/*
 * Maps a biographic data element (name, database column, database type) to and from a native
 * structure laid out as two string-handle pointers followed by an int type code. Writing goes
 * through the native create call, which fills this structure in place. Reading wraps the two
 * stored handles as strings and turns the int into an NDBType. The native dispose call releases
 * what the structure holds.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NBiographicDataElement;
import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.NDBType;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class NBiographicDataElementData extends NStructure<NBiographicDataElement> {

	static {
		Native.register(NBiographicDataElementData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int NBiographicDataElementCreateN(HNString hName, HNString hDbColumn, int dbType, NBiographicDataElementData rhElement);

	private static native int NBiographicDataElementDispose(Pointer p);

	public NBiographicDataElementData() {
		// The size is two pointers, a 4-byte int, and padding up to a pointer boundary: 8+8+4+4 =
		// 24 bytes with 8-byte pointers, and 4+4+4+0 = 12 with 4-byte pointers.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE + 4 + (Native.POINTER_SIZE - 4));
	}

	/**
	 * Passes the native result through NResult.check, so a failing dispose surfaces as an
	 * exception.
	 */
	public static void dispose(Pointer p) {
		NResult.check(NBiographicDataElementDispose(p));
	}

	@Override
	protected void doDisposeContent() {
		// Passes this structure's own memory, so the native side releases the handles stored in
		// it.
		dispose(this);
	}

	@Override
	protected NBiographicDataElement doGetObject() {
		// Offsets match the constructor's layout: name handle at 0, column handle at POINTER_SIZE,
		// and type int at 2 * POINTER_SIZE (16 with 8-byte pointers).
		return new NBiographicDataElement(NTypes.toString(new HNString(getPointer(0))), NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE))), NDBType.get(getInt(Native.POINTER_SIZE + Native.POINTER_SIZE)));
	}

	@Override
	protected void doSetObject(NBiographicDataElement object) {
		// The wrappers exist only for the create call; the nested finally blocks dispose the
		// column wrapper first and then the name wrapper, even when the call fails.
		NStringWrapper hName = new NStringWrapper(object.name);
		try {
			NStringWrapper hDbColumn = new NStringWrapper(object.dbColumn);
			try {
				// Passing this as the out-parameter makes the native create write the new
				// element's fields straight into this structure's memory.
				NResult.check(NBiographicDataElementCreateN(hName.getHandle(), hDbColumn.getHandle(), object.dbType.getValue(), this));
			} finally {
				hDbColumn.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

}
