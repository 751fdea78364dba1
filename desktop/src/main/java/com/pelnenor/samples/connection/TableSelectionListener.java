/*
 * Keeps the browser panel's current template id in step with the row selected in a JTable.
 */
package com.pelnenor.samples.connection;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

class TableSelectionListener implements ListSelectionListener {
	
    private LocalDatabaseBrowserPanel dialog;
    private JTable table;

    public TableSelectionListener(JTable table, LocalDatabaseBrowserPanel dialog) {
        this.dialog = dialog;
        this.table = table;
    }

    public void valueChanged(ListSelectionEvent e) {
        // getSelectedRow returns -1 when the selection is cleared; the panel then keeps its
        // previous id.
        int row = table.getSelectedRow();
        DefaultTableModel model = ((DefaultTableModel)table.getModel());
        if (row != -1) {
            // The view row indexes the model's data vector directly, so this relies on the view
            // rows not being sorted or filtered. Each row must be a JTableRecordItem.
            dialog.setTemplateId(((JTableRecordItem)model.getDataVector().get(row)).getRectord().getId());
        }
    }
}
