/*
 * Callbacks that receive a resolution check's ppi values, an accepted band-pass filtered image,
 * and a chosen minutia format.
 */
package com.pelnenor.samples.biometrics;

import com.pelnenor.images.NImage;

public interface MainFrameEventListener {
    void resolutionCheckCompleted(boolean printResInfo, double rawPpi, double fittedPpi);
    void bandPassFilteringAccepted(NImage image);
    void extractionSettingsSelected(int tMinutiaFormat);
}
