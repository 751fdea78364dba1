package com.pelnenor.samples;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * What the sample program's tests do with its screens as a user would: find components, press
 * buttons on the event thread, and answer the message boxes that MessageUtils opens.
 */
public final class Ui {

	private Ui() {
	}

	public static <T> T onEdt(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** The first component of the type below c (depth first) that the test accepts, or null. */
	public static <T extends Component> T find(Container c, Class<T> type, java.util.function.Predicate<T> test) {
		for (Component x : c.getComponents()) {
			if (type.isInstance(x) && test.test(type.cast(x))) {
				return type.cast(x);
			}
			if (x instanceof Container) {
				T found = find((Container) x, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The components of the type below c, depth first. */
	public static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> l = new ArrayList<>();
		for (Component x : c.getComponents()) {
			if (type.isInstance(x)) {
				l.add(type.cast(x));
			}
			if (x instanceof Container) {
				l.addAll(all((Container) x, type));
			}
		}
		return l;
	}

	public static AbstractButton button(Container c, String text) {
		AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
		if (b == null) {
			throw new AssertionError("no button " + text);
		}
		return b;
	}

	/** Presses the button on the event thread and waits until what it does is done. */
	public static void press(Container c, String text) throws Exception {
		onEdt(() -> button(c, text).doClick(0));
	}

	/**
	 * Answers every message box shown until it is closed with the option given (a question's Yes or
	 * No; a message is just closed), and keeps the messages answered.
	 */
	public static final class Answers implements AutoCloseable {

		public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
		private final Thread watcher;

		private Answers(int option) {
			watcher = new Thread(() -> {
				Set<JOptionPane> answered = Collections.newSetFromMap(new IdentityHashMap<>());
				try {
					while (true) {
						for (Window w : Window.getWindows()) {
							JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class, x -> true) : null;
							if (pane != null && answered.add(pane)) {
								messages.add(String.valueOf(pane.getMessage()));
								SwingUtilities.invokeLater(() -> pane.setValue(option));
							}
						}
						Thread.sleep(20);
					}
				} catch (InterruptedException e) {
					// closed
				}
			});
			watcher.setDaemon(true);
			watcher.start();
		}

		@Override
		public void close() throws InterruptedException {
			watcher.interrupt();
			watcher.join();
		}
	}

	public static Answers answering(int option) {
		return new Answers(option);
	}
}
