/*
 * Table model whose cells always refuse editing, so clicks only select rows.
 */
package com.pelnenor.samples.connection;

import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
class ReadonlyTableModel extends DefaultTableModel {

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
