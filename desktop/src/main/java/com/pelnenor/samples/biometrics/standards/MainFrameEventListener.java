/*
 * Callback contract: implementers receive an image format with an eye position, or only an eye
 * position, plus a dialog outcome flag, a standard and integer flags.
 */
package com.pelnenor.samples.biometrics.standards;

import com.pelnenor.biometrics.standards.BDIFEyePosition;
import com.pelnenor.biometrics.standards.BDIFStandard;
import com.pelnenor.biometrics.standards.IIRImageFormat;

public interface MainFrameEventListener {

	void newFromImage(IIRImageFormat iirImageFormat, BDIFEyePosition eyePosition);

	/**
	 * Unlike newFromImage, takes no image format.
	 */
	void addFromImage(BDIFEyePosition eyePosition);

	void setDialogResultOK(boolean ok);

	void setCurrentStandard(BDIFStandard standard);

	void setCurrentFlags(int flags);

}
