/*
 * Shows a voice object's status, whether voice is detected and its sound level in a small
 * transparent panel. setVoice moves the listeners from the old voice to the new one, and
 * subscribeToVoiceEvents picks one NSAttributes object from the voice's objects to watch. Status
 * changes on the voice, collection changes on its objects and SoundLevel or IsVoiceDetected
 * changes on the tracked attributes all end in the same queued updateGUI call, which rereads both
 * fields and redraws the labels and bar.
 */
package com.pelnenor.biometrics.swing;

import com.pelnenor.biometrics.NSAttributes;
import com.pelnenor.biometrics.NVoice;
import com.pelnenor.util.NCollectionChangedAction;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class NVoiceView extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * When null, updateGUI shows "Status: None".
	 */
	private NVoice voice;
	
	/**
	 * The one attributes object whose changes drive the voice-detected label and the bar; null
	 * shows "No" and an empty bar.
	 */
	private NSAttributes attributes;
	private JPanel panelMain;
	private JLabel lblStatus;
	private JLabel lblVoiceActivity;
	private JLabel lblSoundLevel;
	private JProgressBar pbSoundLevel;
	
	/**
	 * One shared Runnable is queued with invokeLater, so label and progress bar updates run on the
	 * event dispatch thread.
	 */
	private final Runnable updateGUI = new Runnable() {
		@Override
		public void run() {
			NVoiceView.this.updateGUI();
		}
	};

	/**
	 * Other property names are ignored, and the listener never touches components itself but
	 * queues updateGUI.
	 */
	private final PropertyChangeListener voicePropertyChange = new PropertyChangeListener() {	
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("Status".equals(evt.getPropertyName())) {
				SwingUtilities.invokeLater(updateGUI);
			}
		}
	};
	
	private final NCollectionChangeListener objectsCollectionChanged = new NCollectionChangeListener() {
		@Override
		public void collectionChanged(NCollectionChangeEvent event) {
			// Events from any collection other than the current voice's objects are ignored.
			if (event.getSource() == getVoice().getObjects()) {
				if (event.getAction() == NCollectionChangedAction.ADD) {
					// Only the first added item is tracked. A later ADD replaces it.
					attributes = (NSAttributes) event.getNewItems().get(0);
					attributes.addPropertyChangeListener(attributesPropertyChanged);
				} else if ((event.getAction() == NCollectionChangedAction.REMOVE) || (event.getAction() == NCollectionChangedAction.RESET)) {
					if (attributes != null) {
						attributes.removePropertyChangeListener(attributesPropertyChanged);
						attributes = null;
					}
				}
			}
		}
	};
	
	/**
	 * Only these two property names trigger a refresh; everything else on the attributes is
	 * ignored.
	 */
	private final PropertyChangeListener attributesPropertyChanged = new PropertyChangeListener() {	
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("SoundLevel".equals(evt.getPropertyName()) ||
				"IsVoiceDetected".equals(evt.getPropertyName())) {
				SwingUtilities.invokeLater(updateGUI);
			}
		}
	};
	
	/**
	 * Labels keep their plain captions until updateGUI first runs, since neither the constructor
	 * nor setVoice calls it directly.
	 */
	public NVoiceView() {
		initGUI();
	}

	private void initGUI() {
		panelMain = new JPanel();
		lblStatus = new JLabel();
		lblVoiceActivity = new JLabel();
		lblSoundLevel = new JLabel();
		pbSoundLevel = new JProgressBar();

		// A one-cell GridLayout lets panelMain fill this transparent panel.
		setOpaque(false);
		setLayout(new GridLayout(1, 0));
		
		// Keeps a 10 px margin on every side around the grid.
		panelMain.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panelMain.setOpaque(false);

		GridBagLayout jPanel1Layout = new GridBagLayout();
		// Components sit in columns 0, 2 and 4 and rows 0 and 2. Column 1 and column 3 are 15 px
		// gaps, and row 1 is a 10 px gap. Column 4 takes all extra width, so the progress bar
		// stretches.
		jPanel1Layout.columnWidths = new int[] {0, 15, 0, 15, 0};
		jPanel1Layout.rowHeights = new int[] {0, 10, 0};
		jPanel1Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0};
		panelMain.setLayout(jPanel1Layout);

		lblStatus.setText("Status:");
		// Each component gets a new constraints object, so settings such as anchor or fill never
		// carry over from the one before.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		panelMain.add(lblStatus, gridBagConstraints);
		
		lblVoiceActivity.setText("Voice detected:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		panelMain.add(lblVoiceActivity, gridBagConstraints);

		lblSoundLevel.setText("Sound level:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		panelMain.add(lblSoundLevel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelMain.add(pbSoundLevel, gridBagConstraints);
		
		add(panelMain);
	}

	/**
	 * The attributes field is left set here. subscribeToVoiceEvents overwrites it.
	 */
	private void unsubscribeFromVoiceEvents() {
		if (voice != null) {
			voice.getObjects().removeCollectionChangeListener(objectsCollectionChanged);
			voice.removePropertyChangeListener(voicePropertyChange);
		}
		if (attributes != null) {
			attributes.removePropertyChangeListener(attributesPropertyChanged);
		}
	}
	
	/**
	 * The first element of the objects collection at subscribe time becomes the tracked
	 * attributes; an empty collection clears it.
	 */
	private void subscribeToVoiceEvents() {
		if (voice != null) {
			voice.getObjects().addCollectionChangeListener(objectsCollectionChanged);
			voice.addPropertyChangeListener(voicePropertyChange);
			// toArray gives no static element type, so the cast to NSAttributes[] is unchecked.
			@SuppressWarnings("unchecked")
			final NSAttributes[] objects = voice.getObjects().toArray();
			if (objects.length > 0) {
				attributes = objects[0];
			} else {
				attributes = null;
			}
			if (attributes != null) {
				attributes.addPropertyChangeListener(attributesPropertyChanged);
			}
		}
	}

	/**
	 * Reads voice and attributes as they are when it runs, so one call after several queued events
	 * shows only the latest state.
	 */
	protected void updateGUI() {
		String str;
		if (voice == null) {
			lblStatus.setText("Status: None");
		} else {
			lblStatus.setText("Status: " + voice.getStatus());
		}
		if (attributes != null) {
			str = attributes.isVoiceDetected() ? "Yes" : "No";
			lblVoiceActivity.setText("Voice detected: " + str);
			// The level is clamped to 0..1 and scaled to the bar's 0..100. For example, 0.456
			// shows 45, 1.3 shows 100 and -0.2 shows 0.
			final double value = Math.min(Math.max(0, attributes.getSoundLevel()), 1);
			pbSoundLevel.setValue((int)(value * 100));
		} else {
			// With no tracked attributes, the label reads "No" and the bar is reset to 0.
			lblVoiceActivity.setText("Voice detected: No");
			pbSoundLevel.setValue(0);
		}
	}

	public NVoice getVoice() {
		return voice;
	}

	public void setVoice(NVoice voice) {
		// Setting the same voice does nothing. Listeners come off the old voice before the new one
		// is stored. With null, no listeners are added and attributes stays unchanged.
		if (this.voice != voice) {
			unsubscribeFromVoiceEvents();
			this.voice = voice;
			subscribeToVoiceEvents();
			// Only the layout is invalidated; the labels refresh on the next status or attributes
			// event.
			invalidate();
		}
	}
}
