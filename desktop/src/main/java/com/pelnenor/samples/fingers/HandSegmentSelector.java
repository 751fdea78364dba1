package com.pelnenor.samples.fingers;

import com.pelnenor.biometrics.NFPosition;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Lets the user pick one hand segment (a finger or a palm area) of the current scenario: one toggle
 * button per position, left hand in the left column, right hand in the right one. Listeners hear of
 * every change of the selection.
 */
public final class HandSegmentSelector extends JPanel {

	/**
	 * The kind of hand segment a scenario selects.
	 */
	public enum SelectionMode {
		/**
		 * Single fingers (position codes 1 to 10).
		 */
		FINGERS,
		/**
		 * Palm areas; UNKNOWN_PALM names no area.
		 */
		PALMS;

		boolean accepts(NFPosition position) {
			if (this == PALMS) {
				return NFPosition.isPalm(position) && position != NFPosition.UNKNOWN_PALM;
			}
			return position.getValue() >= 1 && position.getValue() <= 10;
		}
	}

	private final JPanel leftPanel = new JPanel(new GridLayout(0, 1));
	private final JPanel rightPanel = new JPanel(new GridLayout(0, 1));
	private final Map<NFPosition, JToggleButton> buttons = new EnumMap<NFPosition, JToggleButton>(NFPosition.class);
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private ButtonGroup group = new ButtonGroup();

	private final ItemListener buttonListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			fireStateChanged();
		}
	};

	public HandSegmentSelector() {
		super(new GridLayout(1, 2));
		leftPanel.setBorder(BorderFactory.createTitledBorder("Left hand"));
		rightPanel.setBorder(BorderFactory.createTitledBorder("Right hand"));
		leftPanel.setOpaque(false);
		rightPanel.setOpaque(false);
		add(leftPanel);
		add(rightPanel);
	}

	/**
	 * Replaces the buttons with those of the scenario's positions that fit its mode; nothing is
	 * selected afterwards.
	 */
	public void setScenario(Scenario scenario) {
		leftPanel.removeAll();
		rightPanel.removeAll();
		buttons.clear();
		group = new ButtonGroup();
		for (NFPosition position : scenario.getPositions()) {
			if (scenario.getMode().accepts(position)) {
				String name = position.name();
				JToggleButton button = new JToggleButton(name.substring(name.indexOf('_') + 1).replace('_', ' ').toLowerCase());
				button.setMargin(new Insets(0, 2, 0, 2));
				button.setEnabled(isEnabled());
				button.addItemListener(buttonListener);
				group.add(button);
				buttons.put(position, button);
				(NFPosition.isLeft(position) ? leftPanel : rightPanel).add(button);
			}
		}
		revalidate();
		repaint();
	}

	public List<NFPosition> getSelectedPositions() {
		List<NFPosition> result = new ArrayList<NFPosition>();
		for (Map.Entry<NFPosition, JToggleButton> entry : buttons.entrySet()) {
			if (entry.getValue().isSelected()) {
				result.add(entry.getKey());
			}
		}
		return result;
	}

	public void clearSelection() {
		group.clearSelection();
	}

	/**
	 * A position that the scenario does not offer is ignored.
	 */
	public void setSelected(NFPosition position, boolean selected) {
		JToggleButton button = buttons.get(position);
		if (button != null) {
			if (selected) {
				button.setSelected(true);
			} else if (button.isSelected()) {
				group.clearSelection();
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (JToggleButton button : buttons.values()) {
			button.setEnabled(enabled);
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	private void fireStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
			listener.stateChanged(event);
		}
	}
}
