/*
 * Maps a BDIFConformanceTest, three string handles interleaved with an int index and two enum
 * codes, onto native memory. Reads take each field from an offset summed from the sizes before it.
 * Writes hand all values to the native create function with this structure as output, and the
 * native dispose releases the content.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.BDIFConformanceTest;
import com.pelnenor.biometrics.standards.BDIFConformanceTestLevel;
import com.pelnenor.biometrics.standards.BDIFConformanceTestResult;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public class BDIFConformanceTestData extends NStructure<BDIFConformanceTest> {

	static {
		Native.register(BDIFConformanceTestData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int BdifConformanceTestCreateN(HNString hTest, int fieldIndex, HNString hFieldName, int conformanceTestLevel, int conformanceTestResult, HNString hResultMessage, BDIFConformanceTestData handle);

	private static native int BdifConformanceTestDispose(Pointer p);

	public static void dispose(Pointer p) {
		NResult.check(BdifConformanceTestDispose(p));
	}

	public BDIFConformanceTestData() {
		// Field sizes summed in order with no padding: on 64-bit 8 + 4 + 8 + 4 + 4 + 8 = 36 bytes,
		// on 32-bit six 4-byte fields = 24.
		super(Native.POINTER_SIZE + 4 + Native.POINTER_SIZE + 4 + 4 + Native.POINTER_SIZE);
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected BDIFConformanceTest doGetObject() {
		String test = NTypes.toString(new HNString(getPointer(0)));
		int fieldIndex = getInt(Native.POINTER_SIZE);
		String fieldName = NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + 4)));
		// On 64-bit the six fields sit at offsets 0, 8, 12, 20, 24 and 28.
		BDIFConformanceTestLevel conformanceTestLevel = BDIFConformanceTestLevel.get(getInt(Native.POINTER_SIZE + 4 + Native.POINTER_SIZE));
		BDIFConformanceTestResult conformanceTestResult = BDIFConformanceTestResult.get(getInt(Native.POINTER_SIZE + 4 + Native.POINTER_SIZE + 4));
		String resultMessage = NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + 4 + Native.POINTER_SIZE + 4 + 4)));
		return new BDIFConformanceTest(test, fieldIndex, fieldName, conformanceTestLevel, conformanceTestResult, resultMessage);
	}

	@Override
	protected void doSetObject(BDIFConformanceTest value) {
		// Each wrapper gets its own finally, so they are disposed in reverse order of creation; if
		// a later wrapper's constructor throws, the earlier ones are still released.
		NStringWrapper hTest = new NStringWrapper(value.getTest());
		try {
			NStringWrapper hFieldName = new NStringWrapper(value.getFieldName());
			try {
				NStringWrapper hResultMessage = new NStringWrapper(value.getResultMessage());
				try {
					// A null level or result throws at getValue inside the innermost try, so all
					// three wrappers are still disposed.
					NResult.check(BdifConformanceTestCreateN(
							hTest.getHandle(),
							value.getFieldIndex(),
							hFieldName.getHandle(),
							value.getConformanceTestLevel().getValue(),
							value.getConformanceTestResult().getValue(),
							hResultMessage.getHandle(),
							this));
				} finally {
					hResultMessage.dispose();
				}
			} finally {
				hFieldName.dispose();
			}
		} finally {
			hTest.dispose();
		}
	}
}
