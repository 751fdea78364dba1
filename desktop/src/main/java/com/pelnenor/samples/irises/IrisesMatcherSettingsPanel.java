/*
 * A Swing settings panel for iris matching. It lays out a two-column grid of labels and controls
 * for speed, matching threshold, maximal rotation, minimal matched iris count and that count's
 * threshold. It fills these controls from an NMatcher and writes their values back into the shared
 * IrisesSettings. The constructor must run initGUI before loadSettings, because every setter works
 * on the combo boxes and spinners that initGUI creates. saveSettings stores the values, saves them
 * and then asks LocalMatcher to refresh its iris settings. Any exception along the way is shown in
 * an error dialog and reported as false.
 */
package com.pelnenor.samples.irises;

import com.pelnenor.biometrics.NMatcher;
import com.pelnenor.biometrics.NMatchingSpeed;
import com.pelnenor.samples.matching.LocalMatcher;
import com.pelnenor.samples.settings.SettingsPanel;
import com.pelnenor.samples.util.BiometricUtils;
import com.pelnenor.samples.util.KeyValuePair;
import com.pelnenor.samples.util.MessageUtils;

import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class IrisesMatcherSettingsPanel extends JPanel implements SettingsPanel {

	private JLabel maximalRotationLabel;
	private JLabel minMatchedIrisesCountThreshold;
	private JLabel thresholdLabel;
	private JLabel speedLabel;
	private JSpinner maximalRotationSpinner;
	private JSpinner minMatchedIrisesCountSpinner;
	private JComboBox thresholdComboBox;
	private JComboBox matchedIrisesCountThresholdSizeComboBox;
	private JComboBox speedComboBox;
	private JLabel minMatchedIrisesCountLabel;

	/**
	 * Percent strings offered by the threshold combo box; BiometricUtils converts them to and from
	 * the matcher's integer thresholds.
	 */
	private static final List<String> thresholds = new ArrayList<String>();
	/**
	 * A separate list with the same four percent entries, backing the combo box for the minimal
	 * matched count threshold.
	 */
	private static final List<String> minMatchedFingerCountThresholds = new ArrayList<String>();
	/**
	 * Speed choices in display order. The combo box holds these pair objects directly, so a combo
	 * index is also an index into this list.
	 */
	private static final List<KeyValuePair<NMatchingSpeed, String>> speeds = new ArrayList<KeyValuePair<NMatchingSpeed, String>>();
	/**
	 * Reverse lookup from a speed to its position in speeds, so setSpeed can find the matching
	 * pair without a scan.
	 */
	private static final Map<NMatchingSpeed, Integer> speedsToIndexes = new HashMap<NMatchingSpeed, Integer>();

	static {
		thresholds.add("10%");
		thresholds.add("1%");
		thresholds.add("0.1%");
		thresholds.add("0.01%");

		minMatchedFingerCountThresholds.add("10%");
		minMatchedFingerCountThresholds.add("1%");
		minMatchedFingerCountThresholds.add("0.1%");
		minMatchedFingerCountThresholds.add("0.01%");

		speeds.add(new KeyValuePair<NMatchingSpeed, String>(NMatchingSpeed.LOW, "Low"));
		speeds.add(new KeyValuePair<NMatchingSpeed, String>(NMatchingSpeed.MEDIUM, "Medium"));
		speeds.add(new KeyValuePair<NMatchingSpeed, String>(NMatchingSpeed.HIGH, "High"));

		// Positions follow insertion order, giving LOW 0, MEDIUM 1 and HIGH 2.
		int i = 0;
		for (KeyValuePair<NMatchingSpeed, String> speed : speeds) {
			speedsToIndexes.put(speed.getKey(), i++);
		}
	}

	public IrisesMatcherSettingsPanel() {
		initGUI();
		loadSettings();
	}

	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			setPreferredSize(new Dimension(400, 200));
			// Only the sixth row has weight 1.0, so it absorbs spare height and keeps the five
			// control rows near the top. Labels go in column 0 and controls in column 1.
			thisLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1, 1.0 };
			thisLayout.rowHeights = new int[] { 5, 5, 5, 5, 7, 7 };
			thisLayout.columnWeights = new double[] { 0.1, 0.5 };
			thisLayout.columnWidths = new int[] { 7, 7 };
			setLayout(thisLayout);

			Insets insets = new Insets(5, 10, 0, 10);
			{
				speedLabel = new JLabel();
				add(speedLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
				speedLabel.setText("Speed:");
			}
			{
				// The model's items are the KeyValuePair objects themselves, so getSpeed can map
				// the selected index straight back into speeds.
				ComboBoxModel speedModel = new DefaultComboBoxModel(speeds.toArray());
				speedComboBox = new JComboBox(speedModel);
				speedComboBox.setPreferredSize(new Dimension(100, 20));
				add(speedComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			}
			{
				thresholdLabel = new JLabel();
				add(thresholdLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
				thresholdLabel.setText("Threshold:");
			}
			{
				DefaultComboBoxModel thresholdModel = new DefaultComboBoxModel(thresholds.toArray());
				thresholdComboBox = new JComboBox(thresholdModel);
				thresholdComboBox.setPreferredSize(new Dimension(100, 20));
				add(thresholdComboBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			}
			{
				maximalRotationLabel = new JLabel();
				add(maximalRotationLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
				maximalRotationLabel.setText("Maximal rotation:");
			}
			{
				// The spinner allows whole degrees from 0 to 180. Its text field is made read-only
				// below, so the value can change only through the arrows or setValue.
				SpinnerNumberModel rotationModel = new SpinnerNumberModel(0, 0, 180, 1);
				maximalRotationSpinner = new JSpinner(rotationModel);
				maximalRotationSpinner.setPreferredSize(new Dimension(100, 20));
				((JSpinner.DefaultEditor) maximalRotationSpinner.getEditor()).getTextField().setEditable(false);
				add(maximalRotationSpinner, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			}
			{
				minMatchedIrisesCountLabel = new JLabel();
				add(minMatchedIrisesCountLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
				minMatchedIrisesCountLabel.setText("Minimal matched irises count:");
			}
			{
				// Minimal matched count ranges from 0 to 255 in steps of 1, and its text field is
				// also made read-only.
				SpinnerNumberModel minIrisesCountModel = new SpinnerNumberModel(0, 0, 255, 1);
				minMatchedIrisesCountSpinner = new JSpinner(minIrisesCountModel);
				minMatchedIrisesCountSpinner.setPreferredSize(new Dimension(100, 20));
				((JSpinner.DefaultEditor) minMatchedIrisesCountSpinner.getEditor()).getTextField().setEditable(false);
				add(minMatchedIrisesCountSpinner, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			}
			{
				minMatchedIrisesCountThreshold = new JLabel();
				add(minMatchedIrisesCountThreshold, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
				minMatchedIrisesCountThreshold.setText("Min matched irises count threshold:");
			}
			{
				DefaultComboBoxModel matchedThresholdModel = new DefaultComboBoxModel(minMatchedFingerCountThresholds.toArray());
				matchedIrisesCountThresholdSizeComboBox = new JComboBox(matchedThresholdModel);
				matchedIrisesCountThresholdSizeComboBox.setPreferredSize(new Dimension(100, 20));
				add(matchedIrisesCountThresholdSizeComboBox, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			}
		} catch (Exception e) {
			// An exception while building the layout is printed, and the constructor still goes on
			// to loadSettings.
			e.printStackTrace();
		}
	}

	/**
	 * With no selection (index -1), this falls back to HIGH.
	 */
	private NMatchingSpeed getSpeed() {
		int i = speedComboBox.getSelectedIndex();
		if (i == -1) {
			return NMatchingSpeed.HIGH;
		}
		return speeds.get(i).getKey();
	}

	/**
	 * The value must be a key in speedsToIndexes. Any other value makes get return null, and
	 * unboxing it into int throws NullPointerException.
	 */
	private void setSpeed(NMatchingSpeed value) {
		int i = speedsToIndexes.get(value);
		speedComboBox.setSelectedItem(speeds.get(i));
	}

	/**
	 * The spinner bounds already hold the value to 0..180. The range check turns any other value
	 * into an exception, whose message saveSettings shows as an error. The degree value is then
	 * converted to the matcher's rotation unit by BiometricUtils.
	 */
	private int getMaximalRotation() {
		Integer value = (Integer) maximalRotationSpinner.getValue();
		if (value < 0 || value > 180) {
			throw new IllegalArgumentException("Invalid value for 'Maximal rotation angle', you have to specify a number between 0 and 180!");
		}
		return BiometricUtils.getMaximalRotationFromDegrees(value);
	}

	private void setMaximalRotation(int value) {
		// Converts the matcher's rotation value back to degrees for the spinner, the inverse of
		// getMaximalRotation.
		maximalRotationSpinner.setValue(BiometricUtils.getMaximalRotationToDegrees(value));
	}

	private int getMatcherThreshold() {
		String val = (String) thresholdComboBox.getSelectedItem();
		// With no selection, this falls back to the "0.01%" entry.
		if (val != null) {
			return BiometricUtils.getMatchingThresholdFromString(val);
		} else {
			return BiometricUtils.getMatchingThresholdFromString("0.01%");
		}
	}

	/**
	 * Selects the first item that BiometricUtils treats as equal to value. If none matches, the
	 * value is formatted, appended and selected, so an unlisted threshold appears as an extra
	 * entry. A later load of the same value then finds that entry, so it is not added twice.
	 */
	private void setMatcherThreshold(int value) {
		for (int i = 0; i < thresholdComboBox.getItemCount(); i++) {
			String val = (String) thresholdComboBox.getItemAt(i);
			if (BiometricUtils.isMatchingThresholdEqual(value, val)) {
				thresholdComboBox.setSelectedItem(val);
				return;
			}
		}
		String valueToSet = BiometricUtils.getMatchingThresholdToString(value);
		thresholdComboBox.addItem(valueToSet);
		thresholdComboBox.setSelectedItem(valueToSet);
	}

	private int getMatchedIrisCountThreshold() {
		String val = (String) matchedIrisesCountThresholdSizeComboBox.getSelectedItem();
		// Same null fallback to "0.01%" as getMatcherThreshold, but for the count threshold combo
		// box.
		if (val != null) {
			return BiometricUtils.getMatchingThresholdFromString(val);
		} else {
			return BiometricUtils.getMatchingThresholdFromString("0.01%");
		}
	}

	/**
	 * Uses the same search-or-append logic as setMatcherThreshold, applied to the matched count
	 * threshold combo box.
	 */
	private void setMatchedFingerCountThreshold(int value) {
		for (int i = 0; i < matchedIrisesCountThresholdSizeComboBox.getItemCount(); i++) {
			String val = (String) matchedIrisesCountThresholdSizeComboBox.getItemAt(i);
			if (BiometricUtils.isMatchingThresholdEqual(value, val)) {
				matchedIrisesCountThresholdSizeComboBox.setSelectedItem(val);
				return;
			}
		}
		String valueToSet = BiometricUtils.getMatchingThresholdToString(value);
		matchedIrisesCountThresholdSizeComboBox.addItem(valueToSet);
		matchedIrisesCountThresholdSizeComboBox.setSelectedItem(valueToSet);
	}

	private int getMatcherMinimalMatchedIrisCount() {
		// The spinner model was built with Integer values, so the cast and unboxing match what it
		// holds.
		return (Integer) minMatchedIrisesCountSpinner.getValue();
	}

	private void setMatcherMinimalMatchedFingerCount(int value) {
		minMatchedIrisesCountSpinner.setValue(value);
	}

	/**
	 * The values are read and stored one at a time. If getMaximalRotation throws, speed and
	 * threshold are already set on the shared settings object, but save and the matcher refresh
	 * are skipped and false is returned.
	 */
	@Override
	public boolean saveSettings() {
		try {
			IrisesSettings settings = IrisesSettings.getInstance();
			settings.setMatcherSpeed(getSpeed());
			settings.setMatcherThreshold(getMatcherThreshold());
			settings.setMatcherMaximalRotation(getMaximalRotation());
			settings.setMatcherMinimalMatchedIrisThreshold(getMatchedIrisCountThreshold());
			settings.setMatcherMinimalMatchedIrisCount(getMatcherMinimalMatchedIrisCount());
			settings.save();

			// The live matcher is refreshed only after save has completed without an exception.
			LocalMatcher.getInstance().updateMatcherIrisSettings();

			return true;
		} catch (Exception e) {
			MessageUtils.showError(this, "Error", e.getMessage());
			return false;
		}
	}

	@Override
	public String getDisplayName() {
		return "Irises";
	}

	@Override
	public Component getPanel() {
		return this;
	}

	@Override
	public void loadDefaultSettings() {
		// A freshly constructed NMatcher supplies its own initial values. Nothing is stored until
		// saveSettings is called.
		updateSettings(new NMatcher());
	}

	@Override
	public void loadSettings() {
		// Reads the values currently held by the shared LocalMatcher's matcher, so the panel
		// reflects what matching will use.
		updateSettings(LocalMatcher.getInstance().getMatcher());
	}

	/**
	 * Pushes each matcher value into its control through the matching setter, then repaints.
	 * Threshold combo boxes may gain an entry here if a value is not already listed.
	 */
	private void updateSettings(NMatcher matcher) {
		setMaximalRotation(matcher.getIrisesMaximalRotation());
		setMatcherThreshold(matcher.getIrisesMatchingThreshold());
		setMatcherMinimalMatchedFingerCount(matcher.getIrisesMinMatchedCount());
		setMatchedFingerCountThreshold(matcher.getIrisesMinMatchedCountThreshold());
		setSpeed(matcher.getIrisesMatchingSpeed());

		repaint();
	}
}
