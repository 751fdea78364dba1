/*
 * Builds a dialog that gathers source agency, associated context number, file type and decoding
 * instructions, and creates a Type-21 record from them on a given template. Fields are laid out in
 * a grid bag layout through one shared constraints object, with the instructions area inside a
 * scroll pane. Each input has its own verifier that shows a message and keeps focus in the field
 * when its rule fails. Record creation adds an empty Type-21 record, then fills it; if any step
 * throws, the error is shown, a record already added is removed from the template and disposed,
 * and null is returned.
 */
package com.pelnenor.samples.biometrics.standards.swing;

import com.pelnenor.biometrics.standards.ANRecord;
import com.pelnenor.biometrics.standards.ANTemplate;
import com.pelnenor.biometrics.standards.ANType21Record;
import com.pelnenor.samples.biometrics.standards.events.MainFrameEventListener;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class ANType21RecordCreationFrame extends ANRecordCreationFrame {

	private static final long serialVersionUID = 1L;

	private JTextField txtSource;
	private JTextField txtAssociatedContextNumber;
	private JTextField txtFileType;
	private JTextArea txtDecodingInstructions;
	/**
	 * Shared by every addToGridBagLayout call, which overwrites only position and span, so the
	 * fill and insets set once apply to every cell.
	 */
	private GridBagConstraints c;

	public ANType21RecordCreationFrame(Frame owner, MainFrameEventListener mainFrame) {
		super(owner, mainFrame);

		setPreferredSize(new Dimension(380, 300));
		setTitle("Add Type-21 ANRecord");

		initializeComponents();
	}

	private void initializeComponents() {
		final JPanel type21Panel = new JPanel();
		final GridBagLayout type21GridBagLayout = new GridBagLayout();
		type21GridBagLayout.columnWidths = new int[] {20, 40, 100, 35, 50, 65};
		type21Panel.setLayout(type21GridBagLayout);

		txtSource = new JTextField();
		txtSource.setInputVerifier(new SourceVerifier());
		txtAssociatedContextNumber = new JTextField();
		txtAssociatedContextNumber.setInputVerifier(new AssociatedContextNumberVerifier());
		txtFileType = new JTextField();
		txtFileType.setInputVerifier(new FileTypeVerifier());

		txtDecodingInstructions = new JTextArea(3,1);
		txtDecodingInstructions.setInputVerifier(new DecodingInstructionsVerifier());
		txtDecodingInstructions.setLineWrap(true);
		// Copying the text field's font makes the area match the single-line fields instead of
		// using the look and feel's own text area font.
		txtDecodingInstructions.setFont(txtFileType.getFont());
		final JScrollPane scrollpane = new JScrollPane(txtDecodingInstructions);
		scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 2, 2);

		addToGridBagLayout(0, 0, 3, 1, type21Panel, new JLabel("Source agency:"));
		addToGridBagLayout(3, 0, 3, 1, type21Panel, txtSource);
		addToGridBagLayout(0, 1, 3, 1, type21Panel, new JLabel("Associated context number:"));
		addToGridBagLayout(3, 1, 3, 1, type21Panel, txtAssociatedContextNumber);
		// A blank label occupies row 2 and leaves a gap between the first two fields and the
		// format section.
		addToGridBagLayout(0, 2, 4, 1, type21Panel, new JLabel(" "));
		// This heading spans two rows (3 and 4), which is why the file type row starts at gridy 5.
		addToGridBagLayout(0, 3, 4, 2, type21Panel, new JLabel("Associated context format:"));
		addToGridBagLayout(1, 5, 3, 1, type21Panel, new JLabel("File type:"));
		addToGridBagLayout(3, 5, 3, 1, type21Panel, txtFileType);
		addToGridBagLayout(1, 6, 3, 1, type21Panel, new JLabel("Decoding instructions:"));
		// The scroll pane spans rows 6 to 9, so the area extends below its label.
		addToGridBagLayout(3, 6, 3, 4, type21Panel, scrollpane);

		getContentPane().add(type21Panel);
		type21Panel.setBounds(10, 30, 360, 200);
		getButtonPanel().setBounds(10, 220, 360, 25);
		pack();
	}

	private void addToGridBagLayout(int x, int y, int gridWidth, int gridHeight, JPanel parent, JComponent component) {
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = gridWidth;
		c.gridheight = gridHeight;

		parent.add(component, c);
	}

	private int getAssociatedContextNumber() {
		return Integer.parseInt(txtAssociatedContextNumber.getText());
	}

	/**
	 * Accepts 1 to 255 inclusive; any text Integer.parseInt rejects, including values past int
	 * range, returns false instead of throwing.
	 */
	private boolean associatedContextNumberIsCorrect() {
		int number;
		try {
			number = getAssociatedContextNumber();
		} catch (NumberFormatException e) {
			return false;
		}
		if (number > 255 || number < 1) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected ANRecord onCreateRecord(ANTemplate template) {
		ANType21Record record = null;
		try {
			// The record is added to the template before it is filled, so the catch below has to
			// take it back out; without that, a failing setter would leave a half-filled record in
			// the template.
			record = template.getRecords().addType21();
			record.setIdc(getIdc());
			record.setSourceAgency(txtSource.getText());
			// If the field was left empty or never verified, parsing throws NumberFormatException
			// here, and the catch undoes the addition.
			record.setAssociatedContextNumber(getAssociatedContextNumber());
			record.setAssociatedContextFormat(txtFileType.getText(), txtDecodingInstructions.getText());
			return record;
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(ANType21RecordCreationFrame.this, e.toString());
			if (record != null) {
				template.getRecords().remove(record);
				record.dispose();
			}
		}
		return null;
	}

	private final class AssociatedContextNumberVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent component) {
			// Only unsigned digits match, so values such as "0" or "300" pass the pattern and are
			// then rejected by the range check with the range message.
			if (txtAssociatedContextNumber.getText().matches("[0-9]+") && txtAssociatedContextNumber.getText().length() != 0) {
				if (!associatedContextNumberIsCorrect()) {
					JOptionPane.showMessageDialog(ANType21RecordCreationFrame.this, String.format("Associated context number must be between numbers %s and %s.", 1, 255));
					return false;
				} else {
					return true;
				}
			} else {
				JOptionPane.showMessageDialog(ANType21RecordCreationFrame.this, "Associated context number field must be a number.");
				return false;
			}
		}

	}

	private final class SourceVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent component) {
			// The length must be 9 to 35 characters inclusive, counted without trimming, so spaces
			// count and an empty field fails.
			if (txtSource.getText().length() < 9 || txtSource.getText().length() > 35) {
				JOptionPane.showMessageDialog(ANType21RecordCreationFrame.this, String.format("Source agency field length must be between %s and %s characters.", 9, 35));
				return false;
			}

			return true;
		}
	}

	private final class FileTypeVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent component) {
			// The length must be 3 to 6 characters inclusive; for example "PDF" passes and the
			// seven-character "XMLDATA" fails.
			if (txtFileType.getText().length() < 3 || txtFileType.getText().length() > 6) {
				JOptionPane.showMessageDialog(ANType21RecordCreationFrame.this, String.format("File type field must be between %s and %s characters.", (short) 3, (short) 6));
				return false;
			}

			return true;
		}
	}

	private final class DecodingInstructionsVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent component) {
			// There is only an upper limit: an empty area passes, and 1001 characters fails.
			if (txtDecodingInstructions.getText().length() > 1000) {
				JOptionPane.showMessageDialog(ANType21RecordCreationFrame.this, String.format("Decoding instructions field limit is %s characters.", (short) 1000));
				return false;
			}

			return true;
		}
	}
}
