/*
 * Maps an ANUlwAnnotation, a 64-bit date-time and a text handle, onto native memory; reads convert
 * both fields to Java types, writes go through the native create function, and the native dispose
 * releases the content.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANUlwAnnotation;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.Date;

public final class ANUlwAnnotationData extends NStructure<ANUlwAnnotation> {

	static {
		Native.register(ANUlwAnnotationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANUlwAnnotationCreateN(long dateTime, HNString hText, ANUlwAnnotationData pANUlwAnnotation);

	private static native int ANUlwAnnotationDispose(Pointer p);

	public ANUlwAnnotationData() {
		// Eight bytes for the date, one pointer, and padding to a multiple of 8: 8 + 8 + 0 = 16 on
		// 64-bit, 8 + 4 + 4 = 16 on 32-bit.
		super(8 + Native.POINTER_SIZE + Native.POINTER_SIZE % 8);
	}

	public static void dispose(Pointer p) {
		NResult.check(ANUlwAnnotationDispose(p));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANUlwAnnotation doGetObject() {
		Date dateTime = NTypes.toDate(getLong(0), true);
		String text = NTypes.toString(new HNString(getPointer(8)));
		return new ANUlwAnnotation(dateTime, text);
	}

	@Override
	protected void doSetObject(ANUlwAnnotation value) {
		NStringWrapper hText = new NStringWrapper(value.text);
		try {
			// This structure is the create call's out parameter; the text wrapper is released in
			// finally.
			NResult.check(ANUlwAnnotationCreateN(value.dateTime, hText.getHandle(), this));
		} finally {
			hText.dispose();
		}
	}
}
