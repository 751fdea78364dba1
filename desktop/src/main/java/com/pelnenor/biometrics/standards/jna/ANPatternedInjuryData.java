/*
 * Converts ANPatternedInjury, a code and a descriptive text, to and from a native structure of two
 * string handles. doSetObject wraps both strings and passes them with this structure to the native
 * create call. doGetObject turns the handles back into strings, and doDisposeContent passes the
 * structure to the native dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANPatternedInjury;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANPatternedInjuryData extends NStructure<ANPatternedInjury> {

	static {
		Native.register(ANPatternedInjuryData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANPatternedInjuryCreateN(HNString code, HNString descriptiveText, ANPatternedInjuryData pANPatternedInjury);

	private static native int ANPatternedInjuryDispose(Pointer pANPatternedInjury);

	public ANPatternedInjuryData() {
		// Two pointers: the code handle at offset 0 and the descriptive text handle at one pointer
		// size, for 16 bytes with 8-byte pointers.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pANPatternedInjury) {
		NResult.check(ANPatternedInjuryDispose(pANPatternedInjury));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANPatternedInjury doGetObject() {
		return new ANPatternedInjury(NTypes.toString(new HNString(getPointer(0))), NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANPatternedInjury value) {
		// The nested finally blocks release the text wrapper first and then the code wrapper, even
		// when the native call throws.
		NStringWrapper hCode = new NStringWrapper(value.code);
		try {
			NStringWrapper hDescriptiveText = new NStringWrapper(value.descriptiveText);
			try {
				NResult.check(ANPatternedInjuryCreateN(hCode.getHandle(), hDescriptiveText.getHandle(), this));
			} finally {
				hDescriptiveText.dispose();
			}
		} finally {
			hCode.dispose();
		}
	}

}
