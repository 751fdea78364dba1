/*
 * Collects the two inputs of an image record: a free-text source agency, read and set through
 * getSrc and setSrc, and a file path that only the Browse chooser fills in. getImageBuffer reads
 * that file into an NBuffer when the record is made.
 */
package com.pelnenor.samples.biometrics.standards.swing;

import com.pelnenor.io.NBuffer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Inputs of an image record: the source agency and an image file chosen with Browse. The record
 * gets the file's bytes as they are.
 */
public final class ImageLoaderPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField txtSrc = new JTextField();
	private final JTextField txtFile = new JTextField();

	public ImageLoaderPanel() {
		super(new GridBagLayout());
		// Read-only, so the path can only come from the chooser and is never typed.
		txtFile.setEditable(false);
		JButton btnBrowse = new JButton("Browse...");
		btnBrowse.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				txtFile.setText(chooser.getSelectedFile().getPath());
			}
		});

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 2, 2);
		add(new JLabel("Source agency:"), c);
		// Spanning two columns lines the agency field up with the image field and Browse button in
		// the row below.
		c.gridwidth = 2;
		c.weightx = 1;
		add(txtSrc, c);
		c.gridy = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		add(new JLabel("Image:"), c);
		c.weightx = 1;
		add(txtFile, c);
		c.weightx = 0;
		add(btnBrowse, c);
	}

	public String getSrc() {
		return txtSrc.getText();
	}

	public void setSrc(String value) {
		txtSrc.setText(value);
	}

	/**
	 * The bytes of the chosen image file.
	 */
	public NBuffer getImageBuffer() throws IOException {
		// With no file chosen this fails before any read, still as an IOException, the same type a
		// missing or unreadable file gives.
		if (txtFile.getText().isEmpty()) {
			throw new FileNotFoundException("No image file is chosen.");
		}
		// Reads the whole file into memory at once.
		return new NBuffer(Files.readAllBytes(Paths.get(txtFile.getText())));
	}

}
