/*
 * Adds a template ID field, a duplicate-check box and a settings button to the layout built by
 * SummaryPage. validatePage keeps the user here until a non-blank ID is entered. updateSettings
 * then stores the trimmed ID in WizardData and writes "CheckForDuplicates" and "TemplateIsValid",
 * which EnrollmentPageFactory and EnrollmentResultPage read. Ticking the box starts
 * TemplateIsValid as false, so only a clean duplicate check allows enrollment.
 */
package com.pelnenor.samples.wizard;

import com.pelnenor.samples.settings.SettingsManagerPanel;
import com.pelnenor.samples.util.MessageUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.ciscavate.cjwizard.WizardSettings;

/**
 * Summary page of the enrollment wizard
 * 
 */
public final class EnrollmentSummaryPage extends SummaryPage {

	private EnrollmentSummaryPage instance;
	private JPanel northPanel;
	private JCheckBox chCheckDuplicates;
	private JButton btnSettings;
	private JLabel templateIdLabel;
	private JTextField templateId;
	
	EnrollmentSummaryPage() {
		super("Enrollment summary");
	}

	@Override
	public boolean validatePage() {
		// Trimming makes an ID of only spaces count as empty; updateSettings stores the same
		// trimmed text.
		if (templateId.getText().trim().equals("")) {
			MessageUtils.showInformation(this, "No template ID", "Please enter template ID.");
			templateId.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void updateSettings(WizardSettings settings) {
		super.updateSettings(settings);
		WizardData.getInstance().setTemplateID(templateId.getText().trim());
		// Without the check the template is valid at once and the result page enrolls it directly;
		// with it, the template stays invalid until DuplicateCheckPage finds a highest score of 0.
		if (chCheckDuplicates.isSelected()) {
			getController().getSettings().put("CheckForDuplicates", true);
			getController().getSettings().put("TemplateIsValid", false);
		} else {
			getController().getSettings().put("CheckForDuplicates", false);
			getController().getSettings().put("TemplateIsValid", true);
		}
	}

	@Override
	protected void initGUI() {
		// The base GUI and the extra widgets are built only on the first call; instance is
		// assigned after the guard on every call.
		if (instance == null) {
			super.initGUI();

			northPanel = new JPanel();
			BoxLayout jPanel2Layout = new BoxLayout(northPanel, BoxLayout.X_AXIS);
			northPanel.setLayout(jPanel2Layout);
			// mainPanel and westPanel come from SummaryPage.initGUI, so the base call above must
			// run first.
			mainPanel.add(northPanel, BorderLayout.NORTH);

			templateIdLabel = new JLabel("Template ID:");
			northPanel.add(templateIdLabel);

			templateId = new JTextField();
			northPanel.add(templateId);

			chCheckDuplicates = new JCheckBox("Check For Duplicates");
			northPanel.add(chCheckDuplicates);

			JPanel southPanel = new JPanel(new BorderLayout());
			westPanel.add(southPanel, BorderLayout.SOUTH);
			btnSettings = new JButton("GeneralSettings");
			southPanel.add(btnSettings);
			btnSettings.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Stacks a settings view, opened on its "Extraction" panel, over the wizard
					// through PanelStack.
					SettingsManagerPanel settingsPanel = new SettingsManagerPanel();
					settingsPanel.setActivePanel("Extraction");
					PanelStack.getInstance().pushPanel(settingsPanel);
				}
			});
		}
		instance = this;
	}
}
