/*
 * Builds the start panel, a fixed set of buttons with description labels, each of which opens a
 * flow by pushing a new panel onto the shared PanelStack. The enroll, identify and verify buttons
 * first record the chosen scenario in the shared WizardData and then push a Wizard built with the
 * matching page factory. Settings, about and the database browser push their own panels. The panel
 * also listens for a DatabaseConnection property change, enabling the database browser and
 * verification only while the local database is in use.
 */
package com.pelnenor.samples;

import com.pelnenor.samples.connection.ConnectionSettings;
import com.pelnenor.samples.connection.LocalDatabaseBrowserPanel;
import com.pelnenor.samples.settings.SettingsManagerPanel;
import com.pelnenor.samples.wizard.EnrollmentPageFactory;
import com.pelnenor.samples.wizard.IdentificationPageFactory;
import com.pelnenor.samples.wizard.PanelStack;
import com.pelnenor.samples.wizard.VerificationPageFactory;
import com.pelnenor.samples.wizard.Wizard;
import com.pelnenor.samples.wizard.WizardData;
import com.pelnenor.samples.wizard.WizardScenario;
import com.pelnenor.swing.AboutPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public final class Main extends JPanel implements ActionListener, PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	private JButton enrollButton;
	private JButton identifyButton;
	private JButton verifyButton;
	private JButton settingsButton;
	private JButton aboutButton;
	private JLabel enrollLabel;
	private JLabel identificationLabel;
	private JButton showDatabase;
	private JLabel showDBLabel;
	private JLabel settingsLabel;
	private JLabel verificationLabel;

	/**
	 * The system look and feel is set before initGUI so the new components use it; a failure is
	 * only printed and the default look is kept.
	 */
	public Main() throws Exception {
		super();
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		initGUI();
	}

	/**
	 * Both buttons follow the same flag, read afresh on each event, and other property names are
	 * ignored; until such an event arrives both stay enabled, as initGUI never disables them.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ("DatabaseConnection".equals(evt.getPropertyName())) {
			showDatabase.setEnabled(ConnectionSettings.getInstance().getUseLocalDatabase());
			verifyButton.setEnabled(ConnectionSettings.getInstance().getUseLocalDatabase());
		}
	}

	/**
	 * Dispatches on the event source by identity; every branch pushes a new panel instance, so
	 * repeated clicks stack fresh panels instead of reusing one.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == enrollButton) {
			// The scenario is stored before the Wizard is constructed and pushed.
			WizardData.getInstance().setScenario(WizardScenario.ENROLLMENT);
			PanelStack.getInstance().pushPanel(new Wizard("Enrollment", new EnrollmentPageFactory()));
		} else if (e.getSource() == identifyButton) {
			WizardData.getInstance().setScenario(WizardScenario.IDENTIFICATION);
			PanelStack.getInstance().pushPanel(new Wizard("Identification", new IdentificationPageFactory()));
		} else if (e.getSource() == verifyButton) {
			WizardData.getInstance().setScenario(WizardScenario.VERIFICATION);
			PanelStack.getInstance().pushPanel(new Wizard("Verification", new VerificationPageFactory()));
		} else if (e.getSource() == settingsButton) {
			PanelStack.getInstance().pushPanel(new SettingsManagerPanel());
		} else if (e.getSource() == aboutButton) {
			// The anonymous subclass closes the about panel by popping it off the stack, which
			// returns to the panel beneath it.
			PanelStack.getInstance().pushPanel(new AboutPanel() {

				public void close() {
					PanelStack.getInstance().popPanel();
				}
			});
		} else if (e.getSource() == showDatabase) {
			PanelStack.getInstance().pushPanel(new LocalDatabaseBrowserPanel());
		}

	}

	private void initGUI() {
		try {
			// With a null layout, every component is placed by setBounds, and the preferred size
			// of 587 by 284 is the only size the enclosing container gets from this panel.
			setLayout(null);
			setPreferredSize(new Dimension(587, 284));
			Font buttonFont = new Font("Tahoma", Font.BOLD, 14);
			{
				enrollButton = new JButton("Enroll new person");
				add(enrollButton);
				// Buttons share x=10, width 195 and height 35, with tops 41 apart (11, 52, 93,
				// 134); settings and about sit lower, at 197 and 238.
				enrollButton.setBounds(10, 11, 195, 35);
				enrollButton.setHorizontalAlignment(SwingConstants.LEFT);
				enrollButton.setFont(buttonFont);
				enrollButton.addActionListener(this);
			}
			{
				enrollLabel = new JLabel();
				add(enrollLabel);
				enrollLabel.setText("Enroll biometric data (fingerprints, face and etc.) associated with" + " a person.");
				// Labels sit at x=215, 12 pixels below their button's top, for example 11 + 12 =
				// 23, so they line up with the button text.
				enrollLabel.setBounds(215, 23, 377, 14);
			}
			{
				identifyButton = new JButton("Identify");
				add(identifyButton);
				identifyButton.setBounds(10, 52, 195, 35);
				identifyButton.setHorizontalAlignment(SwingConstants.LEFT);
				identifyButton.setFont(buttonFont);
				identifyButton.addActionListener(this);
			}
			{
				identificationLabel = new JLabel();
				add(identificationLabel);
				identificationLabel.setText("Perform person's identification.");
				identificationLabel.setBounds(215, 64, 163, 14);
			}
			{
				verifyButton = new JButton();
				add(verifyButton);
				verifyButton.setText("Verify");
				verifyButton.setBounds(10, 93, 195, 35);
				verifyButton.setHorizontalAlignment(SwingConstants.LEFT);
				verifyButton.setFont(buttonFont);
				verifyButton.addActionListener(this);
			}
			{
				verificationLabel = new JLabel("Perform person's verification.");
				add(verificationLabel);
				verificationLabel.setBounds(215, 105, 141, 14);
			}
			{
				settingsButton = new JButton("Settings");
				add(settingsButton);
				settingsButton.setHorizontalAlignment(SwingConstants.LEFT);
				settingsButton.setFont(buttonFont);
				settingsButton.setBounds(10, 197, 195, 35);
				settingsButton.addActionListener(this);
			}
			{
				aboutButton = new JButton("About");
				add(aboutButton);
				aboutButton.setBounds(10, 238, 195, 35);
				aboutButton.setHorizontalAlignment(SwingConstants.LEFT);
				aboutButton.setFont(buttonFont);
				aboutButton.addActionListener(this);
			}
			{
				showDatabase = new JButton("Show database");
				add(showDatabase);
				showDatabase.setHorizontalAlignment(SwingConstants.LEFT);
				showDatabase.setFont(buttonFont);
				showDatabase.setOpaque(false);
				showDatabase.setBounds(10, 134, 195, 35);

				showDatabase.addActionListener(this);
			}

			{
				settingsLabel = new JLabel("Change settings.");
				settingsLabel.setBounds(215, 209, 141, 14);
				add(settingsLabel);
			}
			{
				showDBLabel = new JLabel("Show database.");
				showDBLabel.setBounds(215, 146, 141, 14);
				add(showDBLabel);
			}
		} catch (Exception e) {
			// An exception while building the layout is only printed, leaving the panel partly
			// built while the constructor still returns normally.
			e.printStackTrace();
		}
	}

}
