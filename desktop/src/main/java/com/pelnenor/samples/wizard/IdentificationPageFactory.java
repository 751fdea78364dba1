/*
 * Builds the identification wizard's pages once and, on each request, returns the next page of a
 * predicted path: the selection page, the ticked modality pages, then summary, identification and
 * result. The predicted path is published to WizardData on every call. Once the wizard has failed,
 * the path becomes the selection page plus the result page and the result page is returned.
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

public class IdentificationPageFactory implements PageFactory {

	/**
	 * Fixed positions: 0 selection, 1 to 5 modality pages, 6 summary, 7 identification, 8 result.
	 */
	private final List<WizardPage> pages = new ArrayList<WizardPage>();

	public IdentificationPageFactory() {
		pages.add(new SelectModalityPage("Identification type selection"));
		pages.add(new FingersPage());
		pages.add(new FacesPage());
		pages.add(new IrisesPage());
		pages.add(new PalmsPage());
		pages.add(new VoicesPage());
		pages.add(new IdentificationSummaryPage());
		pages.add(new IdentificationPage());
		pages.add(new ResultPage());
		WizardData.getInstance().setPages(pages);
	}

	@Override
	public WizardPage createPage(List<WizardPage> path, WizardSettings settings) {
		List<WizardPage> predictedPath = new ArrayList<WizardPage>();
		predictedPath.add(pages.get(0));
		// Stays 0 until the selection page has been visited, so that page is returned first.
		int index = 0;
		if (!WizardData.getInstance().getWizardFailed()) {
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
				predictedPath.add(pages.get(8));
				// With path [selection, fingers] and only finger ticked, the prediction is
				// [selection, fingers, summary, identification, result] and index 2 returns the
				// summary page.
				index = path.size();
			}
		} else {
			predictedPath.add(pages.get(8));
			// After a failure the result page is returned whatever the visited path holds.
			index = predictedPath.size()-1;
		}
		WizardData.getInstance().setPages(predictedPath);
		return predictedPath.get(index);
	}
}
