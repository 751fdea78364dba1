/*
 * Verification summary page that adds a template ID row above the record tree and, on validation,
 * matches the captured records against the stored template with that ID. verify writes either a
 * result text or a failure into WizardData. The verification page factory reads the failure flag
 * to jump straight to the result page. updateSettings then stores the entered ID.
 */
package com.pelnenor.samples.wizard;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.Database;
import com.pelnenor.samples.connection.ConnectionSettings;
import com.pelnenor.samples.connection.LocalDatabaseBrowserPanel;
import com.pelnenor.samples.matching.LocalMatcher;
import com.pelnenor.samples.util.MessageUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.ciscavate.cjwizard.WizardSettings;

public class VerificationSummaryPage extends IdentificationSummaryPage {

    /**
     * Per-object marker set at the end of initGUI, so later rendering calls on the same page reuse
     * its widgets instead of building them again.
     */
    private VerificationSummaryPage instance = null;
    private JPanel northPanel;
    private JButton browseDatabase;
    private JLabel templateIdLabel;
    private JTextField templateId;

    VerificationSummaryPage() {
        super("Verification summary");
    }

    /**
     * @see org.ciscavate.cjwizard.WizardPage#validatePage()
     */
    @Override
    public boolean validatePage() {

        // A blank or whitespace-only ID keeps the user on the page. Otherwise verify runs and the
        // page is accepted even when verification failed, because the outcome travels through
        // WizardData.
        if (templateId.getText().trim().equals("")) {
            MessageUtils.showInformation(this, "No template ID", "Please enter template ID to verify with.");
            templateId.requestFocus();
            return false;
        }
        verify(templateId.getText().trim());
        return true;
    }

    /**
     * @see org.ciscavate.cjwizard.WizardPage#updateSettings(org.ciscavate.cjwizard.WizardSettings)
     */
    @Override
    public void updateSettings(WizardSettings settings) {
        // The superclass stores the tree's template first; the trimmed ID is stored after it.
        super.updateSettings(settings);
        WizardData.getInstance().setTemplateID(templateId.getText().trim());
    }

    protected void initGUI() {
        // Check to see if we already enter this page once
        if (instance == null) {
            super.initGUI();
            northPanel = new JPanel();
            BoxLayout northPanelLayout = new BoxLayout(northPanel, BoxLayout.X_AXIS);
            northPanel.setLayout(northPanelLayout);
            mainPanel.add(northPanel, BorderLayout.NORTH);

            templateIdLabel = new JLabel("Verify with template (ID):");
            northPanel.add(templateIdLabel);

            templateId = new JTextField();
            northPanel.add(templateId);

            browseDatabase = new JButton("...");
            northPanel.add(browseDatabase);
            browseDatabase.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Pushes a database browser panel over the wizard, giving it the ID text
                    // field.
                    LocalDatabaseBrowserPanel localDatabase = new LocalDatabaseBrowserPanel(templateId);
                    PanelStack.getInstance().pushPanel(localDatabase);
                }
            });
        }
        // Save the pointer
        instance = this;
    }

    private void verify(final String templateId) {
        // The probe template is built from WizardData's records, not from the tree, and the
        // finally block disposes it on every path.
        NTemplate template = WizardData.getInstance().getTemplateFromRecords();
        try {
            String resultString = "";
            if (ConnectionSettings.getInstance().getUseLocalDatabase()) {
                Database db = Database.getInstance();
                if (db.getContainsTemplate(templateId)) {
                    NTemplate storedTemplate = db.getTemplate(templateId);
                    // A positive score counts as a match; for example, score 48 for ID "7" yields
                    // "Template verified." followed by tab-indented ID and Score lines. A score of
                    // zero or less, or an unknown ID, yields a plain message instead.
                    int score = LocalMatcher.getInstance().verify(template, storedTemplate);
                    storedTemplate.dispose();
                    if (score > 0) {
                        resultString = "Template verified.\n";
                        resultString += "\tID: " + templateId + "\n";
                        resultString += "\tScore: " + score;
                    } else {
                        resultString = "Template was not verified.";
                    }
                } else {
                    resultString = "No template with id " + templateId + " was found in database.";
                }
                WizardData.getInstance().setResultString(resultString);
            } else {
                // Without the local database the wizard is marked failed, as it is on any
                // exception, with the exception message appended.
                WizardData.getInstance().setWizardFailed("Cluster verification not implemented.");
            }
        } catch (Exception ex) {
            WizardData.getInstance().setWizardFailed("Verification failed. " + ex.getMessage());
        } finally {
            if (template != null) {
                template.dispose();
            }
        }
    }
}
