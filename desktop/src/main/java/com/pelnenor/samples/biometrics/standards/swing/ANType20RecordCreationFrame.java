/*
 * Builds a dialog that collects a reference number and an image source, then turns them into a
 * Type-20 record on a given template. The constructor sizes and titles the window before laying
 * out one text field and an image loader panel in a grid bag layout through a shared constraints
 * object. The reference number field has an input verifier, which Swing runs before focus leaves
 * the field, and it accepts only digit strings whose value is 1 to 255. Record creation adds the
 * record with the loader's source and image buffer, then sets its IDC from the inherited getter
 * and its representation number from the field.
 */
package com.pelnenor.samples.biometrics.standards.swing;

import com.pelnenor.biometrics.standards.ANRecord;
import com.pelnenor.biometrics.standards.ANTemplate;
import com.pelnenor.biometrics.standards.ANType20Record;
import com.pelnenor.samples.biometrics.standards.events.MainFrameEventListener;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ANType20RecordCreationFrame extends ANRecordCreationFrame {

	private static final long serialVersionUID = 1L;

	private ImageLoaderPanel imageLoader;
	private JTextField txtReferenceNumber;
	/**
	 * Reused for every cell: addToGridBagLayout overwrites position and span on each call, while
	 * the fill and insets set once in initializeComponents carry over to all components.
	 */
	private GridBagConstraints c;

	public ANType20RecordCreationFrame(Frame owner, MainFrameEventListener mainFrame) {
		super(owner, mainFrame);

		setPreferredSize(new Dimension(320, 255));
		setTitle("Add Type-20 ANRecord");

		initializeComponents();
	}

	private void initializeComponents() {
		final JPanel type20Panel = new JPanel();
		final GridBagLayout type20GridBagLayout = new GridBagLayout();
		type20GridBagLayout.columnWidths = new int[] {80, 115, 35, 40, 5, 75};
		type20Panel.setLayout(type20GridBagLayout);

		txtReferenceNumber = new JTextField();
		txtReferenceNumber.setInputVerifier(new ReferenceNumberVerifier());

		imageLoader = new ImageLoaderPanel();
		imageLoader.setSrc("");

		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 2, 2);

		addToGridBagLayout(0, 0, 2, 1, type20Panel, new JLabel("Reference number:"));
		addToGridBagLayout(2, 0, 2, 1, type20Panel, txtReferenceNumber);
		addToGridBagLayout(0, 2, 4, 1, type20Panel, imageLoader);

		getContentPane().add(type20Panel);
		type20Panel.setBounds(10, 60, 340, 125);
		imageLoader.setBounds(10, 81, 340, 95);
		getButtonPanel().setBounds(0, 185, 310, 25);
		pack();
	}

	private void addToGridBagLayout(int x, int y, int gridWidth, int gridHeight, JPanel parent, JComponent component) {
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = gridWidth;
		c.gridheight = gridHeight;

		parent.add(component, c);
	}

	private int getReferenceNumber() {
		return Integer.parseInt(txtReferenceNumber.getText());
	}

	/**
	 * Accepts 1 to 255 inclusive; text that overflows int, such as 99999999999, makes parsing
	 * throw, so the method returns false instead of passing the exception on.
	 */
	private boolean referenceNumberIsCorrect() {
		int referenceNumber;
		try {
			referenceNumber = getReferenceNumber();
		} catch (NumberFormatException e) {
			return false;
		}
		if (referenceNumber > 255 || referenceNumber < 1) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected ANRecord onCreateRecord(ANTemplate t) throws IOException {
		// Any IOException from adding the record propagates to the caller; nothing here removes a
		// record after a later step fails.
		String source = imageLoader.getSrc();
		ANType20Record rec = t.getRecords().addType20(source, imageLoader.getImageBuffer());
		rec.setIdc(getIdc());
		rec.setRepresentationNumber(getReferenceNumber());
		return rec;
	}

	private final class ReferenceNumberVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent component) {
			// Only unsigned digits pass, so "+5" or " 5" get the not-a-number message rather than
			// the range one, while "0" passes the pattern and then fails the range check.
			if (txtReferenceNumber.getText().matches("[0-9]+") && txtReferenceNumber.getText().length() != 0) {
				if (!referenceNumberIsCorrect()) {
					JOptionPane.showMessageDialog(ANType20RecordCreationFrame.this, String.format("Reference number must be between numbers %s and %s.", 1, 255));
					return false;
				}

				return true;
			} else {
				JOptionPane.showMessageDialog(ANType20RecordCreationFrame.this, "Reference number field must be a number.");
				return false;
			}
		}
	}

}
