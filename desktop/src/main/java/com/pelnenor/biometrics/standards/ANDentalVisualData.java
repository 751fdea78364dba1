package com.pelnenor.biometrics.standards;

/**
 * Visual data of a dental image and its descriptions. Its native form is
 * jna.ANDentalVisualDataData.
 */
public final class ANDentalVisualData {

	public ANDentalImageCode imageViewCode;
	public String additionalDescription;
	public String comparisonDescription;

	public ANDentalVisualData(ANDentalImageCode imageViewCode, String additionalDescription, String comparisonDescription) {
		this.imageViewCode = imageViewCode;
		this.additionalDescription = additionalDescription;
		this.comparisonDescription = comparisonDescription;
	}

}
