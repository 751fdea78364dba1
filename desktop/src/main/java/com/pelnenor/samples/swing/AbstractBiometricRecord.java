package com.pelnenor.samples.swing;

import java.awt.Image;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * What the records of all modalities share: the image they were made from, and the listeners told
 * when the record changes.
 */
public abstract class AbstractBiometricRecord implements BiometricRecord {

	protected Image image;
	private EventListenerList listeners = new EventListenerList();

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public void setImage(Image image) {
		this.image = image;
		fireStateChanged();
	}

	/**
	 * Drops the image; subclasses drop their own data and then call this.
	 */
	@Override
	public void clear() {
		image = null;
		fireStateChanged();
	}

	protected void fireStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listeners.getListeners(ChangeListener.class)) {
			listener.stateChanged(event);
		}
	}

	@Override
	public void addChangeListener(ChangeListener changeListener) {
		listeners.add(ChangeListener.class, changeListener);
	}

	@Override
	public void removeChangeListener(ChangeListener changeListener) {
		listeners.remove(ChangeListener.class, changeListener);
	}

	@Override
	public void addItemListener(ItemListener itemListener) {
		listeners.add(ItemListener.class, itemListener);
	}

	@Override
	public void removeItemListener(ItemListener itemListener) {
		listeners.remove(ItemListener.class, itemListener);
	}

	/**
	 * A shallow copy with no listeners of its own yet.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		AbstractBiometricRecord copy = (AbstractBiometricRecord) super.clone();
		copy.listeners = new EventListenerList();
		return copy;
	}
}
