/*
 * Adds a settings button below the west panel built by SummaryPage; pressing it stacks a settings
 * view opened on its "Matching" panel over the wizard.
 */
package com.pelnenor.samples.wizard;

import com.pelnenor.samples.settings.SettingsManagerPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Summary page of the identification wizard
 * 
 */
public class IdentificationSummaryPage extends SummaryPage {

	private IdentificationSummaryPage instance;
	private JButton btnSettings;

	IdentificationSummaryPage() {
		// Uses the fixed title "Identification summary"; the other constructor takes the title as
		// given.
		this("Identification summary");
	}

	IdentificationSummaryPage(String title) {
		super(title);
	}

	@Override
	protected void initGUI() {
		// The base GUI and the button are built only on the first call; westPanel exists only
		// after super.initGUI.
		if (instance == null) {
			super.initGUI();

			JPanel southPanel = new JPanel(new BorderLayout());
			westPanel.add(southPanel, BorderLayout.SOUTH);
			btnSettings = new JButton("GeneralSettings");
			southPanel.add(btnSettings);
			btnSettings.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					SettingsManagerPanel settingsPanel = new SettingsManagerPanel();
					settingsPanel.setActivePanel("Matching");
					PanelStack.getInstance().pushPanel(settingsPanel);
				}
			});
		}
		instance = this;
	}
}
