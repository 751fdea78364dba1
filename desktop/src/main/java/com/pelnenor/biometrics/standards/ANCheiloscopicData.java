/*
 * Mutable holder for one image's cheiloscopic data, passed between Java and its native form. The
 * constructor takes eighteen arguments in field order and stores each one as given, without
 * checks. Null codes or descriptions and negative sizes therefore pass through unchanged.
 */
package com.pelnenor.biometrics.standards;

/**
 * Lip print (cheiloscopic) data of an image: sizes, codes and descriptions. Its native form is
 * jna.ANCheiloscopicDataData.
 */
public final class ANCheiloscopicData {

	public int lpWidth;
	public int lpHeight;
	public int philtrumWidth;
	public int philtrumHeight;
	/**
	 * Both the upper and lower codes use ANCheiloscopicCharacterizationCode, and only one
	 * description field, lpCharacterizationDescription, follows them.
	 */
	public ANCheiloscopicCharacterizationCode upperLpCharacterization;
	public ANCheiloscopicCharacterizationCode lowerLpCharacterization;
	public ANLPContactLine lpContactLine;
	public String lpCharacterizationDescription;
	/**
	 * Holds a single ANLipPathology value, paired with lipPathologiesDescription in the same way
	 * lpSurface and lpMedium are paired with their descriptions.
	 */
	public ANLipPathology lipPathologies;
	public String lipPathologiesDescription;
	public ANLPSurface lpSurface;
	public String lpSurfaceDescription;
	public ANLPMedium lpMedium;
	public String lpMediumDescription;
	/**
	 * The last four fields are free text with no coded counterpart.
	 */
	public String facialHairDescription;
	public String lipPositionDescription;
	public String lpAdditionalDescription;
	public String lpComparisonDescription;

	/**
	 * Parameter order matches field order. Swapping two String arguments, for example
	 * lpSurfaceDescription and lpMediumDescription, still compiles and stores each value in the
	 * other's field.
	 */
	public ANCheiloscopicData(int lpWidth, int lpHeight, int philtrumWidth, int philtrumHeight,
			ANCheiloscopicCharacterizationCode upperLpCharacterization,
			ANCheiloscopicCharacterizationCode lowerLpCharacterization, ANLPContactLine lpContactLine,
			String lpCharacterizationDescription, ANLipPathology lipPathologies,
			String lipPathologiesDescription, ANLPSurface lpSurface, String lpSurfaceDescription,
			ANLPMedium lpMedium, String lpMediumDescription, String facialHairDescription,
			String lipPositionDescription, String lpAdditionalDescription, String lpComparisonDescription) {
		this.lpWidth = lpWidth;
		this.lpHeight = lpHeight;
		this.philtrumWidth = philtrumWidth;
		this.philtrumHeight = philtrumHeight;
		this.upperLpCharacterization = upperLpCharacterization;
		this.lowerLpCharacterization = lowerLpCharacterization;
		this.lpContactLine = lpContactLine;
		this.lpCharacterizationDescription = lpCharacterizationDescription;
		this.lipPathologies = lipPathologies;
		this.lipPathologiesDescription = lipPathologiesDescription;
		this.lpSurface = lpSurface;
		this.lpSurfaceDescription = lpSurfaceDescription;
		this.lpMedium = lpMedium;
		this.lpMediumDescription = lpMediumDescription;
		this.facialHairDescription = facialHairDescription;
		this.lipPositionDescription = lipPositionDescription;
		this.lpAdditionalDescription = lpAdditionalDescription;
		this.lpComparisonDescription = lpComparisonDescription;
	}

}
