/*
 * Shows a Swing panel for choosing the face matcher's speed and threshold, and moves those two
 * values between the panel and the shared FacesSettings object. The constructor builds the
 * controls and then fills them from the current settings. loadSettings and loadDefaultSettings
 * both go through updateSettings, which selects the matching combo box items. saveSettings copies
 * the selections back into the FacesSettings singleton, writes it to disk and then asks
 * LocalMatcher to refresh its face settings.
 */
package com.pelnenor.samples.faces;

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

public class FacesMatcherSettingsPanel extends JPanel implements SettingsPanel {

	private JLabel thresholdLabel;
	private JLabel speedLabel;
    private JComboBox thresholdComboBox;
	private JComboBox speedComboBox;

	/**
	 * Threshold choices as display strings. setMatcherThreshold can add items to the combo box
	 * model at runtime, but this static list stays the same because DefaultComboBoxModel keeps its
	 * own copy of the items.
	 */
	private static final List<String> thresholds;
	static {
		thresholds = new ArrayList<String>();
		thresholds.add("10%");
		thresholds.add("1%");
		thresholds.add("0.1%");
		thresholds.add("0.01%");
	}

	/**
	 * The order of this list fixes the combo box index of each speed: LOW is 0, MEDIUM is 1 and
	 * HIGH is 2.
	 */
	private static final List<KeyValuePair<NMatchingSpeed, String>> speeds;
	/**
	 * Reverse lookup from speed to list position, filled in list order by the loop below, so
	 * MEDIUM maps to 1.
	 */
	private static final Map<NMatchingSpeed, Integer> speedsToIndexes;
	static {
		speeds = new ArrayList<KeyValuePair<NMatchingSpeed, String>>();
		speeds.add(new KeyValuePair<NMatchingSpeed, String>(NMatchingSpeed.LOW, "Low"));
		speeds.add(new KeyValuePair<NMatchingSpeed, String>(NMatchingSpeed.MEDIUM, "Medium"));
		speeds.add(new KeyValuePair<NMatchingSpeed, String>(NMatchingSpeed.HIGH, "High"));
		speedsToIndexes = new HashMap<NMatchingSpeed, Integer>();
		int i = 0;
		for (KeyValuePair<NMatchingSpeed, String> speed : speeds) {
			speedsToIndexes.put(speed.getKey(), i++);
		}
	}

    /**
     * initGUI must run before loadSettings, because loading selects items in combo boxes that
     * initGUI creates.
     */
    public FacesMatcherSettingsPanel() {
        super();
        initGUI();
        loadSettings();
    }
    
    private void initGUI() {
        try {
        	GridBagLayout thisLayout = new GridBagLayout();
            setPreferredSize(new Dimension(400, 200));
            // Three rows and two columns. The third row is empty and has weight 1.0, so it takes
            // the spare height and keeps the two control rows at the top.
            thisLayout.rowWeights = new double[] { 0.1, 0.1, 1.0 };
            thisLayout.rowHeights = new int[] { 5, 5, 5 };
            thisLayout.columnWeights = new double[] { 0.1, 0.5 };
            thisLayout.columnWidths = new int[] { 7, 7};
            this.setLayout(thisLayout);
                        {
                        	Insets insets = new Insets(5, 10, 0, 10);
                            speedLabel = new JLabel();
                            this.add(speedLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
                            speedLabel.setText("Speed:");
                        }
                        {
                        	// The model holds the same KeyValuePair objects as the speeds list, so
                        	// a combo box index is also an index into speeds.
                        	ComboBoxModel model = new DefaultComboBoxModel(speeds.toArray());
                            speedComboBox = new JComboBox(model);
                            speedComboBox.setPreferredSize(new Dimension(100, 20));
                            this.add(speedComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
                        }
                        {
                        	Insets insets = new Insets(5, 10, 0, 10);
                            thresholdLabel = new JLabel();
                            this.add(thresholdLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
                            thresholdLabel.setText("Threshold:");
                        }
                        {
                            DefaultComboBoxModel threshold = new DefaultComboBoxModel(thresholds.toArray());
                            thresholdComboBox = new JComboBox(threshold);
                            thresholdComboBox.setPreferredSize(new Dimension(100, 20));
                            this.add(thresholdComboBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
                        }
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * With no selection (index -1) this returns HIGH. Otherwise it uses the selected index to look
     * up the speed in speeds.
     */
    private NMatchingSpeed getSpeed() {
        int i = speedComboBox.getSelectedIndex();
        if (i == -1) return NMatchingSpeed.HIGH;
        return speeds.get(i).getKey();
    }

    /**
     * Unboxing the map result throws NullPointerException for a speed that is not in
     * speedsToIndexes, including null. The item is selected by passing the same pair object that
     * the model holds.
     */
    private void setSpeed(NMatchingSpeed value) {
        int i = speedsToIndexes.get(value);
        speedComboBox.setSelectedItem(speeds.get(i));
    }

    /**
     * With no selection, the threshold is parsed from the "0.01%" choice instead.
     */
    private int getMatcherThreshold() {
		String val = (String)thresholdComboBox.getSelectedItem();
		if (val != null) {
			return BiometricUtils.getMatchingThresholdFromString(val);
		} else {
			return BiometricUtils.getMatchingThresholdFromString("0.01%");
		}
    }
    
    /**
     * Scans the items and selects the first string that BiometricUtils treats as equal to the
     * value. If none matches, the value is formatted as a new string, appended and selected, so a
     * stored threshold outside the presets still appears.
     */
    private void setMatcherThreshold(int value) {
        for (int i = 0; i < thresholdComboBox.getItemCount(); i++) {
            String val = (String)thresholdComboBox.getItemAt(i);
            if (BiometricUtils.isMatchingThresholdEqual(value, val)) {
            	thresholdComboBox.setSelectedItem(val);
                return;
            }
        }
        String valueToSet = BiometricUtils.getMatchingThresholdToString(value);
        thresholdComboBox.addItem(valueToSet);
        thresholdComboBox.setSelectedItem(valueToSet);
    }

	@Override
	public boolean saveSettings() {
		try {
		    FacesSettings settings = FacesSettings.getInstance();
		    settings.setMatcherSpeed(getSpeed());
		    settings.setMatcherThreshold(getMatcherThreshold());
		    settings.save();
		    LocalMatcher.getInstance().updateMatcherFaceSettings();
		} catch (Exception e) {
		    MessageUtils.showError(this, "Error", e.getMessage());
		    return false;
		}
		return true;
	}

	@Override
	public String getDisplayName() {
		return "Faces";
	}

	@Override
	public Component getPanel() {
		return this;
	}

	@Override
	public void loadDefaultSettings() {
		updateSettings(FacesSettings.getDefaultInstance());
	}

	@Override
	public void loadSettings() {
		updateSettings(FacesSettings.getInstance());
	}
	
	private void updateSettings(FacesSettings settings) {
        setSpeed(settings.getMatcherSpeed());
        setMatcherThreshold(settings.getMatcherThreshold());
        repaint();
	}

}
