package com.pelnenor.images;

/**
 * A colour of three 8-bit channels.
 */
public final class NRGB {

	private final int red;
	private final int green;
	private final int blue;

	public NRGB(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/**
	 * The colour as natives take it: 0x00RRGGBB, each channel cut to its low 8 bits.
	 */
	int toNative() {
		return ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff);
	}

}
