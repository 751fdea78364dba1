package com.pelnenor.samples.wizard;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.licensing.NLicense;
import com.pelnenor.samples.connection.ConnectionSettings;
import com.pelnenor.samples.settings.GeneralSettings;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;

/**
 * Lets the user enroll either new biometric data, chosen with one check box per modality, or an
 * existing template file. A modality can be used when its extraction licence is active. Outside
 * the enrollment scenario, its matching licence must also be active when a local database is used.
 * Next is enabled only while at least one modality is ticked or, in template mode, after a file
 * has parsed. updateSettings writes the choices to the wizard settings and saves them in
 * GeneralSettings, which also seeds the initial ticks.
 */
public class SelectModalityPage extends NWizardPage implements ActionListener, ItemListener {

	/**
	 * These labels double as keys into GeneralSettings' selected-modality map; updateSettings
	 * writes the same literal keys.
	 */
	public static final String FINGERS_SELECTOR = "Fingers";
	public static final String FACE_SELECTOR = "Face";
	public static final String IRISES_SELECTOR = "Irises";
	public static final String PALMS_SELECTOR = "Palms";
    public static final String VOICES_SELECTOR = "Voices";
	/**
	 * Guard set once the GUI is built, so initGUI builds the page only on the first rendering
	 * call.
	 */
	private SelectModalityPage instance = null;
	/**
	 * True only after the last chosen file parsed as a template. It drives Next while template
	 * mode is selected.
	 */
	private boolean existingFileChosen;
	private boolean modalitiesSelected;
    private JPanel typePanel;
	private JRadioButton enrollNewRadioButton;
    private JRadioButton enrollExistingRadioButton;
	private JCheckBox fingerCheckBox;
	private JCheckBox faceCheckBox;
	private JCheckBox irisCheckBox;
	private JCheckBox palmsCheckBox;
    private JCheckBox voicesCheckBox;
    private ButtonGroup enrollmentTypeButtonGroup;
	private JButton selectButton;
	/**
	 * All five check boxes in build order; checkModalities ORs their selection.
	 */
	private List<JCheckBox> modalities;
	/**
	 * These flags hold the last licence check for each modality. setModalitiesEnabled touches only
	 * boxes whose flag is true, so an unlicensed box stays disabled whichever radio button is
	 * chosen.
	 */
	private boolean fingersAvailable;
	private boolean facesAvailable;
	private boolean iricesAvailable;
	private boolean palmsAvailable;
    private boolean voicesAvailable;

	public SelectModalityPage(String title) {
		super(title, title);
	}

	@Override
	public void rendering(List<WizardPage> path, WizardSettings settings) {
		super.rendering(path, settings);
		initGUI();
	}

	@Override
	public void updateSettings(WizardSettings settings) {
		// A disabled box is stored as false even if ticked, so in template mode every modality is
		// false in the wizard settings.
		settings.put("finger", fingerCheckBox.isEnabled() ? (fingerCheckBox.isSelected() ? true : false) : false);
		settings.put("face", faceCheckBox.isEnabled() ? (faceCheckBox.isSelected() ? true : false) : false);
		settings.put("iris", irisCheckBox.isEnabled() ? (irisCheckBox.isSelected() ? true : false) : false);
		settings.put("palms", palmsCheckBox.isEnabled() ? (palmsCheckBox.isSelected() ? true : false) : false);
		settings.put("voices", voicesCheckBox.isEnabled() ? (voicesCheckBox.isSelected() ? true : false) : false);
		// The map is cleared and refilled with the raw ticked state, whether or not each box is
		// enabled, then saved so that the next run starts with these ticks.
		GeneralSettings.getInstance().getSelectedModalities().clear();
		GeneralSettings.getInstance().getSelectedModalities().put("Fingers", fingerCheckBox.isSelected());
		GeneralSettings.getInstance().getSelectedModalities().put("Face", faceCheckBox.isSelected());
		GeneralSettings.getInstance().getSelectedModalities().put("Irises", irisCheckBox.isSelected());
		GeneralSettings.getInstance().getSelectedModalities().put("Palms", palmsCheckBox.isSelected());
        GeneralSettings.getInstance().getSelectedModalities().put("Voices", voicesCheckBox.isSelected());
		GeneralSettings.getInstance().save();
		super.updateSettings(settings);
	}
	
	public void dispose() { }

	public void actionPerformed(ActionEvent e) {
		// Choosing the template option greys out the modalities and enables Browse, and Next then
		// follows whether a file was already parsed. Switching back to new enrollment re-enables
		// the boxes and recounts the ticks.
		if (e.getSource() == enrollExistingRadioButton) {
			setModalitiesEnabled(false);
			setNextEnabled(existingFileChosen);
		} else if (e.getSource() == enrollNewRadioButton) {
			setModalitiesEnabled(true);
			checkModalities();
		}
	}

	/**
	 * Fires on every tick change, including those made by updateModalitySelector, so Next tracks
	 * the boxes as they are set.
	 */
	public void itemStateChanged(ItemEvent e) {
		checkModalities();	
	}
	
	private void checkModalities() {
		// Reset before the loop; with no box ticked the OR stays false and Next is disabled.
		modalitiesSelected = false;
		for (JCheckBox modality : modalities) {
			modalitiesSelected |= modality.isSelected();
		}
		setNextEnabled(modalitiesSelected);
	}
	
	private boolean updateModalitySelector(AbstractButton selector, String label, String extractorComponent, String matcherComponent, boolean isEnrollmentScenario) {
		boolean isExtractorActivated = false;
		// Starts true so that matching counts as active when no local database is used; only then
		// is its licence consulted.
		boolean isMatcherActivated = true;
		try {
			// A failed licence query is printed and leaves extraction inactive, so the box ends up
			// disabled.
			isExtractorActivated = NLicense.isComponentActivated(extractorComponent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {	
			if (ConnectionSettings.getInstance().getUseLocalDatabase()) {
				isMatcherActivated = NLicense.isComponentActivated(matcherComponent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: extraction active, matching inactive, local database used. In enrollment this
		// is true && (false || true), which is true; in any other scenario it is false.
		boolean activated = isExtractorActivated && (isMatcherActivated || isEnrollmentScenario);
		selector.setEnabled(activated);
		if(!activated) {
			selector.setSelected(false);
		} else {
			// An active box takes its saved tick from GeneralSettings under the label key. An
			// inactive one is forced off so it never counts as selected.
			selector.setSelected(GeneralSettings.getInstance().getSelectedModalities().get(label));
		}	
		String text = label;
		if (!activated) {
			// For example, an unlicensed iris box reads "Irises (not activated)".
			text += " (not activated)";
		}
		selector.setText(text);
		return activated;
	}
	
	private void updateAllModalitySelectors() {
		WizardScenario scenario = WizardData.getInstance().getScenario();
		// The scenario stored in WizardData decides whether matching licences matter for each box.
		boolean isEnrollmentScenario = scenario == WizardScenario.ENROLLMENT;		
		fingersAvailable = updateModalitySelector(fingerCheckBox, FINGERS_SELECTOR, "Biometrics.FingerExtraction", "Biometrics.FingerMatching", isEnrollmentScenario);
		facesAvailable = updateModalitySelector(faceCheckBox, FACE_SELECTOR, "Biometrics.FaceExtraction", "Biometrics.FaceMatching", isEnrollmentScenario);
		iricesAvailable = updateModalitySelector(irisCheckBox, IRISES_SELECTOR, "Biometrics.IrisExtraction", "Biometrics.IrisMatching", isEnrollmentScenario);
		palmsAvailable = updateModalitySelector(palmsCheckBox, PALMS_SELECTOR, "Biometrics.PalmExtraction", "Biometrics.PalmMatching", isEnrollmentScenario);
        voicesAvailable = updateModalitySelector(voicesCheckBox, VOICES_SELECTOR, "Biometrics.VoiceExtraction", "Biometrics.VoiceMatching", isEnrollmentScenario);
	}
	
	private void setModalitiesEnabled(boolean selected) {
		if (fingersAvailable) {
			fingerCheckBox.setEnabled(selected);
		}
		if (facesAvailable) {
			faceCheckBox.setEnabled(selected);
		}
		if (iricesAvailable) {
			irisCheckBox.setEnabled(selected);
		}
		if (palmsAvailable) {
			palmsCheckBox.setEnabled(selected);
		}
        if (voicesAvailable) {
            voicesCheckBox.setEnabled(selected);
        }
		// Browse is usable only in template mode, the opposite of the check boxes.
		selectButton.setEnabled(!selected);
	}

	private void selectTemplate() {
		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(false);
		fc.setCurrentDirectory(new File(GeneralSettings.getInstance().getLastOpenedPath()));
		if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			GeneralSettings.getInstance().setLastOpenedPath(fc.getCurrentDirectory().getAbsolutePath());
			GeneralSettings.getInstance().save();
			// Reset before reading, so a failed parse leaves Next disabled even if an earlier file
			// had succeeded.
			existingFileChosen = false;
			try {
				File file = fc.getSelectedFile();
				try (FileChannel channel = new FileInputStream(file).getChannel()) {
					// Reads the whole file in one call into a direct buffer sized to its length.
					// flip then sets the limit to the bytes read and the position to zero before
					// NTemplate consumes the buffer.
					ByteBuffer byteBuffer = ByteBuffer.allocateDirect((int) file.length());
					channel.read(byteBuffer);
					byteBuffer.flip();

					NTemplate template = new NTemplate(byteBuffer);
					WizardData.getInstance().setRecordsFromTemplate(template);
					// Set only after the template parses and its records are stored. A later
					// failure leaves it false.
					existingFileChosen = true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		// Runs whether or not the dialog was approved; a cancelled dialog keeps the previous
		// outcome.
		setNextEnabled(existingFileChosen);
	}

	private void initGUI() {
		if (instance == null) {
			try {
				// With a null layout, each child is placed by setBounds at fixed pixel coordinates
				// inside the 650 by 600 page.
				setLayout(null);
				setOpaque(false);
				setPreferredSize(new Dimension(650, 600));

				modalities = new ArrayList<JCheckBox>();
				
				//Enrollment type panel
				typePanel = new JPanel();
				add(typePanel);
				typePanel.setBorder(BorderFactory.createTitledBorder("Enrollment type"));
				typePanel.setLayout(null);
				typePanel.setBounds(198, 81, 413, 184);
				typePanel.setOpaque(false);

				enrollmentTypeButtonGroup = new ButtonGroup();

				// Selected by default, so the page opens in new-enrollment mode.
				enrollNewRadioButton = new JRadioButton("Enroll new", true);
				typePanel.add(enrollNewRadioButton);
				enrollNewRadioButton.setBounds(17, 19, 83, 18);
				enrollNewRadioButton.setOpaque(false);
				enrollNewRadioButton.addActionListener(this);
				enrollmentTypeButtonGroup.add(enrollNewRadioButton);

				fingerCheckBox = new JCheckBox("Fingerprints");
				typePanel.add(fingerCheckBox);
				modalities.add(fingerCheckBox);
				// These initial ticks are provisional; updateAllModalitySelectors overwrites every
				// box from licence state and saved settings.
				fingerCheckBox.setSelected(true);
				fingerCheckBox.setBounds(124, 29, 250, 18);
				fingerCheckBox.setOpaque(false);
				fingerCheckBox.addItemListener(this);

				faceCheckBox = new JCheckBox("Face");
				typePanel.add(faceCheckBox);
				modalities.add(faceCheckBox);
				faceCheckBox.setSelected(true);
				faceCheckBox.setBounds(124, 47, 250, 18);
				faceCheckBox.setOpaque(false);
				faceCheckBox.addItemListener(this);

				irisCheckBox = new JCheckBox("Irises");
				typePanel.add(irisCheckBox);
				modalities.add(irisCheckBox);
				irisCheckBox.setBounds(124, 65, 250, 18);
				irisCheckBox.setOpaque(false);
				irisCheckBox.addItemListener(this);

				palmsCheckBox = new JCheckBox("Palms");
				typePanel.add(palmsCheckBox);
				modalities.add(palmsCheckBox);
				palmsCheckBox.setBounds(124, 84, 250, 18);
				palmsCheckBox.setOpaque(false);
				palmsCheckBox.addItemListener(this);

                voicesCheckBox = new JCheckBox("Voices");
                typePanel.add(voicesCheckBox);
                modalities.add(voicesCheckBox);
                voicesCheckBox.setBounds(124, 103, 250, 18);
                voicesCheckBox.setSelected(true);
                voicesCheckBox.setOpaque(false);
                voicesCheckBox.addItemListener(this);

				enrollExistingRadioButton = new JRadioButton("Enroll existing template");
				typePanel.add(enrollExistingRadioButton);
				enrollExistingRadioButton.setBounds(17, 125, 139, 18);
				enrollExistingRadioButton.setOpaque(false);
				enrollExistingRadioButton.addActionListener(this);
				enrollmentTypeButtonGroup.add(enrollExistingRadioButton);

				selectButton = new JButton("Browse...");
				typePanel.add(selectButton);
				selectButton.setBounds(167, 123, 90, 23);
				selectButton.addActionListener(new ActionListener() {						
					public void actionPerformed(ActionEvent e) {
						selectTemplate();							
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}			
			// Set even if building threw, so a failed build is not retried.
			instance = this;
			// Runs after every box exists. The licence checks set each box, then
			// setModalitiesEnabled(true) enables the available ones and disables Browse to match
			// the default radio choice.
			updateAllModalitySelectors();
			setModalitiesEnabled(true);
		}
	}
}
