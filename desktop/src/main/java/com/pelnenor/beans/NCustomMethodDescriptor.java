package com.pelnenor.beans;

import com.pelnenor.jna.HNObject;

/**
 * Base of method descriptors whose behaviour is supplied from Java rather than by a native type.
 */
public abstract class NCustomMethodDescriptor extends NMethodDescriptor {

	protected NCustomMethodDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
