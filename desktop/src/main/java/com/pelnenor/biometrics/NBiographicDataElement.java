/*
 * A plain Java value describing one biographic data field: its name, database column and database
 * type. The static block registers it with `NTypeMap` paired with `NBiographicDataElementData`,
 * the structure used to move elements across native calls.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NBiographicDataElementData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NBiographicDataElement {

	static {
		Native.register(NBiographicDataElement.class, NBiometrics.NATIVE_LIBRARY);
		// Registers this class as a structure type, so the mapping links the Java value to its
		// native data layout.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiographicDataElementTypeOf(rhValue);
			}
		}, NBiographicDataElement.class, NBiographicDataElementData.class);
	}

	private static native int NBiographicDataElementTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiographicDataElementTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Public mutable fields with no validation; the constructor just copies its arguments, nulls
	 * included.
	 */
	public String name;
	public String dbColumn;
	public NDBType dbType;

	public NBiographicDataElement(String name, String dbColumn, NDBType type) {
		super();
		this.name = name;
		this.dbColumn = dbColumn;
		this.dbType = type;
	}

}
