/*
 * A Swing panel that shows the palm matcher settings (speed, maximal rotation, minimal matched
 * count and its threshold) and copies them to and from the PalmsSettings singleton. The
 * constructor builds the controls first, then loadSettings fills them through updateSettings,
 * which calls one private setter per control. saveSettings reads each control back through the
 * matching getter, converting rotation and threshold with BiometricUtils, then writes the settings
 * file and asks LocalMatcher to refresh its palm settings. Static lists supply the combo items,
 * and speedsToIndexes maps each speed back to its position in speeds.
 */
package com.pelnenor.samples.palms;

import com.pelnenor.biometrics.NMatchingSpeed;
import com.pelnenor.samples.matching.LocalMatcher;
import com.pelnenor.samples.settings.SettingsPanel;
import com.pelnenor.samples.util.BiometricUtils;
import com.pelnenor.samples.util.KeyValuePair;
import com.pelnenor.samples.util.MessageUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class PalmsMatcherSettingsPanel extends javax.swing.JPanel implements SettingsPanel {

	private javax.swing.JLabel maximalRotationLabel;
	private javax.swing.JLabel minMatchedFingerCountThreshold;
	private javax.swing.JLabel speedLabel;
	private javax.swing.JSpinner maximalRotationSpinner;
	private javax.swing.JSpinner minMatchedFingerCountSpinner;
	private javax.swing.JComboBox matchedFingerCountThresholdSizeComboBox;

	private javax.swing.JComboBox speedComboBox;

	private javax.swing.JLabel minMatchedFingerCountLabel;
	/**
	 * Threshold texts offered in the combo box, parsed by BiometricUtils. Items that
	 * setMatchedFingerCountThreshold appends go into the combo model only, since the model is
	 * built from a copy of this list.
	 */
	private static final List<String> minMatchedFingerCountThresholds = new ArrayList<String>();
	private static final List<KeyValuePair<NMatchingSpeed, String>> speeds = new ArrayList<KeyValuePair<NMatchingSpeed, String>>();
	/**
	 * Reverse lookup from a speed to its position in speeds, filled once in the static block so
	 * setSpeed can pick the matching combo item.
	 */
	private static final Map<NMatchingSpeed, Integer> speedsToIndexes = new HashMap<NMatchingSpeed, Integer>();

	static {
		minMatchedFingerCountThresholds.add("10%");
		minMatchedFingerCountThresholds.add("1%");
		minMatchedFingerCountThresholds.add("0.1%");
		minMatchedFingerCountThresholds.add("0.01%");
		minMatchedFingerCountThresholds.add("0.001%");
		minMatchedFingerCountThresholds.add("0.0001%");

		speeds.add(new KeyValuePair<NMatchingSpeed, String>(NMatchingSpeed.LOW, "Low")); //$NON-NLS-1$
		speeds.add(new KeyValuePair<NMatchingSpeed, String>(NMatchingSpeed.MEDIUM, "Medium")); //$NON-NLS-1$
		speeds.add(new KeyValuePair<NMatchingSpeed, String>(NMatchingSpeed.HIGH, "High")); //$NON-NLS-1$
		// Indexes follow insertion order, so LOW maps to 0, MEDIUM to 1 and HIGH to 2.
		int i = 0;
		for (KeyValuePair<NMatchingSpeed, String> speed : speeds) {
			speedsToIndexes.put(speed.getKey(), i++);
		}
	}

	public PalmsMatcherSettingsPanel() {
		super();
		initGUI();
		// Must run after initGUI, because the setters called by loadSettings use the controls that
		// initGUI creates.
		loadSettings();
	}

	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			this.setPreferredSize(new java.awt.Dimension(400, 200));
			// Grid rows are speed 0, rotation 1, count 2 and threshold 3; the fifth row, with
			// weight 1.0, takes the spare height so the controls stay at the top.
			thisLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 1.0 };
			thisLayout.rowHeights = new int[] { 5, 5, 5, 5, 7 };
			thisLayout.columnWeights = new double[] { 0.1, 0.5 };
			thisLayout.columnWidths = new int[] { 7, 7 };
			this.setLayout(thisLayout);

			Insets insets = new java.awt.Insets(5, 10, 0, 10);
			speedLabel = new JLabel();
			this.add(speedLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			speedLabel.setText("Speed:");
			ComboBoxModel speedModel = new DefaultComboBoxModel(speeds.toArray());
			speedComboBox = new JComboBox(speedModel);
			speedComboBox.setPreferredSize(new java.awt.Dimension(100, 20));
			this.add(speedComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

			minMatchedFingerCountLabel = new JLabel();
			this.add(minMatchedFingerCountLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
			minMatchedFingerCountLabel.setText("Minimal matched finger count:");
			// Range 0 to 255 in steps of 1. The text field is made read-only below, so the value
			// changes only through the arrows or setValue.
			SpinnerNumberModel minMatchedFingerCountModel = new SpinnerNumberModel(0, 0, 255, 1);
			minMatchedFingerCountSpinner = new JSpinner(minMatchedFingerCountModel);
			minMatchedFingerCountSpinner.setPreferredSize(new java.awt.Dimension(100, 20));
			((JSpinner.DefaultEditor) minMatchedFingerCountSpinner.getEditor()).getTextField().setEditable(false);
			this.add(minMatchedFingerCountSpinner, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
			

			minMatchedFingerCountThreshold = new JLabel();
			this.add(minMatchedFingerCountThreshold, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
			minMatchedFingerCountThreshold.setText("Min matched finger count threshold:");
			DefaultComboBoxModel thresholdModel = new DefaultComboBoxModel(minMatchedFingerCountThresholds.toArray());
			matchedFingerCountThresholdSizeComboBox = new JComboBox(thresholdModel);
			matchedFingerCountThresholdSizeComboBox.setPreferredSize(new java.awt.Dimension(100, 20));
			this.add(matchedFingerCountThresholdSizeComboBox, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
			
			maximalRotationLabel = new JLabel();
			// Added last but placed at grid row 1, between the speed and count rows.
			this.add(maximalRotationLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
			maximalRotationLabel.setText("Maximal rotation:");
			// Range 0 to 180 degrees, the same bounds that getMaximalRotation checks.
			SpinnerNumberModel rotationModel = new SpinnerNumberModel(0, 0, 180, 1);
			maximalRotationSpinner = new JSpinner(rotationModel);
			maximalRotationSpinner.setPreferredSize(new java.awt.Dimension(100, 20));
			((JSpinner.DefaultEditor) maximalRotationSpinner.getEditor()).getTextField().setEditable(false);
			this.add(maximalRotationSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts the spinner's degrees to the stored rotation value with BiometricUtils. An
	 * out-of-range value throws IllegalArgumentException, which saveSettings turns into an error
	 * dialog.
	 */
	private int getMaximalRotation() {
		Integer value = (Integer) maximalRotationSpinner.getValue();
		if (value >= 0 && value <= 180) {
			return BiometricUtils.getMaximalRotationFromDegrees(value);
		} else {
			throw new IllegalArgumentException("Invalid value for 'Maximal rotation angle', you have to specify a number between 0 and 180!");
		}
	}

	/**
	 * Inverse of getMaximalRotation: the stored value is converted back to degrees before it is
	 * shown.
	 */
	private void setMaximalRotation(int value) {
		maximalRotationSpinner.setValue(BiometricUtils.getMaximalRotationToDegrees(value));
	}
	

	private NMatchingSpeed getSpeed() {
		// Relies on the combo items being in the same order as speeds. With no selection the index
		// is -1, and the list lookup throws.
		int i = speedComboBox.getSelectedIndex();
		return speeds.get(i).getKey();
	}

	private void setSpeed(NMatchingSpeed value) {
		// Unboxing throws NullPointerException if value is null or is not one of the three listed
		// speeds. The selected item is the same KeyValuePair object that the combo model holds.
		int i = speedsToIndexes.get(value);
		speedComboBox.setSelectedItem(speeds.get(i));
	}

	private int getMatchedFingerCountThreshold() {
		String val = (String) matchedFingerCountThresholdSizeComboBox.getSelectedItem();
		// getSelectedItem returns null when nothing is selected, so the fixed text "0.01" is
		// parsed instead.
		if (val != null) {
			return BiometricUtils.getMatchingThresholdFromString(val);
		}
		return BiometricUtils.getMatchingThresholdFromString("0.01");
	}

	/**
	 * Selects the first item that BiometricUtils reports as equal to value. If none matches, a
	 * text form of value is appended and selected, so an unlisted stored threshold still shows. On
	 * a later call with the same value, the appended item matches, so it is not added twice.
	 */
	private void setMatchedFingerCountThreshold(int value) {
		for (int i = 0; i < matchedFingerCountThresholdSizeComboBox.getItemCount(); ++i) {
			String val = (String) matchedFingerCountThresholdSizeComboBox.getItemAt(i);
			if (BiometricUtils.isMatchingThresholdEqual(value, val)) {
				matchedFingerCountThresholdSizeComboBox.setSelectedItem(val);
				return;
			}
		}
		String valueToSet = BiometricUtils.getMatchingThresholdToString(value);
		matchedFingerCountThresholdSizeComboBox.addItem(valueToSet);
		matchedFingerCountThresholdSizeComboBox.setSelectedItem(valueToSet);
	}

	private int getMatcherMinimalMatchedFingerCount() {
		// The number model holds Integer values, so the cast and unboxing succeed.
		return (Integer) minMatchedFingerCountSpinner.getValue();
	}

	private void setMatcherMinimalMatchedFingerCount(int value) {
		minMatchedFingerCountSpinner.setValue(value);
	}

	/**
	 * The getters run in order. If one throws, the remaining setters, save() and the matcher
	 * update are skipped, the exception message is shown, and false is returned.
	 */
	public boolean saveSettings() {
		try {
			PalmsSettings settings = PalmsSettings.getInstance();
			
			settings.setMatcherMaximalRotation(getMaximalRotation());
			settings.setMatcherMinimalMatchedFingerThreshold(getMatchedFingerCountThreshold());
			settings.setMatcherMinimalMatchedFingerCount(getMatcherMinimalMatchedFingerCount());
			settings.setMatcherSpeed(getSpeed());
			settings.save();
			
			// Runs only after the singleton has received every new value and save() has been
			// called.
			LocalMatcher.getInstance().updateMatcherPalmSettings();
			
			return true;
		} catch (Exception e) {
			MessageUtils.showError(this, "Error", e.getMessage());
		}
		return false;
	}

	public String getDisplayName() {
		return "Palms";
	}

	public Component getPanel() {
		return this;
	}

	/**
	 * Shows the defaults object's values without changing the stored settings; they reach the file
	 * only when saveSettings runs.
	 */
	public void loadDefaultSettings() {
		updateSettings(PalmsSettings.getDefaultInstance());
	}

	public void loadSettings() {
		updateSettings(PalmsSettings.getInstance());
	}
	
	/**
	 * Shared by both load methods; it pushes each field into its control, and the threshold setter
	 * may add a combo item.
	 */
	private void updateSettings(PalmsSettings settings) {
		setMaximalRotation(settings.getMatcherMaximalRotation());
		setMatcherMinimalMatchedFingerCount(settings.getMatcherMinimalMatchedFingerCount());
		setMatchedFingerCountThreshold(settings.getMatcherMinimalMatchedFingerThreshold());
		setSpeed(settings.getMatcherSpeed());
	
		this.repaint();
	}
}
