/*
 * Wraps a native plug-in handle. Loading the class registers its native methods with the core
 * library rather than the media one, and records in NTypeMap the type lookup and a factory for
 * NPlugin. PluginCollection.add returns one by wrapping the handle the manager hands back.
 */
package com.pelnenor.plugins;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A plug-in that an NPluginManager holds: one loaded module.
 */
public final class NPlugin extends NObject {

	static {
		Native.register(NPlugin.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPluginTypeOf(rhValue);
			}
		}, NPlugin.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NPlugin(handle, false);
			}
		});
	}

	private static native int NPluginTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPluginTypeOf(rhValue));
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
	 * Private: only the factory registered above builds an NPlugin.
	 */
	private NPlugin(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
