/*
 * Settings page that edits the iris extractor options: a deinterlace checkbox and four boundary
 * spinners, laid out in a two-column grid of label and control. The constructor builds the widgets
 * and then fills them from the saved IrisesSettings. Saving copies the widget values into the
 * shared settings, persists them and reapplies them to the shared extractor. Defaults can be
 * loaded into the widgets without being saved.
 */
package com.pelnenor.samples.irises;

import com.pelnenor.samples.settings.SettingsPanel;
import com.pelnenor.samples.util.MessageUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class IrisesExtractorSettingsPanel extends JPanel implements SettingsPanel {

	private JLabel innerBoundaryFromLabel;
	private JLabel innerBoundaryToLabel;
	private JLabel outerBoundaryToLabel;

	private JCheckBox deinterlaceCheckBox;
	private JLabel deinterlaceLabel;
	private JLabel outerBoundaryFromLabel;
	private JSpinner innerBoundaryFromSpinner;
	private JSpinner outerBoundaryToSpinner;
	private JSpinner outerBoundaryFromSpinner;
	private JSpinner innerBoundaryToSpinner;

	public IrisesExtractorSettingsPanel() {
		// Order matters: loadSettings writes into the spinners and the checkbox, which exist only
		// after initGUI.
		initGUI();
		loadSettings();
	}

	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			this.setPreferredSize(new Dimension(453, 271));
			// Controls occupy rows 0 to 4. Row 5 carries weight 1.0, so it takes up the spare
			// height and keeps the rows at the top. The control column gets more of the spare
			// width than the label column, at 0.5 against 0.1.
			thisLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 1.0};
			thisLayout.rowHeights = new int[] {5, 5, 5, 5, 5, 5};
			thisLayout.columnWeights = new double[] {0.1, 0.5};
			thisLayout.columnWidths = new int[] {7, 7};
			this.setLayout(thisLayout);
			{
				Insets insets = new Insets(5, 10, 0, 10);
				deinterlaceLabel = new JLabel();
				this.add(deinterlaceLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
				deinterlaceLabel.setText("Deinterlace:");
			}
			{
				deinterlaceCheckBox = new JCheckBox();
				Insets insets = new Insets(5, 10, 0, 10);
				this.add(deinterlaceCheckBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			}
			{
				innerBoundaryFromLabel = new JLabel();
				Insets insets = new Insets(5, 10, 0, 10);
				this.add(innerBoundaryFromLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
				innerBoundaryFromLabel.setText("Inner boundary from:");
			}
			{
				// Model values: start 10, minimum 10, maximum 180, step 1. The arrow buttons stop
				// at these bounds.
				SpinnerNumberModel intSpinnerModel = new SpinnerNumberModel(10, 10, 180, 1);
				innerBoundaryFromSpinner = new JSpinner(intSpinnerModel);
				innerBoundaryFromSpinner.setPreferredSize(new java.awt.Dimension(100, 20));
				((JSpinner.DefaultEditor) innerBoundaryFromSpinner.getEditor()).getTextField().setEditable(false);
				Insets insets = new Insets(5, 10, 0, 10);
				this.add(innerBoundaryFromSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			}
			{
				innerBoundaryToLabel = new JLabel();
				Insets insets = new Insets(5, 10, 0, 10);
				this.add(innerBoundaryToLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
				innerBoundaryToLabel.setText("Inner boundary to:");
			}
			{
				// Same 10 to 180 range and step as the other boundary spinners.
				SpinnerNumberModel intSpinnerModel = new SpinnerNumberModel(10, 10, 180, 1);
				innerBoundaryToSpinner = new JSpinner(intSpinnerModel);
				innerBoundaryToSpinner.setPreferredSize(new java.awt.Dimension(100, 20));
				((JSpinner.DefaultEditor) innerBoundaryToSpinner.getEditor()).getTextField().setEditable(false);
				Insets insets = new Insets(5, 10, 0, 10);
				this.add(innerBoundaryToSpinner, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			}
			{
				outerBoundaryFromLabel = new JLabel();
				this.add(outerBoundaryFromLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
				outerBoundaryFromLabel.setText("Outer boundary from:");
			}
			{
				SpinnerNumberModel intSpinnerModel = new SpinnerNumberModel(10, 10, 180, 1);
				outerBoundaryFromSpinner = new JSpinner(intSpinnerModel);
				outerBoundaryFromSpinner.setPreferredSize(new java.awt.Dimension(100, 20));
				((JSpinner.DefaultEditor) outerBoundaryFromSpinner.getEditor()).getTextField().setEditable(false);
				this.add(outerBoundaryFromSpinner, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
			}
			{
				outerBoundaryToLabel = new JLabel();
				this.add(outerBoundaryToLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
				outerBoundaryToLabel.setText("Outer boundary to:");
			}
			{
				SpinnerNumberModel intSpinnerModel = new SpinnerNumberModel(10, 10, 180, 1);
				outerBoundaryToSpinner = new JSpinner(intSpinnerModel);
				outerBoundaryToSpinner.setPreferredSize(new java.awt.Dimension(100, 20));
				((JSpinner.DefaultEditor) outerBoundaryToSpinner.getEditor()).getTextField().setEditable(false);
				this.add(outerBoundaryToSpinner, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int getInnerBoundaryFrom() {
		// The models were built with int arguments, so their values are Integer and this cast and
		// unboxing hold.
		return (Integer) innerBoundaryFromSpinner.getValue();
	}

	private void setInnerBoundaryFrom(int value) {
		// The int is boxed to an Integer, which matches the model's value type.
		innerBoundaryFromSpinner.setValue(value);
	}

	private int getInnerBoundaryTo() {
		return (Integer) innerBoundaryToSpinner.getValue();
	}

	private void setInnerBoundaryTo(int value) {
		innerBoundaryToSpinner.setValue(value);
	}

	private int getOuterBoundaryFrom() {
		return (Integer) outerBoundaryFromSpinner.getValue();
	}

	private void setOuterBoundaryFrom(int value) {
		outerBoundaryFromSpinner.setValue(value);
	}

	private int getOuterBoundaryTo() {
		return (Integer) outerBoundaryToSpinner.getValue();
	}

	private void setOuterBoundaryTo(int value) {
		outerBoundaryToSpinner.setValue(value);
	}

	private boolean isDeinterlace() {
		return deinterlaceCheckBox.isSelected();
	}

	private void setDeinterlace(boolean value) {
		deinterlaceCheckBox.setSelected(value);
	}

	@Override
	public boolean saveSettings() {
		try {
			IrisesSettings settings = IrisesSettings.getInstance();
			// If save() throws, the settings object keeps the new values but the extractor is not
			// refreshed; the error is then shown and false is returned.
			settings.setExtractorDeinterlace(isDeinterlace());
			settings.setExtractorInnerBoundaryFrom(getInnerBoundaryFrom());
			settings.setExtractorInnerBoundaryTo(getInnerBoundaryTo());
			settings.setExtractorOuterBoundaryFrom(getOuterBoundaryFrom());
			settings.setExtractorOuterBoundaryTo(getOuterBoundaryTo());
			settings.save();
			// The extractor reads the shared settings, so it must be refreshed after the setters
			// above and after the save succeeds.
			IrisTools.getInstance().updateExtractor();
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
		// Defaults are shown in the widgets only; they take effect once saveSettings is called.
		updateSettings(IrisesSettings.getDefaultInstance());
	}

	@Override
	public void loadSettings() {
		updateSettings(IrisesSettings.getInstance());
	}

	/**
	 * Shared by both load paths: it copies each of the five values from the given settings object
	 * into its widget.
	 */
	private void updateSettings(IrisesSettings settings) {
		setDeinterlace(settings.isExtractorDeinterlace());
		setInnerBoundaryFrom(settings.getExtractorInnerBoundaryFrom());
		setInnerBoundaryTo(settings.getExtractorInnerBoundaryTo());
		setOuterBoundaryFrom(settings.getExtractorOuterBoundaryFrom());
		setOuterBoundaryTo(settings.getExtractorOuterBoundaryTo());
		repaint();
	}

}
