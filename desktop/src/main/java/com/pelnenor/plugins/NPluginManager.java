package com.pelnenor.plugins;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Holds the plug-ins of one kind of component (device modules, for example).
 */
public final class NPluginManager extends NObject {

	/**
	 * The manager's plug-ins.
	 */
	public static final class PluginCollection {

		private final NPluginManager owner;

		private PluginCollection(NPluginManager owner) {
			this.owner = owner;
		}

		/**
		 * Plugs module in as a new plug-in and returns it. fileName is the file the module came
		 * from, or null for a module that lives in this process.
		 */
		public NPlugin add(NPluginModule module, String fileName) {
			if (module == null) {
				throw new NullPointerException("module");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hFileName = new NStringWrapper(fileName);
			try {
				NResult.check(NPluginManagerAddPluginN(owner.getHandle(), module.getHandle(), hFileName.getHandle(), rhValue));
			} finally {
				hFileName.dispose();
			}
			HNObject hValue = rhValue.getValue();
			try {
				NPlugin value = NObject.fromHandle(hValue, true, true, NPlugin.class);
				hValue = null;
				return value;
			} finally {
				NObject.unref(hValue);
			}
		}

	}

	static {
		Native.register(NPluginManager.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPluginManagerTypeOf(rhValue);
			}
		}, NPluginManager.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NPluginManager(handle, false);
			}
		}, NPlugin.class, NPluginModule.class);
	}

	private static native int NPluginManagerTypeOf(HNObjectByReference rhValue);

	/**
	 * Plugs hModule in as a new plug-in (the manager keeps its own reference to hModule);
	 * hFileName may be NULL. rhValue receives a new reference to the plug-in.
	 */
	private static native int NPluginManagerAddPluginN(HNObject hManager, HNObject hModule, HNString hFileName, HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPluginManagerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private final PluginCollection plugins = new PluginCollection(this);

	private NPluginManager(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public PluginCollection getPlugins() {
		return plugins;
	}

}
