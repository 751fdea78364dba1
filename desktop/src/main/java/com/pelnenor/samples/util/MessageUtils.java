package com.pelnenor.samples.util;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Modal message boxes: errors, information and yes/no questions.
 */
public final class MessageUtils {

	private MessageUtils() {
	}

	/**
	 * Shows the exception's message, or its class name when it has none.
	 */
	public static void showError(Component parent, Exception ex) {
		String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
		showError(parent, "Error", message);
	}

	public static void showError(Component parent, String title, String message) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * The message is a {@link MessageFormat} pattern: {0} is the first argument.
	 */
	public static void showError(Component parent, String title, String format, Object... args) {
		showError(parent, title, MessageFormat.format(format, args));
	}

	public static void showInformation(Component parent, String title, String message) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Returns true when the user answers Yes.
	 */
	public static boolean showQuestion(Component parent, String title, String message) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	/**
	 * The message is a {@link String#format} pattern: %s is the first argument.
	 */
	public static boolean showQuestion(Component parent, String title, String format, Object... args) {
		return showQuestion(parent, title, String.format(format, args));
	}
}
