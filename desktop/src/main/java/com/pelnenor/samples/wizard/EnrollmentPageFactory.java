/*
 * Builds the enrollment wizard's pages once and, on each request, decides which page comes next
 * from the choices stored in WizardSettings. createPage rebuilds a predicted path of the selection
 * page, the ticked modality pages, the summary, the duplicate check when asked for, and the result
 * page. It publishes that path to WizardData and returns the entry at the position equal to the
 * number of pages already visited. Once the wizard has failed, the path shrinks to the selection
 * and result pages.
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

public class EnrollmentPageFactory implements PageFactory {

	/**
	 * Fixed positions: 0 selection, 1 to 5 modality pages, 6 summary, 7 duplicate check, 8 result;
	 * createPage refers to pages by these indexes.
	 */
	private final List<WizardPage> pages = new ArrayList<WizardPage>();

	public EnrollmentPageFactory() {
		pages.add(new SelectModalityPage("Enrollment type selection"));
		pages.add(new FingersPage());
		pages.add(new FacesPage());
		pages.add(new IrisesPage());
		pages.add(new PalmsPage());
		pages.add(new VoicesPage());
		pages.add(new EnrollmentSummaryPage());
		pages.add(new DuplicateCheckPage());
		pages.add(new EnrollmentResultPage());
		WizardData.getInstance().setPages(pages);
	}

	@Override
	public WizardPage createPage(List<WizardPage> path, WizardSettings settings) {
		List<WizardPage> predictedPath = new ArrayList<WizardPage>();
		predictedPath.add(pages.get(0));
		// With path [selection] and finger plus face ticked, the prediction is [selection,
		// fingers, faces, summary, …] and index 1 returns the fingers page.
		int index = path.size();
		if (!WizardData.getInstance().getWizardFailed()) {

			// Until the selection page has been visited no settings are read; the path holds only
			// that page, which is returned for an empty path.
			if (path.contains(pages.get(0))) {
				// Each modality key must hold a Boolean by now, because unboxing a missing value
				// throws a NullPointerException.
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
				// Null-checked because the key only exists after the summary page's updateSettings
				// has run.
				if (settings.get("CheckForDuplicates") != null && (Boolean) settings.get("CheckForDuplicates")) {
					predictedPath.add(pages.get(7));
				}
				predictedPath.add(pages.get(8));
			}
		} else {
			// After a failure the result page is returned whatever the number of visited pages.
			predictedPath.add(pages.get(8));
			index = predictedPath.size() - 1;
		}
		WizardData.getInstance().setPages(predictedPath);
		return predictedPath.get(index);
	}
}
