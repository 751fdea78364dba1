package com.pelnenor.licensing;

import static org.junit.Assert.assertFalse;

import java.io.IOException;

import org.junit.Test;

/**
 * The licence service on the native stand-in: the licence server can't be had, so obtaining is
 * always refused and nothing becomes activated.
 */
public class NLicenseTest {

	@Test
	public void obtainingIsRefusedAndNothingIsActivated() throws IOException {
		String components = "Biometrics.FingerExtraction,Biometrics.FingerMatching";
		assertFalse(NLicense.obtainComponents("/local", "5000", components));
		assertFalse(NLicense.isComponentActivated("Biometrics.FingerExtraction"));
		NLicense.releaseComponents(components);
		assertFalse(NLicense.isComponentActivated("Biometrics.FingerMatching"));
	}
}
