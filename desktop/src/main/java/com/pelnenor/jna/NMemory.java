package com.pelnenor.jna;

import com.sun.jna.Memory;

/**
 * Native memory owned by Java and released when it is collected.
 */
public class NMemory extends Memory {

	public NMemory(long size) {
		super(size);
	}
}
