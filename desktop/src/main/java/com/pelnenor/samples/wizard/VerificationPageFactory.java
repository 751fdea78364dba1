/*
 * Chooses the wizard's next page from the modalities ticked on the selection page. The constructor
 * creates all eight pages once and publishes them to WizardData. Each createPage call builds a
 * predicted path, stores it in WizardData in place of the full list, and returns the entry at
 * index path.size(), the page after those already visited.
 */
package com.pelnenor.samples.wizard;

import com.pelnenor.samples.faces.FacesPage;
import com.pelnenor.samples.fingers.FingersPage;
import com.pelnenor.samples.irises.IrisesPage;
import com.pelnenor.samples.palms.PalmsPage;
import com.pelnenor.samples.voices.VoicesPage;

import java.util.ArrayList;
import java.util.List;

import org.ciscavate.cjwizard.PageFactory;
import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;

public class VerificationPageFactory implements PageFactory {

    /**
     * Fixed order: 0 selection, 1 fingers, 2 faces, 3 irises, 4 palms, 5 voices, 6 summary, 7
     * result; createPage depends on these indices.
     */
    private final List<WizardPage> pages = new ArrayList<WizardPage>();

    public VerificationPageFactory() {
        pages.add(new SelectModalityPage("Verification type selection"));
        pages.add(new FingersPage());
        pages.add(new FacesPage());
        pages.add(new IrisesPage());
        pages.add(new PalmsPage());
        pages.add(new VoicesPage());
        pages.add(new VerificationSummaryPage());
		pages.add(new ResultPage());
        WizardData.getInstance().setPages(pages);
    }

    /**
     * @see org.ciscavate.cjwizard.PageFactory#createPage(java.util.List, org.ciscavate.cjwizard.WizardSettings)
     */
    @Override
    public WizardPage createPage(List<WizardPage> path, WizardSettings settings) {
        List<WizardPage> predictedPath = new ArrayList<WizardPage>();
        predictedPath.add(pages.get(0));

        if (!WizardData.getInstance().getWizardFailed()) {
            // Until the selection page is on the path, only it is predicted, so index 0 returns
            // it. After that, each modality key must hold a Boolean, since a missing key fails on
            // unboxing. For example, path [selection] with finger and face true gives [selection,
            // fingers, faces, summary, result] and returns fingers.
            if (path.contains(pages.get(0))) {
                if ((Boolean) settings.get("finger")) {
                    predictedPath.add(pages.get(1));
                }
                if ((Boolean) settings.get("face")) {
                    predictedPath.add(pages.get(2));
                }
                if ((Boolean) settings.get("iris")) {
                    predictedPath.add(pages.get(3));
                }
                if ((Boolean) settings.get("palms")) {
                    predictedPath.add(pages.get(4));
                }
                if ((Boolean) settings.get("voices")) {
                    predictedPath.add(pages.get(5));
                }
                predictedPath.add(pages.get(6));
                predictedPath.add(pages.get(7));
            }
        } else {
            // After a failure the predicted path is selection then result, and the last entry, the
            // result page, is returned whatever the path length.
            predictedPath.add(pages.get(7));
        }

        WizardData.getInstance().setPages(predictedPath);
        return predictedPath.get(WizardData.getInstance().getWizardFailed() ? predictedPath.size() - 1 : path.size());
    }
}
