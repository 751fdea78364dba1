package com.pelnenor.samples.biometrics.standards.swing;

import com.pelnenor.biometrics.standards.ANTemplate;
import com.pelnenor.samples.biometrics.standards.events.MainFrameEventListener;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Example of the record-creation dialogs, whose program's main window is not in the tree: opens
 * the Type-20 dialog and then the Type-21 dialog on a new ANTemplate, and saves the template with
 * the records they created to the file named by the first argument (template.an by default).
 */
public final class ANRecordCreationExample {

	private ANRecordCreationExample() {
	}

	public static void main(String[] args) throws Exception {
		String fileName = args.length > 0 ? args[0] : "template.an";
		SwingUtilities.invokeAndWait(() -> {
			ANTemplate template = new ANTemplate();
			JFrame owner = new JFrame("ANTemplate");
			MainFrameEventListener mainFrame = ok -> System.out.println(ok ? "Record added." : "No record added.");
			new ANType20RecordCreationFrame(owner, mainFrame).showDialog(template);
			new ANType21RecordCreationFrame(owner, mainFrame).showDialog(template);
			owner.dispose();
			try {
				template.save(fileName);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.out.println("Saved " + template.getRecords().size() + " record(s) to " + fileName + ".");
			template.dispose();
		});
	}

}
