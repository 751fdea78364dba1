package com.pelnenor.beans;

import com.pelnenor.jna.HNObject;

/**
 * Base of event descriptors whose behaviour is supplied from Java rather than by a native type.
 */
public abstract class NCustomEventDescriptor extends NEventDescriptor {

	protected NCustomEventDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
