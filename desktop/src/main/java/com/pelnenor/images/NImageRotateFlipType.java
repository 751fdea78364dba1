package com.pelnenor.images;

import java.util.EnumSet;

/**
 * A transform code: bits 0-1 the NImageRotateType value, bits 2-3 the NImageFlipType flags. The
 * rotation is applied first, then the flips.
 */
public final class NImageRotateFlipType {

	public static final NImageRotateFlipType ROTATE_NONE_FLIP_NONE = new NImageRotateFlipType(0);

	private static final int ROTATE_MASK = 0x03;
	private static final int FLIP_MASK = 0x0c;

	private final int value;

	NImageRotateFlipType(int value) {
		this.value = value;
	}

	public NImageRotateType getRotateType() {
		return NImageRotateType.get(value & ROTATE_MASK);
	}

	public EnumSet<NImageFlipType> getFlipType() {
		return NImageFlipType.getSet(value & FLIP_MASK);
	}

	/**
	 * The same transform with a rotation of NONE or 90 only: a half turn equals flipping both X
	 * and Y, so 180 becomes NONE and 270 becomes 90, with both flips toggled.
	 */
	public NImageRotateFlipType minimizeRotation() {
		int rotate = value & ROTATE_MASK;
		if (rotate < 2) {
			return this;
		}
		return new NImageRotateFlipType((rotate - 2) | ((value & FLIP_MASK) ^ FLIP_MASK));
	}

}
