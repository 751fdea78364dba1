/*
 * Converts a detected face (bounding rectangle, yaw, pitch and roll rotation, and confidence) to
 * and from a 32-byte native layout. The static helpers take any Pointer, so detection details can
 * embed the same layout, and the instance methods apply them to this structure itself.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NLEFace;
import com.pelnenor.biometrics.NLERotation;
import com.pelnenor.jna.NStructure;
import com.sun.jna.Pointer;

import java.awt.Rectangle;

public final class NLEFaceData extends NStructure<NLEFace> {

	/**
	 * Must equal the 32 bytes allocated in the constructor and the share(32) step in
	 * NLEDetectionDetailsData.
	 */
	static final int SIZE = 32;

	static void getObject(Pointer p, NLEFace value) {
		Rectangle rectangle = value.getRectangle();
		rectangle.x = p.getInt(0L);
		rectangle.y = p.getInt(4L);
		rectangle.width = p.getInt(8L);
		rectangle.height = p.getInt(12L);
		NLERotation rotation = value.getRotation();
		rotation.yaw = p.getShort(16L);
		rotation.pitch = p.getShort(18L);
		// The rotation shorts end at offset 22; bytes 22 and 23 are skipped, so the double
		// confidence starts at 24.
		rotation.roll = p.getShort(20L);
		value.confidence = p.getDouble(24L);
	}

	static void setObject(NLEFace value, Pointer p) {
		Rectangle rectangle = value.getRectangle();
		p.setInt(0L, rectangle.x);
		p.setInt(4L, rectangle.y);
		p.setInt(8L, rectangle.width);
		p.setInt(12L, rectangle.height);
		NLERotation rotation = value.getRotation();
		p.setShort(16L, rotation.yaw);
		p.setShort(18L, rotation.pitch);
		p.setShort(20L, rotation.roll);
		p.setDouble(24L, value.confidence);
	}

	public NLEFaceData() {
		super(32L);
	}

	@Override
	protected NLEFace doGetObject() {
		NLEFace value = new NLEFace();
		// The structure is itself the pointer passed, so offsets are taken from its own start.
		getObject(this, value);
		return value;
	}

	@Override
	protected void doSetObject(NLEFace value) {
		setObject(value, this);
	}
}
