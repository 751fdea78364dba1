/*
 * Shows the records of a Database one page at a time in a read-only table and lets the user pick
 * one. Each page holds displayedItemsCount rows starting at firstItemIndex. Both setters and
 * showItems call refreshItems, which rebuilds the rows and enables or disables the paging buttons.
 * When a text component is supplied, a double-click stores the row's id, writes it into that
 * component, hides the panel and pops it from PanelStack. OK pops the panel without changing the
 * id, and Cancel clears the id. Clear Database empties the record list after the user confirms.
 */
package com.pelnenor.samples.connection;

import com.pelnenor.samples.Database;
import com.pelnenor.samples.util.MessageUtils;
import com.pelnenor.samples.wizard.PanelStack;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

/**
 * Displays local database in table and lets choose one database item.
 */

@SuppressWarnings("serial")
public final class LocalDatabaseBrowserPanel extends JPanel implements ActionListener {


    private JTable databaseTable;
	private JPanel southPanel;
	private JPanel southWestPanel;
	private JButton btnShowPrevious;
	private JButton btnShowNext;
	private JButton btnOK;
	private JButton btnCancel;
	private JButton btnClearDatabase;
	private JPanel southEastPanel;

    /** Count of records to display */
    private int displayedItemsCount = 100;
    /** Index of first record to display */
    private int firstItemIndex = 0;
    /** Selected template id */
    private String selectedTemplateId;
    /** Selected database object */
    private Database db = null;
    /** Table model */
    private DefaultTableModel tableModel;
    
    /**
     * Optional field that receives the chosen id. When it is null, double-click selection and the
     * Cancel button are not set up.
     */
    private JTextComponent component;

    /**
     * Creates new local database browser panel
     */
    public LocalDatabaseBrowserPanel(JTextComponent component){
    	// Must be assigned before initGUI, because initGUI reads it to decide on the mouse
    	// listener and the Cancel button.
    	this.component = component;
        initGUI();
        // Loads the shared Database only when the settings ask for the local database. Otherwise
        // db stays null and the table stays empty until showItems is called.
        if (ConnectionSettings.getInstance().getUseLocalDatabase()) {
            try {
                db = Database.getInstance();
                refreshItems();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }
    
    /**
     * Builds the panel with no target field, so double-click selection and the Cancel button are
     * absent.
     */
    public LocalDatabaseBrowserPanel(){
    	this(null);
    }
    
    /** Sets up the content of this panel */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            this.setLayout(thisLayout);

            Vector<String> titles = new Vector<>(2);
            titles.add("Id");
            titles.add("Details");

            // Rows are JTableRecordItem vectors holding the id and then the details, in the same
            // order as these two titles.
            tableModel = new ReadonlyTableModel();
            // Starts with an empty row vector. refreshItems later adds rows straight into this
            // data vector.
            tableModel.setDataVector(new Vector(), titles);

            databaseTable = new JTable();
            this.add(new JScrollPane(databaseTable), BorderLayout.CENTER);
            databaseTable.setModel(tableModel);
            databaseTable.setPreferredScrollableViewportSize(new Dimension(674, 306));
            // Single selection lets getSelectedRow name exactly one record.
            databaseTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
            if (component != null){
            	databaseTable.addMouseListener(new MouseAdapter() {
                	@Override
                	public void mouseClicked(MouseEvent e) {
                		// Only a double-click picks a row; single clicks just select it.
                		if (e.getClickCount() == 2){
                			setSelectedTemplateId();
           				}
                	}
            	});
            }

            // Add table selection listener
            TableSelectionListener selectionListener = new TableSelectionListener(databaseTable, this);
            databaseTable.getSelectionModel().addListSelectionListener(selectionListener);
            databaseTable.getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);

            southPanel = new JPanel();
            BorderLayout southPanelLayout = new BorderLayout();
            southPanel.setLayout(southPanelLayout);
            this.add(southPanel, BorderLayout.SOUTH);
            southPanel.setPreferredSize(new Dimension(682, 35));

            southWestPanel = new JPanel();
            southPanel.add(southWestPanel, BorderLayout.WEST);
            southWestPanel.setPreferredSize(new Dimension(201, 35));

            btnShowPrevious = new JButton();
            southWestPanel.add(btnShowPrevious);
            btnShowPrevious.setText("<<");
            btnShowPrevious.addActionListener(this);

            btnShowNext = new JButton();
            southWestPanel.add(btnShowNext);
            btnShowNext.setText(">>");
            btnShowNext.addActionListener(this);

            southEastPanel = new JPanel();
            southPanel.add(southEastPanel, BorderLayout.EAST);
            southEastPanel.setPreferredSize(new Dimension(226, 35));

            btnClearDatabase = new JButton();
            southEastPanel.add(btnClearDatabase);
            btnClearDatabase.setText("Clear Database");
            btnClearDatabase.addActionListener(this);

            btnOK = new JButton();
            southEastPanel.add(btnOK);
            btnOK.setText("OK");
            btnOK.addActionListener(this);
            
            // Without a target component, btnCancel stays null, so no event source ever equals it
            // in actionPerformed.
            if (component != null){
                btnCancel = new JButton();
                southEastPanel.add(btnCancel);
                btnCancel.setText("Cancel");
                btnCancel.addActionListener(this);
            }

        } catch (Exception e) {
            // Construction errors are only printed, so the panel may be left partly built.
            e.printStackTrace();
        }
    }

	/**
	 * Gets count of records to display
	 */
	public int getDisplayedItemsCount() {
		return displayedItemsCount;
	}

	/**
	 * Sets count of records to display
	 */
	public void setDisplayedItemsCount(int value) {
		displayedItemsCount = value;
		// Refreshes at once; when db is null this only empties the table.
		refreshItems();
	}

	/**
	 * Gets index of first record to display
	 */
	public int getFirstItemIndex() {
		return firstItemIndex;
	}

	/**
	 * Sets index of first record to display
	 */
	public void setFirstItemIndex(int value) {
		// The value is not clamped here. The paging buttons only pass starts from 0 up to below
		// the record count.
		firstItemIndex = value;
		refreshItems();
	}

	//==================================================================
	// Public functions
	//==================================================================

	/**
	 * Show items in database
	 *
	 * @param db Database object
	 */
	public void showItems(Database db) {
		this.db = db;
		// A new database always opens on its first page.
		firstItemIndex = 0;
		refreshItems();
	}

	/**
	 * Set selected detected biometric ID
	 */
	public void setTemplateId(String id) {
		selectedTemplateId = id;
		if (component != null) component.setText(id);
	}

	/**
	 * Gets selected Template ID
	 */
	public String getTemplateId() {
		return selectedTemplateId;
	}

	/**
	 * Sets selected template ID from database table
	 */
	private void setSelectedTemplateId() {
		// getSelectedRow returns -1 when nothing is selected. In that case the stored id is
		// cleared and the panel stays open.
		if (databaseTable.getSelectedRow() != -1) {
			// No row sorter is set, so the view row index is also the index into the model's data
			// vector.
			setTemplateId(((JTableRecordItem) tableModel.getDataVector().get(databaseTable.getSelectedRow())).getRectord().getId());
			setVisible(false);
			PanelStack.getInstance().popPanel();
		} else {
			setTemplateId(null);
		}
	}

	/**
	 * Refresh item collection
	 */
	private void refreshItems() {
		try {
			// Clearing comes first, so a null db leaves an empty table.
			tableModel.getDataVector().removeAllElements();

			if (db == null) {
				return;
			}

			// indexTo is exclusive. Example: with 250 records, a page of 100 and a start of 200,
			// 300 is clipped to 250, rows 200..249 are shown and Next is disabled.
			int indexTo = firstItemIndex + displayedItemsCount;
			if (indexTo >= db.getRecords().size()) {
				indexTo = db.getRecords().size();
				btnShowNext.setEnabled(false);
			} else {
				btnShowNext.setEnabled(true);
			}

			// Previous is enabled only when the page does not start at the first record.
			if (firstItemIndex > 0) {
				btnShowPrevious.setEnabled(true);
			} else {
				btnShowPrevious.setEnabled(false);
			}

			for (int i = firstItemIndex; i < indexTo; i++) {
				// Each row keeps its Record, which is how selection code gets the id back.
				tableModel.getDataVector().add(new JTableRecordItem(db.getRecords().get(i)));
			}

			// The data vector was changed directly, so the model must fire this event for the
			// table to redraw.
			tableModel.fireTableDataChanged();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Gets selected template ID from database table
	 * 
	 * @return Detected biometric's id or <code>null</code>
	 */
	public String getSelectedDBID() {
		// Returns null unless exactly one row is selected.
		if (databaseTable.getSelectedRowCount() != 1) return null;
		JTableRecordItem item = (JTableRecordItem) tableModel.getDataVector().elementAt(databaseTable.getSelectedRow());
		return item.getRectord().getId();
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnShowPrevious) {
			if (db != null) {
				// Steps back one page, clamped at 0. A start of 50 with a page of 100 gives -50,
				// so 0 is used.
				if (firstItemIndex - displayedItemsCount < 0) {
					setFirstItemIndex(0);
				} else {
					setFirstItemIndex(firstItemIndex - displayedItemsCount);
				}
			}
		} else if (e.getSource() == btnShowNext) {
			try {
				// Advances only while the new start is a record. Example: 250 records, start 100,
				// page 100 gives 200 < 250, so the page moves.
				if (db != null && firstItemIndex + displayedItemsCount < db.getRecords().size()) {
					setFirstItemIndex(firstItemIndex + displayedItemsCount);
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		} else if (e.getSource() == btnOK) {
			// OK keeps whatever id was last set and just closes the panel.
			setVisible(false);
			PanelStack.getInstance().popPanel();
		} else if (e.getSource() == btnCancel) {
			// Cancel clears the stored id and the target field's text before closing.
			setTemplateId(null);
			setVisible(false);
			PanelStack.getInstance().popPanel();
		} else if (e.getSource() == btnClearDatabase) {
			if (db != null) {
				if (MessageUtils.showQuestion(this, "Clear database records", "Are you shure you want to delete all database records?")) {
					try {
						db.getRecords().clear();
						// With the list now empty, refreshItems clips indexTo to 0 and disables
						// Next.
						refreshItems();
					} catch (Exception ex) {
						// Failures are reported in a dialog, not rethrown.
						MessageUtils.showError(this, "Database Exception", ex.getMessage());
					}
				}
			}
		}
	}
}
