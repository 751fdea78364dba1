package com.pelnenor.plugins.impl;

import com.sun.jna.Pointer;

/**
 * Base of plug-in modules written in Java. A subclass answers the host's questions about the
 * module (interface type and versions, component name and company) and is plugged in and out
 * through plugNative and unplugNative; it exposes a static moduleOf() that returns its
 * NPluginModule.
 */
public abstract class NPluginModuleImpl {

	protected NPluginModuleImpl() {
	}

	/**
	 * Called when the host plugs the module in: directory is the module's folder, hostInterface
	 * the host's interface of version interfaceVersion, plugin the host's plug-in handle.
	 */
	protected abstract void plugNative(String directory, short interfaceVersion, Pointer hostInterface, Pointer plugin);

	protected abstract void unplugNative();

	protected abstract String getInterfaceType();

	/**
	 * Native memory that lists the interface versions the module supports, each with its
	 * interface.
	 */
	protected abstract Pointer getInterfaceVersions();

	protected abstract String getComponentName();

	protected abstract String getComponentCompany();

}
