/*
 * Converts ANIrisImageProperties to and from a 12-byte structure of three ints: horizontal
 * orientation at offset 0, vertical orientation at 4 and scan type at 8. Each int is the enum's
 * getValue code and is read back through the matching get lookup.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANIrisImageProperties;
import com.pelnenor.biometrics.standards.BDIFIrisOrientation;
import com.pelnenor.biometrics.standards.BDIFIrisScanType;
import com.pelnenor.jna.NStructure;

public final class ANIrisImagePropertiesData extends NStructure<ANIrisImageProperties> {

	public ANIrisImagePropertiesData() {
		super(12);
	}

	@Override
	protected ANIrisImageProperties doGetObject() {
		return new ANIrisImageProperties(
				BDIFIrisOrientation.get(getInt(0)),
				BDIFIrisOrientation.get(getInt(4)),
				BDIFIrisScanType.get(getInt(8)));
	}

	@Override
	protected void doSetObject(ANIrisImageProperties value) {
		// All three enums are checked before any write, so a null field throws and leaves the
		// structure unchanged.
		if (value.horzOrientation == null) throw new NullPointerException("horzOrientation");
		if (value.vertOrientation == null) throw new NullPointerException("vertOrientation");
		if (value.scanType == null) throw new NullPointerException("scanType");

		setInt(0, value.horzOrientation.getValue());
		setInt(4, value.vertOrientation.getValue());
		setInt(8, value.scanType.getValue());
	}

}
