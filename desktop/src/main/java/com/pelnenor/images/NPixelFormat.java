package com.pelnenor.images;

import com.pelnenor.media.NExtraChannel;

/**
 * A pixel format code as the native side passes it: bits 0-7 name the sample layout (1 is 8-bit
 * grayscale; the native side defines the others), bits 8-15 hold the NExtraChannel value.
 */
public final class NPixelFormat {

	public static final NPixelFormat GRAYSCALE_8U = new NPixelFormat(0x0001);

	private final int value;

	NPixelFormat(int value) {
		this.value = value;
	}

	int getValue() {
		return value;
	}

	public NExtraChannel getExtraChannel() {
		return NExtraChannel.get((value >> 8) & 0xff);
	}

}
