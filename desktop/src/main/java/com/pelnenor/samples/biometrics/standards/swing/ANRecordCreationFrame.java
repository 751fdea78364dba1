package com.pelnenor.samples.biometrics.standards.swing;

import com.pelnenor.biometrics.standards.ANRecord;
import com.pelnenor.biometrics.standards.ANTemplate;
import com.pelnenor.samples.biometrics.standards.events.MainFrameEventListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Base of the modal dialogs that add one record to a template. It holds the IDC input at the
 * top and the OK and Cancel buttons; a subclass adds its own fields and places the button panel.
 * showDialog opens it on a template. OK runs every field's input check, then onCreateRecord on
 * that template; the dialog closes when a record comes back and tells the main frame the result.
 */
public abstract class ANRecordCreationFrame extends JDialog {

	private static final long serialVersionUID = 1L;

	private final MainFrameEventListener mainFrame;
	private final JSpinner spnIdc = new JSpinner(new SpinnerNumberModel(0, 0, ANRecord.MAX_IDC, 1));
	private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
	private ANTemplate template;

	protected ANRecordCreationFrame(Frame owner, MainFrameEventListener mainFrame) {
		super(owner, true);
		this.mainFrame = mainFrame;
		// Subclasses place their panels with setBounds.
		getContentPane().setLayout(null);

		JLabel lblIdc = new JLabel("IDC:");
		lblIdc.setBounds(10, 5, 80, 20);
		spnIdc.setBounds(95, 5, 70, 20);
		getContentPane().add(lblIdc);
		getContentPane().add(spnIdc);

		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(e -> createRecord());
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(e -> close(false));
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		getContentPane().add(buttonPanel);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close(false);
			}
		});
	}

	/**
	 * Creates the record in the template and returns it, or returns null after telling the user
	 * why it could not.
	 */
	protected abstract ANRecord onCreateRecord(ANTemplate template) throws IOException;

	/**
	 * Opens the dialog on the template that OK adds the record to, and returns when it closes.
	 */
	public void showDialog(ANTemplate template) {
		this.template = template;
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	protected int getIdc() {
		return (Integer) spnIdc.getValue();
	}

	protected JPanel getButtonPanel() {
		return buttonPanel;
	}

	private void createRecord() {
		if (!inputIsValid(getContentPane())) {
			return;
		}
		try {
			if (onCreateRecord(template) == null) {
				return;
			}
		} catch (IOException | RuntimeException e) {
			JOptionPane.showMessageDialog(this, e.toString());
			return;
		}
		close(true);
	}

	/**
	 * Runs the input verifier of every field, so that fields the user never entered are checked
	 * too; stops at the first that fails (it shows its own message).
	 */
	private static boolean inputIsValid(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JComponent) {
				InputVerifier verifier = ((JComponent) component).getInputVerifier();
				if (verifier != null && !verifier.verify((JComponent) component)) {
					return false;
				}
			}
			if (component instanceof Container && !inputIsValid((Container) component)) {
				return false;
			}
		}
		return true;
	}

	private void close(boolean ok) {
		dispose();
		mainFrame.setDialogResultOK(ok);
	}

}
