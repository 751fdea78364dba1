package com.pelnenor.biometrics.standards;

/**
 * Hair color of a subject; baldValue is the color of the remaining hair of a bald subject. Its
 * native form is jna.ANHairColorData.
 */
public final class ANHairColor {

	public BDIFHairColor value;
	public BDIFHairColor baldValue;

	public ANHairColor(BDIFHairColor value, BDIFHairColor baldValue) {
		this.value = value;
		this.baldValue = baldValue;
	}

}
