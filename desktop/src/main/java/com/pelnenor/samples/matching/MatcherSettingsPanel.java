/*
 * Provides a Swing page for the general matching options: fusion type, matcher threshold and
 * result limit. It reads these from GeneralSettings and writes them back. The constructor builds
 * the widgets and then shows the current settings, loadDefaultSettings shows the defaults, and
 * saveSettings copies the selections into the shared settings and persists them. Static tables
 * supply the threshold labels, the fusion type choices and a reverse map from fusion type to list
 * position, which is used when selecting.
 */
package com.pelnenor.samples.matching;

import com.pelnenor.biometrics.NMFusionType;
import com.pelnenor.samples.settings.GeneralSettings;
import com.pelnenor.samples.settings.SettingsPanel;
import com.pelnenor.samples.util.BiometricUtils;
import com.pelnenor.samples.util.KeyValuePair;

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

public class MatcherSettingsPanel extends JPanel implements SettingsPanel {

	private JLabel matcherThreshold;
	private JLabel fusionTypeLabel;
	private JComboBox matcherThresholdSizeComboBox;
	private JComboBox fusionTypeComboBox;
	private JSpinner resultLimitSpinner;
	private JLabel resultLimitLabel;
	
	/**
	 * Labels are turned into numeric thresholds through BiometricUtils. setMatcherThreshold may
	 * append further entries to the combo box model, but never to this list.
	 */
	private static final List<String> matcherThresholds = new ArrayList<String>();
	private static final List<KeyValuePair<NMFusionType, String>> fusionTypes = new ArrayList<KeyValuePair<NMFusionType, String>>();
	/**
	 * Filled in the static block from the order of fusionTypes, so each value equals both the list
	 * index and the combo box index of that type.
	 */
	private static final Map<NMFusionType, Integer> fusionTypesToIndexes = new HashMap<NMFusionType, Integer>();

	static {
		matcherThresholds.add("10%");
		matcherThresholds.add("1%");
		matcherThresholds.add("0.1%");
		matcherThresholds.add("0.01%");
		matcherThresholds.add("0.001%");
		matcherThresholds.add("0.0001%");

		fusionTypes.add(new KeyValuePair<NMFusionType, String>(NMFusionType.FUSE_ALWAYS, "Fuse always"));
		fusionTypes.add(new KeyValuePair<NMFusionType, String>(NMFusionType.SELECT_BY_FACE_THEN_FUSE, "Select by face then fuse"));
		fusionTypes.add(new KeyValuePair<NMFusionType, String>(NMFusionType.SELECT_BY_IRIS_THEN_FUSE, "Select by iris then fuse"));

		// Gives 0 to FUSE_ALWAYS, 1 to SELECT_BY_FACE_THEN_FUSE and 2 to SELECT_BY_IRIS_THEN_FUSE.
		int i = 0;
		for (KeyValuePair<NMFusionType, String> speed : fusionTypes) {
			fusionTypesToIndexes.put(speed.getKey(), i++);
		}
	}

	public MatcherSettingsPanel() {
		initGUI();
		loadSettings();
	}
	
	private void initGUI() {
		try {

			GridBagLayout thisLayout = new GridBagLayout();
			this.setPreferredSize(new java.awt.Dimension(400, 200));
			// There are four rows: three label/control rows and a last row with weight 1 that
			// absorbs extra height so the controls stay at the top. Column 1 takes the horizontal
			// growth.
			thisLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 1};
			thisLayout.rowHeights = new int[] {5, 5, 5, 7};
			thisLayout.columnWeights = new double[] {0.0, 0.5};
			thisLayout.columnWidths = new int[] {178, 7};
			this.setLayout(thisLayout);
			
			Insets insets = new java.awt.Insets(5, 10, 0, 10);
			
			fusionTypeLabel = new JLabel();
			this.add(fusionTypeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			fusionTypeLabel.setText("Fusion type:");

			// The model holds the pairs themselves, so the selected index maps straight back into
			// fusionTypes.
			ComboBoxModel model = new DefaultComboBoxModel<Object>(fusionTypes.toArray());
			fusionTypeComboBox = new JComboBox<Object>(model);
			fusionTypeComboBox.setPreferredSize(new java.awt.Dimension(150, 20));
			this.add(fusionTypeComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

			matcherThreshold = new JLabel();
			this.add(matcherThreshold, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			matcherThreshold.setText("Matcher threshold:");

			DefaultComboBoxModel model1 = new DefaultComboBoxModel<Object>(matcherThresholds.toArray());				
			matcherThresholdSizeComboBox = new JComboBox<Object>(model1);
			matcherThresholdSizeComboBox.setPreferredSize(new java.awt.Dimension(150, 20));
			this.add(matcherThresholdSizeComboBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			
			resultLimitLabel = new JLabel();
			this.add(resultLimitLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			resultLimitLabel.setText("Result limit:");

			// Starts at 10000, allowed range 1 to 9999999, step 1.
			SpinnerNumberModel model2 = new SpinnerNumberModel(10000, 1, 9999999, 1);
			resultLimitSpinner = new JSpinner(model2);
			resultLimitSpinner.setPreferredSize(new java.awt.Dimension(150, 20));
			((JSpinner.DefaultEditor)resultLimitSpinner.getEditor()).getTextField().setEditable(false);
			this.add(resultLimitSpinner, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private NMFusionType getFusionType() {
		// Assumes an item is selected. An index of -1 would make the list lookup throw.
		int i = fusionTypeComboBox.getSelectedIndex();
		return fusionTypes.get(i).getKey();
	}
	
	private void setFusionType(NMFusionType value) {
		// A fusion type missing from the map yields null, and unboxing it throws
		// NullPointerException.
		int i = fusionTypesToIndexes.get(value);
		fusionTypeComboBox.setSelectedItem(fusionTypes.get(i));
	}
	
	private int getResultLimit() {
		Object o = resultLimitSpinner.getValue();
		// A non-Integer value is treated as 0 and therefore rejected by the check below.
		int value = o instanceof Integer ? (Integer)o : 0;
		if (value <= 0) {
			throw new RuntimeException("Invalid value for 'Result Limit', you have to specify a number greater than 0!");
		}
		return value;
	}

	private void setResultLimit(int value) {
		if (value <= 0) {
			throw new RuntimeException("Invalid value for 'Result Limit', you have to specify a number greater than 0!");
		}
		resultLimitSpinner.setValue(value); 
	}
	
	private int getMatcherThreshold() {
		// With no selection, the threshold is parsed from the fallback string "0.01".
		String val = (String) matcherThresholdSizeComboBox.getSelectedItem();
		if (val != null) {
			return BiometricUtils.getMatchingThresholdFromString(val);
		} else {
			return BiometricUtils.getMatchingThresholdFromString("0.01");
		}
	}

	/**
	 * Selects the first listed label that BiometricUtils considers equal to the value. Otherwise
	 * the value is formatted, appended as a new item and selected, so a stored threshold outside
	 * the presets is still shown and saved unchanged.
	 */
	private void setMatcherThreshold(int value) {
		for (int i = 0; i < matcherThresholdSizeComboBox.getItemCount(); i++) {
			String val = (String) matcherThresholdSizeComboBox.getItemAt(i);
			if (BiometricUtils.isMatchingThresholdEqual(value, val)) {
				matcherThresholdSizeComboBox.setSelectedItem(val);
				return;
			}
		}

		String valueToSet = BiometricUtils.getMatchingThresholdToString(value);
		matcherThresholdSizeComboBox.addItem(valueToSet);
		matcherThresholdSizeComboBox.setSelectedItem(valueToSet);
	}

	@Override
	public boolean saveSettings() {
		// Values are set in order: fusion type, threshold, then limit. If getResultLimit throws,
		// the first two are already set on the shared settings object, but save() is not reached.
		GeneralSettings settings = GeneralSettings.getInstance();
		settings.setFusionType(getFusionType());
		settings.setMatchingThreshold(getMatcherThreshold());
		settings.setResultsLimit(getResultLimit());
		settings.save();
		return true;
	}

	@Override
	public String getDisplayName() {
		return "General";
	}

	@Override
	public Component getPanel() {
		return this;
	}
	
	@Override
	public void loadDefaultSettings() {
		// Defaults are only shown. They are stored only when saveSettings runs.
		setSettings(GeneralSettings.getDefaultInstance());
	}

	@Override
	public void loadSettings() {
		setSettings(GeneralSettings.getInstance());
	}
	
	/**
	 * setResultLimit rejects values of 0 or less after the fusion type and threshold widgets have
	 * already been updated.
	 */
	private void setSettings(GeneralSettings settings) {	
		setFusionType(settings.getFusionType());
		setMatcherThreshold(settings.getMatchingThreshold());
		setResultLimit(settings.getResultsLimit());
		this.repaint();
	}
	

}
