/*
 * Contract for one biometric sample shared by components and the tree: enrollment state, an image,
 * a view factory, export into an NTemplate, and change and item listeners.
 */
package com.pelnenor.samples.swing;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.swing.NView;

import java.awt.Image;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeListener;

public interface BiometricRecord extends Cloneable {
	
	boolean isEnrolled();
	
	Image getImage();
	
	void setImage(Image image);
	
	void clear();
	
	NView createView();
	
	void addToTemplate(NTemplate template);
	
	void addChangeListener(ChangeListener changeListener);
	
	void removeChangeListener(ChangeListener changeListener);
	
	void addItemListener(ItemListener itemListener);
	
	void removeItemListener(ItemListener itemListener);

	/**
	 * Public clone lets callers copy a record through this interface.
	 */
	Object clone() throws CloneNotSupportedException;
	
}
