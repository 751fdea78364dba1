/*
 * Finishes enrollment: after a successful run it stores the template when "TemplateIsValid" is
 * true, in the local database or the cluster as ConnectionSettings chooses. The outcome is
 * appended to the result string left by earlier pages, and ResultPage.rendering then shows it. The
 * template is disposed after the attempt whether enrollment succeeded or not.
 */
package com.pelnenor.samples.wizard;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.Database;
import com.pelnenor.samples.connection.ClusterClient;
import com.pelnenor.samples.connection.ConnectionSettings;

import java.util.HashMap;
import java.util.List;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;

public class EnrollmentResultPage extends ResultPage {

	@Override
	public void rendering(List<WizardPage> path, WizardSettings settings) {
		setFinishEnabled(true);
		setNextEnabled(false);
		setPrevEnabled(false);
		// Nothing is enrolled once the wizard has failed; the page then shows the failure text.
		if (!WizardData.getInstance().getWizardFailed()) {
			String resultString = WizardData.getInstance().getResultString();
			// Set by EnrollmentSummaryPage, and overwritten by DuplicateCheckPage when the check
			// ran; true there only when the highest score was 0.
			boolean flag = (Boolean) getController().getSettings().get("TemplateIsValid");
			if (flag) {
				NTemplate t = WizardData.getInstance().getTemplate();
				try {
					String id = WizardData.getInstance().getTemplateId();
					if(ConnectionSettings.getInstance().getUseLocalDatabase()){
						Database db = Database.getInstance(); 
						db.getRecords().add(id, t, null);
					} else {
						ClusterClient.getInstance().enrollTemplate(id, t, new HashMap<>());
					}
					settings.put("Template", null);
					resultString += "Template was enrolled into database.";
						
				} catch (Exception ex) {
					// The message and then every stack frame, one per line, are appended so the
					// failure shows on the result page.
					resultString += "Failed to enroll template. " + ex.getMessage();
					StackTraceElement[] sts = ex.getStackTrace();
					for(int i = 0; i<sts.length;i++){
						resultString += "\n"+sts[i];
					}
				} finally {
					if (t != null) {
						// Runs on success and on failure; the object disposed here is the same one
						// WizardData still holds.
						t.dispose();
					}
				}
			} else {
				resultString += "Template was not enrolled into database.";
			}
			WizardData.getInstance().setResultString(resultString);
		}
		// Called last so the base page shows the result string just stored.
		super.rendering(path, settings);
	}
}
