/*
 * Keeps the phrases only as rows of the table model while the dialog is open: setPhrases fills the
 * rows, and all four buttons share one actionPerformed, which first commits any cell still being
 * typed and then acts on the button that fired. OK turns the rows back into Phrase objects in
 * table order.
 */
package com.pelnenor.samples.voices;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Edits the voice phrases: add, remove and retype them. OK stores the list in VoicesSettings and
 * saves it; Cancel or closing leaves the settings as they were. A new phrase gets the next free id.
 */
public final class EditPhraseDialog extends JDialog implements ActionListener {

	/**
	 * Only the phrase column can be typed over, so ids stay as they were read in or as Add
	 * computed them.
	 */
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Id", "Phrase" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}
	};
	private final JTable table = new JTable(model);
	private final JButton addButton = new JButton("Add");
	private final JButton removeButton = new JButton("Remove");
	private final JButton okButton = new JButton("OK");
	private final JButton cancelButton = new JButton("Cancel");

	public EditPhraseDialog(Frame owner) {
		super(owner, "Edit phrases");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLayout(new BorderLayout());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getColumnModel().getColumn(0).setMaxWidth(50);
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (JButton button : new JButton[] { addButton, removeButton, okButton, cancelButton }) {
			button.addActionListener(this);
			buttonPanel.add(button);
		}
		add(buttonPanel, BorderLayout.SOUTH);
		setSize(450, 300);
		setLocationRelativeTo(owner);
	}

	public void setPhrases(List<Phrase> phrases) {
		// Clearing first means a second call replaces the rows instead of appending to them.
		model.setRowCount(0);
		for (Phrase phrase : phrases) {
			model.addRow(new Object[] { phrase.getId(), phrase.getPhrase() });
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Without this, text still in an open editor would not yet be in the model, so OK would
		// store the old value.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		if (e.getSource() == addButton) {
			// The new id is the largest id in the table plus one, not the row count: with ids 1
			// and 5 the new row gets 6, and an empty table gives 1. Gaps left by removed rows are
			// not reused.
			int id = 0;
			for (int i = 0; i < model.getRowCount(); i++) {
				id = Math.max(id, (Integer) model.getValueAt(i, 0));
			}
			model.addRow(new Object[] { id + 1, "" });
			// The new row is last in the model and no sorter is set, so this opens its phrase cell
			// for typing at once.
			table.editCellAt(model.getRowCount() - 1, 1);
		} else if (e.getSource() == removeButton) {
			// Nothing happens when no row is selected; single selection means at most one row
			// goes.
			if (table.getSelectedRow() != -1) {
				model.removeRow(table.getSelectedRow());
			}
		} else if (e.getSource() == okButton) {
			List<Phrase> phrases = new ArrayList<Phrase>();
			for (int i = 0; i < model.getRowCount(); i++) {
				// A row added but never typed into is kept with an empty phrase.
				phrases.add(new Phrase((Integer) model.getValueAt(i, 0), (String) model.getValueAt(i, 1)));
			}
			// The new list replaces the settings' list outright and is written to file before the
			// dialog closes.
			VoicesSettings.getInstance().setExtractorPhrases(phrases);
			VoicesSettings.getInstance().save();
			dispose();
		} else {
			// Cancel closes without touching the settings or the file.
			dispose();
		}
	}
}
