/*
 * Base Swing component that shows one BiometricRecord and exposes the record, selection and text
 * as bound properties. Subclasses build their widgets in initGUI and supply a listener through
 * createChangeListener. setRecord moves that listener from the old record to the new one, so only
 * the current record notifies this component. Selection and text changes relayout and repaint only
 * when the value really differs.
 */
package com.pelnenor.samples.swing;

import com.pelnenor.samples.util.MessageUtils;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public abstract class BiometricComponent extends JComponent {
	
	protected BiometricRecord record;
	protected String text = null;
	protected boolean selected = false;
	protected ChangeListener changeListener = null;
	
	public static final String BIOMETRIC_RECORD_CHANGED_PROPERTY = "record";	
	public static final String SELECTED_CHANGED_PROPERTY = "selected";
	public static final String TEXT_CHANGED_PROPERTY = "text";
	
	
	public BiometricComponent(BiometricRecord record) {
		super();
		setDoubleBuffered(true);
		// initGUI runs before setRecord so the listener made for the first record can use the
		// subclass widgets; note it runs inside this constructor, before subclass field
		// initializers.
		initGUI();
		setRecord(record);
	}
	
	
	protected abstract ChangeListener createChangeListener();
	
	protected abstract void initGUI();
	
	
	public BiometricRecord getRecord() {
		return record;
	}

	/**
	 * The listener is detached before the swap so the old record stops notifying; a null record
	 * leaves changeListener null.
	 */
	public void setRecord(BiometricRecord record) {
		BiometricRecord oldRecord = getRecord();
		if (oldRecord != null) {
			oldRecord.removeChangeListener(changeListener);
			changeListener = null;
		}
		this.record = record;
		firePropertyChange(BIOMETRIC_RECORD_CHANGED_PROPERTY, oldRecord, record);
		if (record != null) {
			changeListener = createChangeListener();
			record.addChangeListener(changeListener);
		}
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		boolean oldSelected = isSelected();
		this.selected = selected;		
		// JComponent skips firing when old and new booleans are equal, matching the repaint check
		// below.
		firePropertyChange(SELECTED_CHANGED_PROPERTY, oldSelected, selected);
		if (oldSelected != selected) {
			revalidate();
			repaint();
		}
	}

	public boolean isEnrolled() {
		return record.isEnrolled();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		String oldText = getText();
		// Fired before the field is updated, so a listener calling getText() during the event
		// still sees the old value; a null on either side always forces a relayout.
		firePropertyChange(TEXT_CHANGED_PROPERTY, oldText, text);
		this.text = text;
		if (oldText == null || text == null || !oldText.equals(text)) {
			revalidate();
			repaint();
		}
	}
	
	@Override
	public Dimension getPreferredSize() {
		// Reports the current size, so layout managers keep whatever size the component already
		// has.
		return getSize();
	}
	
	@Override
	public String toString() {
		return "BiometricComponent [record=" + record + "]";
	}
	
	/**
	 * Asks for confirmation, then empties the record's data; the component itself stays in place.
	 */
	protected void remove() {
		boolean remove = MessageUtils.showQuestion(this, "Removing", "Are you sure you want to remove the record?");
		if (remove) {
			record.clear();
		}
	}
}
