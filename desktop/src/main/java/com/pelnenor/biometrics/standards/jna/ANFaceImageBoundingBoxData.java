/*
 * Copies a face bounding box between a Java value and a 20-byte native block: four offset ints,
 * left, right, top and bottom, at 0, 4, 8 and 12, then a face position code at 16.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFaceImageBoundingBox;
import com.pelnenor.biometrics.standards.ANFacePosition;
import com.pelnenor.jna.NStructure;

public final class ANFaceImageBoundingBoxData extends NStructure<ANFaceImageBoundingBox> {

	public ANFaceImageBoundingBoxData() {
		super(4 + 4 + 4 + 4 + 4);
	}

	@Override
	protected ANFaceImageBoundingBox doGetObject() {
		int leftHorzOffset = getInt(0);
		int rightHorzOffset = getInt(4);
		int topVertOffset = getInt(8);
		int bottomVertOffset = getInt(12);
		ANFacePosition facePosition = ANFacePosition.get(getInt(16));
		return new ANFaceImageBoundingBox(leftHorzOffset, rightHorzOffset, topVertOffset, bottomVertOffset,
				facePosition);
	}

	@Override
	protected void doSetObject(ANFaceImageBoundingBox value) {
		// Offsets are written as given, with no range check.
		setInt(0, value.leftHorzOffset);
		setInt(4, value.rightHorzOffset);
		setInt(8, value.topVertOffset);
		setInt(12, value.bottomVertOffset);
		setInt(16, value.facePosition.getValue());
	}

}
