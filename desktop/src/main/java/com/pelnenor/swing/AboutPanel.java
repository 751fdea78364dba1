/*
 * Builds a fixed About panel in a border layout with a 20-pixel empty margin: a bold title at the
 * top, a centred description in the middle and an OK button at the bottom. The panel never closes
 * itself; the button's listener only calls close, so each subclass decides what closing does.
 */
package com.pelnenor.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The About screen of the sample program. Its OK button calls {@link #close()}, which the screen's
 * owner implements.
 */
public abstract class AboutPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public AboutPanel() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		JLabel title = new JLabel("Biometric identification sample", SwingConstants.CENTER);
		title.setFont(new Font("Tahoma", Font.BOLD, 18));
		add(title, BorderLayout.NORTH);
		// The html wrapper lets the long line wrap to the label's width, with each wrapped line
		// centred.
		JLabel text = new JLabel("<html><center>Enrollment, identification and verification with fingerprints, faces, irises, palms and voices.</center></html>",
				SwingConstants.CENTER);
		add(text, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Runs whenever OK is pressed, so close must tolerate being called more than once.
				close();
			}
		});
		buttonPanel.add(okButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Closes the screen.
	 */
	public abstract void close();
}
