/*
 * Lets the field hold only digits by filtering every insert and replace on its document; text with
 * any non-digit is dropped whole, not trimmed.
 */
package com.pelnenor.samples.swing;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that takes digits only.
 */
public final class JNumericField extends JTextField {

	private static final long serialVersionUID = 1L;

	public JNumericField() {
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
				if (isDigits(text)) {
					super.insertString(fb, offset, text, attr);
				}
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				// Typing and pasting reach the document through replace, so this check is what
				// stops them.
				if (isDigits(text)) {
					super.replace(fb, offset, length, text, attrs);
				}
			}
		});
	}

	private static boolean isDigits(String text) {
		// Null passes, so a replace that only deletes still runs; isDigit also accepts digits of
		// other scripts.
		return text == null || text.chars().allMatch(Character::isDigit);
	}
}
