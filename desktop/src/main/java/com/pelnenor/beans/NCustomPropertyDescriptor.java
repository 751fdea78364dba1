package com.pelnenor.beans;

import com.pelnenor.jna.HNObject;

/**
 * Base of property descriptors whose behaviour is supplied from Java rather than by a native type.
 */
public abstract class NCustomPropertyDescriptor extends NPropertyDescriptor {

	protected NCustomPropertyDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
