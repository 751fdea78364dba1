/*
 * Final wizard page: it shows WizardData's result string in a read-only, wrapped text area and
 * leaves Finish as the only enabled button.
 */
package com.pelnenor.samples.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;

public class ResultPage extends NWizardPage  {

	/**
	 * Set once the GUI is built. It serves only as a guard so that initGUI creates its components
	 * on the first rendering call, not on each revisit.
	 */
	private ResultPage instance;

	private JTextArea resultTextArea;

	public ResultPage() {
		super("Results", "Results");
	}

	@Override
	public void rendering(List<WizardPage> path, WizardSettings settings) {
		super.rendering(path, settings);
		initGUI();
		// Prev and Next are turned off, so the only way out of this page is Finish.
		setFinishEnabled(true);
		setNextEnabled(false);
		setPrevEnabled(false);
		// The result string is read before WizardData is cleared; swapping these two lines would
		// show the text of already cleared data.
		resultTextArea.setText(WizardData.getInstance().getResultString());
		WizardData.getInstance().clear();
	}

	/**
	 * This releases resources consumed by this object.
	 */
	public void dispose() {
	}

	private void initGUI() {
		if (instance == null) {
			try {
				setLayout(new BorderLayout());
				setPreferredSize(new Dimension(650, 600));

				resultTextArea = new JTextArea();
				resultTextArea.setFont(new Font("Verdana", Font.BOLD, 15));
				resultTextArea.setEditable(false);
				resultTextArea.setLineWrap(true);
				resultTextArea.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 10));
				add(resultTextArea, BorderLayout.CENTER);
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = this;
		}
	}
}
