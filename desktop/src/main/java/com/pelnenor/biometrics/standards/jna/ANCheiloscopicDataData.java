/*
 * Converts a lip-print description between Java and a native block that mixes ten int fields with
 * eight string handles. Setting wraps every description string, passes the plain ints, enum values
 * and handles to the native create call that fills this block, and then frees the wrappers.
 * Reading walks the same layout with hand-computed offsets, using the alignment pads to skip the
 * gap before each handle that follows an odd number of ints. Disposing goes through the native
 * dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANCheiloscopicCharacterizationCode;
import com.pelnenor.biometrics.standards.ANCheiloscopicData;
import com.pelnenor.biometrics.standards.ANLPContactLine;
import com.pelnenor.biometrics.standards.ANLPMedium;
import com.pelnenor.biometrics.standards.ANLPSurface;
import com.pelnenor.biometrics.standards.ANLipPathology;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANCheiloscopicDataData extends NStructure<ANCheiloscopicData> {

	static {
		Native.register(ANCheiloscopicDataData.class, NBiometrics.NATIVE_LIBRARY);
	}

	/**
	 * Each pad equals 4 % POINTER_SIZE, so it is 4 bytes on 64-bit and 0 bytes on 32-bit. All four
	 * have the same value. Each one covers the gap after an int that would otherwise leave the
	 * next handle misaligned.
	 */
	private static final int alignPad1 = ((4 + (Native.POINTER_SIZE * 1)) % Native.POINTER_SIZE);
	private static final int alignPad2 = ((4 + (Native.POINTER_SIZE * 1)) % Native.POINTER_SIZE);
	private static final int alignPad3 = ((4 + (Native.POINTER_SIZE * 1)) % Native.POINTER_SIZE);
	private static final int alignPad4 = ((4 + (Native.POINTER_SIZE * 1)) % Native.POINTER_SIZE);

	public ANCheiloscopicDataData() {
		// Ten ints take 40 bytes, plus the four pads and eight handles. That gives 40 + 16 + 64 =
		// 120 bytes on 64-bit and 40 + 0 + 32 = 72 bytes on 32-bit.
		super(
				(4 * 10) +
						alignPad1 +
						alignPad2 +
						alignPad3 +
						alignPad4 +
						(Native.POINTER_SIZE) * 8);
	}

	private static native int ANCheiloscopicDataCreateN(int lpWidth, int lpHeight, int philtrumWidth,
		int philtrumHeight, int upperLpCharacterization, int lowerLpCharacterization,
		int lpContactLine, HNString lpCharacterizationDescription, int lipPathologies,
		HNString lipPathologiesDescription, int lpSurface, HNString lpSurfaceDescription, int lpMedium,
		HNString lpMediumDescription, HNString facialHairDescription, HNString lipPositionDescription,
		HNString lpAdditionalDescription, HNString lpComparisonDescription, ANCheiloscopicDataData pANCheiloscopicData);

	private static native int ANCheiloscopicDataDispose(Pointer pCheiloscopicData);

	public static void dispose(Pointer pPtr) {
		NResult.check(ANCheiloscopicDataDispose(pPtr));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANCheiloscopicData doGetObject() {
		// On 64-bit, seven ints occupy 0 to 27. The handles and ints then fall at 32 (handle), 40
		// (pathology int), 48 (handle), 56 (surface int), 64 (handle), 72 (medium int), 80
		// (handle) and 88, 96, 104, 112 (handles), ending at 120. On 32-bit the same walk gives
		// 28, 32, 36, 40, 44, 48, 52 and 56 to 68, ending at 72.
		return new ANCheiloscopicData(
				getInt(0),
				getInt(4),
				getInt(8),
				getInt(12),
				ANCheiloscopicCharacterizationCode.get(getInt(16)),
				ANCheiloscopicCharacterizationCode.get(getInt(20)),
				ANLPContactLine.get(getInt(24)),
				NTypes.toString(new HNString(getPointer(28 + alignPad1))),
				ANLipPathology.get(getInt(28 + alignPad1 + Native.POINTER_SIZE)),
				NTypes.toString(new HNString(getPointer(32 + alignPad1 + alignPad2 + Native.POINTER_SIZE))),
				ANLPSurface.get(getInt(32 + alignPad1 + alignPad2 + Native.POINTER_SIZE * 2)),
				NTypes.toString(new HNString(getPointer(36 + alignPad1 + alignPad2 + alignPad3 + Native.POINTER_SIZE * 2))),
				ANLPMedium.get(getInt(36 + alignPad1 + alignPad2 + alignPad3 + Native.POINTER_SIZE * 3)),
				NTypes.toString(new HNString(getPointer(40 + alignPad1 + alignPad2 + alignPad3 + alignPad4 + Native.POINTER_SIZE * 3))),
				NTypes.toString(new HNString(getPointer(40 + alignPad1 + alignPad2 + alignPad3 + alignPad4 + Native.POINTER_SIZE * 4))),
				NTypes.toString(new HNString(getPointer(40 + alignPad1 + alignPad2 + alignPad3 + alignPad4 + Native.POINTER_SIZE * 5))),
				NTypes.toString(new HNString(getPointer(40 + alignPad1 + alignPad2 + alignPad3 + alignPad4 + Native.POINTER_SIZE * 6))),
				NTypes.toString(new HNString(getPointer(40 + alignPad1 + alignPad2 + alignPad3 + alignPad4 + Native.POINTER_SIZE * 7)))
		);
	}

	@Override
	protected void doSetObject(ANCheiloscopicData object) {
		// All eight wrappers exist before the create call, and each has its own finally releasing
		// it in reverse order. If a getValue on a null enum field throws NullPointerException
		// while the arguments are evaluated, every wrapper is still freed.
		NStringWrapper hLpCharacterizationDescription = new NStringWrapper(object.lpCharacterizationDescription);
		try {
			NStringWrapper hLipPathologiesDescription = new NStringWrapper(object.lipPathologiesDescription);
			try {
				NStringWrapper hLpSurfaceDescription = new NStringWrapper(object.lpSurfaceDescription);
				try {
					NStringWrapper hLpMediumDescription = new NStringWrapper(object.lpMediumDescription);
					try {
						NStringWrapper hFacialHairDescription = new NStringWrapper(object.facialHairDescription);
						try {
							NStringWrapper hLipPositionDescription = new NStringWrapper(object.lipPositionDescription);
							try {
								NStringWrapper hLpAdditionalDescription = new NStringWrapper(object.lpAdditionalDescription);
								try {
									NStringWrapper hLpComparisonDescription = new NStringWrapper(object.lpComparisonDescription);
									try {
										// The arguments interleave ints and handles in exactly the
										// slot order that doGetObject reads back. Reordering them
										// here or there would misplace fields.
										NResult.check(ANCheiloscopicDataCreateN(
												object.lpWidth,
												object.lpHeight,
												object.philtrumWidth,
												object.philtrumHeight,
												object.upperLpCharacterization.getValue(),
												object.lowerLpCharacterization.getValue(),
												object.lpContactLine.getValue(),
												hLpCharacterizationDescription.getHandle(),
												object.lipPathologies.getValue(),
												hLipPathologiesDescription.getHandle(),
												object.lpSurface.getValue(),
												hLpSurfaceDescription.getHandle(),
												object.lpMedium.getValue(),
												hLpMediumDescription.getHandle(),
												hFacialHairDescription.getHandle(),
												hLipPositionDescription.getHandle(), hLpAdditionalDescription.getHandle(),
												hLpComparisonDescription.getHandle(), this));
									} finally {
										hLpComparisonDescription.dispose();
									}
								} finally {
									hLpAdditionalDescription.dispose();
								}
							} finally {
								hLipPositionDescription.dispose();
							}
						} finally {
							hFacialHairDescription.dispose();
						}
					} finally {
						hLpMediumDescription.dispose();
					}
				} finally {
					hLpSurfaceDescription.dispose();
				}
			} finally {
				hLipPathologiesDescription.dispose();
			}
		} finally {
			hLpCharacterizationDescription.dispose();
		}
	}
}
