/*
 * Converts ANOcclusion to and from an 8-byte structure of two ints: opacity at offset 0 and type
 * at offset 4. Each is the enum's getValue code, read back through its get lookup.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANOcclusion;
import com.pelnenor.biometrics.standards.ANOcclusionOpacity;
import com.pelnenor.biometrics.standards.ANOcclusionType;
import com.pelnenor.jna.NStructure;

public final class ANOcclusionData extends NStructure<ANOcclusion> {

	public ANOcclusionData() {
		super(8);
	}

	@Override
	protected ANOcclusion doGetObject() {
		return new ANOcclusion(ANOcclusionOpacity.get(getInt(0)), ANOcclusionType.get(getInt(4)));
	}

	@Override
	protected void doSetObject(ANOcclusion value) {
		setInt(0, value.opacity.getValue());
		setInt(4, value.type.getValue());
	}

}
