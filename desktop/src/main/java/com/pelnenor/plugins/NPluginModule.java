/*
 * Wraps a native module that can be plugged into an NPluginManager. Loading the class registers
 * its native methods with the core library and records in NTypeMap the type lookup and a factory
 * for NPluginModule. PluginCollection.add takes one of these, and the manager keeps its own
 * reference to its handle.
 */
package com.pelnenor.plugins;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A module that can be plugged into an NPluginManager.
 */
public final class NPluginModule extends NModule {

	static {
		Native.register(NPluginModule.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPluginModuleTypeOf(rhValue);
			}
		}, NPluginModule.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NPluginModule(handle, false);
			}
		});
	}

	private static native int NPluginModuleTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPluginModuleTypeOf(rhValue));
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
	 * Private, so an NPluginModule is made only by the factory registered above; NModule receives
	 * handle and claimHandle as given.
	 */
	private NPluginModule(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
