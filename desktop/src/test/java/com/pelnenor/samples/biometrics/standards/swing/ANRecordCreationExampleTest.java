/*
 * Runs the record-creation example's main method on a background thread and plays the user through
 * its two frames, a type 20 frame and then a type 21 frame. Windows are found by polling
 * Window.getWindows, fields are filled on the event thread, and buttons are pressed later on it.
 * After main returns, the saved file is read back with ANTemplate to check the record count and
 * the field values. In the refusal tests, an out-of-range or over-long reference number brings up
 * a message owned by the type 20 frame, and cancelling both frames leaves a file with no records.
 */
package com.pelnenor.samples.biometrics.standards.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.standards.ANTemplate;
import com.pelnenor.biometrics.standards.ANType20Record;
import com.pelnenor.biometrics.standards.ANType21Record;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The record-creation example: its dialogs are filled in and confirmed as a user would, and the
 * records they create end up in the saved file.
 */
public class ANRecordCreationExampleTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void dialogsAddRecordsThatEndUpInTheSavedFile() throws Exception {
		File image = folder.newFile("face.png");
		// A 32 by 24 image, so the type 20 record's horizontal line length can be checked as 32
		// after saving.
		ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "png", image);
		File saved = new File(folder.getRoot(), "out.an");
		// main runs on its own thread so that this thread stays free to find and fill the frames
		// while main runs; it is joined before the file is read.
		Thread example = start(saved);

		ANType20RecordCreationFrame type20 = await(ANType20RecordCreationFrame.class);
		List<JTextComponent> fields20 = onEdt(() -> texts(type20));
		// the reference number, then the image loader's source agency and image file
		fill(fields20, "12", "SOURCE AGENCY", image.getPath());
		press(type20, "OK");

		ANType21RecordCreationFrame type21 = await(ANType21RecordCreationFrame.class);
		fill(onEdt(() -> texts(type21)), "AGENCY NAME", "8", "TXT", "read it");
		press(type21, "OK");
		// This waits at most ten seconds for main to return and write the file; join does not
		// throw when it times out, so an unfinished run shows up in the assertions that follow.
		example.join(10000);

		ANTemplate template = new ANTemplate(saved.getPath());
		// The records come back in the order the dialogs created them, type 20 first and then type
		// 21.
		assertEquals(2, template.getRecords().size());
		ANType20Record r20 = (ANType20Record) template.getRecords().get(0);
		assertEquals(12, r20.getRepresentationNumber());
		assertEquals("SOURCE AGENCY", r20.getSourceAgency());
		assertEquals(32, r20.getHorzLineLength());
		ANType21Record r21 = (ANType21Record) template.getRecords().get(1);
		assertEquals("AGENCY NAME", r21.getSourceAgency());
		assertEquals(8, r21.getAssociatedContextNumber());
		assertEquals("TXT", r21.getFileType());
		assertEquals("read it", r21.getDecodingInstructions());
	}

	@Test
	public void aReferenceNumberOutOfRangeIsRefusedWithItsMessage() throws Exception {
		File saved = new File(folder.getRoot(), "out.an");
		Thread example = start(saved);
		ANType20RecordCreationFrame type20 = await(ANType20RecordCreationFrame.class);
		// 256 is one above the top of the allowed range of 1 to 255; the image path is left empty
		// because only the number check is being tested.
		fill(onEdt(() -> texts(type20)), "256", "SOURCE AGENCY", "");
		press(type20, "OK");
		// The message is told apart from the frames by asking for a shown dialog whose owner is
		// the type 20 frame.
		JDialog message = await(JDialog.class, type20);
		JOptionPane pane = onEdt(() -> (JOptionPane) message.getContentPane().getComponent(0));
		assertEquals("Reference number must be between numbers 1 and 255.", pane.getMessage());
		onEdt(() -> {
			// Disposing the dialog dismisses the message without pressing its button; the frame
			// must still be open afterwards so the user can correct the number.
			message.dispose();
			return null;
		});
		assertTrue(onEdt(type20::isVisible));
		press(type20, "Cancel");
		// Cancelling the type 20 frame leads on to the type 21 frame, and that one is cancelled
		// too, so the example ends with no records.
		press(await(ANType21RecordCreationFrame.class), "Cancel");
		example.join(10000);
		assertEquals(0, new ANTemplate(saved.getPath()).getRecords().size());
	}

	@Test
	public void aReferenceNumberTooLongForAnIntIsRefusedWithTheRangeMessage() throws Exception {
		File saved = new File(folder.getRoot(), "out.an");
		Thread example = start(saved);
		ANType20RecordCreationFrame type20 = await(ANType20RecordCreationFrame.class);
		// Eleven digits exceed Integer.MAX_VALUE (2147483647), so the number can't be parsed as an
		// int; the same range message is expected as for 256.
		fill(onEdt(() -> texts(type20)), "99999999999", "SOURCE AGENCY", "");
		press(type20, "OK");
		JDialog message = await(JDialog.class, type20);
		JOptionPane pane = onEdt(() -> (JOptionPane) message.getContentPane().getComponent(0));
		assertEquals("Reference number must be between numbers 1 and 255.", pane.getMessage());
		onEdt(() -> {
			message.dispose();
			return null;
		});
		press(type20, "Cancel");
		press(await(ANType21RecordCreationFrame.class), "Cancel");
		example.join(10000);
		assertEquals(0, new ANTemplate(saved.getPath()).getRecords().size());
	}

	private static Thread start(File saved) {
		Thread t = new Thread(() -> {
			try {
				ANRecordCreationExample.main(new String[] {saved.getPath()});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		t.start();
		return t;
	}

	/**
	 * Accepts a shown window of the type whatever its owner.
	 */
	private static <T extends Window> T await(Class<T> type) throws InterruptedException {
		return await(type, null);
	}

	/** Waits for a shown window of the type (with the given owner, if one is given). */
	private static <T extends Window> T await(Class<T> type, Window owner) throws InterruptedException {
		// 200 tries 50 ms apart, so about ten seconds before the test fails.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && (owner == null || w.getOwner() == owner)) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " is shown");
	}

	private static <T> T onEdt(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** The text fields in the order they were added, without the IDC spinner's. */
	private static List<JTextComponent> texts(Container c) {
		List<JTextComponent> l = new ArrayList<>();
		for (Component x : c.getComponents()) {
			if (x instanceof JTextComponent) {
				l.add((JTextComponent) x);
			} else if (x instanceof Container && !(x instanceof JSpinner)) {
				l.addAll(texts((Container) x));
			}
		}
		return l;
	}

	private static void fill(List<JTextComponent> fields, String... values) throws Exception {
		onEdt(() -> {
			for (int i = 0; i < values.length; i++) {
				// Values go to fields by position; if there are more values than fields, get
				// throws, and any extra fields keep their text.
				fields.get(i).setText(values[i]);
			}
			return null;
		});
	}

	/** Presses a button later on the event thread, since a modal dialog or message may block it. */
	private static void press(Container c, String text) {
		// invokeLater rather than invokeAndWait: pressing OK can open a modal message, and waiting
		// for the click to finish would stall the test thread until someone closed that message.
		SwingUtilities.invokeLater(() -> button(c, text).doClick());
	}

	private static AbstractButton button(Container c, String text) {
		for (Component x : c.getComponents()) {
			if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText())) {
				return (AbstractButton) x;
			}
			// The subtree is searched a second time to return the match; a null result moves the
			// search on to the next sibling.
			if (x instanceof Container && button((Container) x, text) != null) {
				return button((Container) x, text);
			}
		}
		return null;
	}
}
