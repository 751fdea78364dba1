/*
 * A Swing settings page that chooses between storing templates locally and using a matching server
 * with its database, and lets the user test those connections. It copies values between its
 * controls and the ConnectionSettings singleton, and asks the ClusterClient singleton for database
 * types, default connections, tables, columns and connection checks. The constructor builds the
 * controls, fills the type list, loads stored settings and limits the local option by license.
 * After that, actionPerformed sends each control event to its handler. saveSettings first runs
 * btnOKClick to verify or confirm the connections, then writes every field back and notifies the
 * static listener. The field dbConn carries the working database connection between Connect, table
 * selection and saving.
 */
package com.pelnenor.samples.connection;

import com.pelnenor.licensing.NLicense;
import com.pelnenor.samples.settings.SettingsPanel;
import com.pelnenor.samples.swing.JNumericField;
import com.pelnenor.samples.util.MessageUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Acts both as the settings page shown by the host dialog and as the single ActionListener for its
 * own buttons, radio buttons and the type and table combo boxes.
 */
public final class ConnectionSettingsPanel extends JPanel implements SettingsPanel, ActionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so one listener is shared by every instance; saveSettings notifies it after a
	 * successful save.
	 */
	private static PropertyChangeListener propertyChangeListener;
	/**
	 * Null until Connect or a save creates a connection, and set back to null by
	 * databaseSettingsReset; while it is null, selecting a table does not load any columns.
	 */
	private DatabaseConnection dbConn;
	private JPanel databaseTypeSelectionPanel;
	private JRadioButton rbUseLocalDB;
	private JRadioButton rbUseServer;
	private JPanel pServerConnection;
	private Label serverAddressLabel;
	private Label clientPortLabel;
	private Label adminPortLabel;
	private JTextField tbServerAddress;
	private JNumericField nudClientPort;
	private JNumericField nudAdminPort;
	private JButton btnCheckClusterConnection;
	private JButton btnDefaultServerPorts;
	private JPanel pDatabaseConnection;
	private Label serverLabel;
	private Label databaseLabel;
	private Label userIdLabel;
	private Label passwordLabel;
	private Label tableLabel;
	private Label templateFieldLabel;
	private Label dbidFieldLabel;
	private Label hashFieldLabel;
	private JComboBox cbDatabaseType;
	private JComboBox cbTable;
	private JComboBox cbTemplateField;
	private JComboBox cbDbIdName;
	private JComboBox cbDbHashField;
	private JTextField tbDatabaseServer;
	private JTextField tbDatabase;
	private JTextField tbDbUserId;
	private JTextField tbDbUserPassword;
	private JButton btnDbConnect;
	private JButton btnDbReset;

	/**
	 * initGUI must run first because every other step uses the controls it creates. The type combo
	 * already has its listener, so filling and selecting types can reach databaseTypeChanged and
	 * reset the database fields. loadSettings runs after that so stored values replace those
	 * defaults.
	 */
	public ConnectionSettingsPanel() {
		initGUI();
		resetServerSettings();
		String[] databaseTypes = ClusterClient.getInstance().getAvailableDatabaseTypes();
		for (String databaseType : databaseTypes) {
			cbDatabaseType.addItem(databaseType);
		}
		// Selects the type that matches the default connection named "Accelerator" when one
		// exists, otherwise the first type; an empty type list leaves nothing selected.
		DatabaseConnection acceleratorDbConnection = ClusterClient.getInstance().getDefaultDatabaseConnection("Accelerator");
		if (acceleratorDbConnection != null) {
			cbDatabaseType.setSelectedItem(acceleratorDbConnection.getName());
		} else if (cbDatabaseType.getItemCount() > 0) {
			cbDatabaseType.setSelectedIndex(0);
		}
		loadSettings();

		// With no matching component licensed, the local option is disabled and server mode is
		// forced, whatever loadSettings selected.
		if (checkComponentActivasion()) {
			rbUseLocalDB.setEnabled(true);
		} else {
			rbUseLocalDB.setEnabled(false);
			rbUseLocalDB.setSelected(false);
			rbUseServer.setSelected(true);
		}

		// Enables or disables the server and database sections to match the radio choice settled
		// above.
		setEnabledMatchingServerSettings(rbUseServer.isSelected());
	}

	/**
	 * Returns true if any of the five components is activated. |= does not short-circuit, so all
	 * five are queried. An IOException from any query returns false even when an earlier one
	 * returned true.
	 */
	private boolean checkComponentActivasion() {
		boolean activated = false;
		try {
			activated |= NLicense.isComponentActivated("Biometrics.FingerMatching");
			activated |= NLicense.isComponentActivated("Biometrics.PalmMatching");
			activated |= NLicense.isComponentActivated("Biometrics.FaceMatching");
			activated |= NLicense.isComponentActivated("Biometrics.IrisMatching");
			activated |= NLicense.isComponentActivated("Biometrics.VoiceMatching");
			return activated;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Both buttons are set, since the ButtonGroup ignores deselection; it keeps the two options
	 * mutually exclusive.
	 */
	private void updateDatabaseType(ConnectionSettings settings) {
		rbUseServer.setSelected(settings.isUseRemoteMatcher());
		rbUseLocalDB.setSelected(!settings.isUseRemoteMatcher());
	}

	private void updateServerConnection(ConnectionSettings settings) {
		tbServerAddress.setText(settings.getMatcherServerAddress());
		// The ports are written as decimal text because the numeric fields are read back with
		// Integer.parseInt and Integer.valueOf.
		nudClientPort.setText(String.valueOf(settings.getMatcherClientPort()));
		nudAdminPort.setText(String.valueOf(settings.getMatcherAdminPort()));
	}

	private void updateDatabaseConnection(ConnectionSettings settings) {
		// The type is selected before the text fields are filled because changing it can run
		// databaseSettingsReset, which would overwrite server, database, user and password with
		// defaults.
		cbDatabaseType.setSelectedItem(settings.getDbConnectionType());
		tbDatabaseServer.setText(settings.getDbServer());
		tbDatabase.setText(settings.getDbName());
		tbDbUserId.setText(settings.getDbUserId());
		tbDbUserPassword.setText(settings.getDbPassword());
	}

	/**
	 * Each stored name is appended as an entry before it is selected, so it can be selected
	 * without a live connection; entries are appended without checking whether they are already
	 * present.
	 */
	private void updateDatabaseFields(ConnectionSettings settings) {
		addElementsFromSettings(settings);
		cbTable.setSelectedItem(settings.getDbTable());
		cbTemplateField.setSelectedItem(settings.getDbTemplateField());
		cbDbIdName.setSelectedItem(settings.getDbIdField());
		cbDbHashField.setSelectedItem(settings.getDbHashField());
	}

	private void addElementsFromSettings(ConnectionSettings settings) {
		((DefaultComboBoxModel)cbTable.getModel()).addElement(settings.getDbTable());
		((DefaultComboBoxModel)cbTemplateField.getModel()).addElement(settings.getDbTemplateField());
		((DefaultComboBoxModel)cbDbIdName.getModel()).addElement(settings.getDbIdField());
		((DefaultComboBoxModel)cbDbHashField.getModel()).addElement(settings.getDbHashField());
	}

	/**
	 * These values match those initGUI puts in the fields, so the Default ports button restores
	 * the startup state.
	 */
	private void resetServerSettings() {
		tbServerAddress.setText("localhost");
		nudAdminPort.setText("24932");
		nudClientPort.setText("25452");
	}

	/**
	 * Clearing dbConn forces a new Connect, or a new connection at save time, for the newly chosen
	 * type.
	 */
	private void databaseSettingsReset() {
		dbConn = null;
		// These placeholders stay in place for any key that the type's default connection lacks,
		// and for all keys if the lookup throws.
		tbDatabaseServer.setText("localhost");
		tbDatabase.setText("userdb");
		tbDbUserId.setText("userdb");
		tbDbUserPassword.setText("userdb");
		try {
			DatabaseConnection conn = ClusterClient.getInstance().getDefaultDatabaseConnection((String)cbDatabaseType.getSelectedItem());
			if (conn != null) {
				String hostValue = conn.getConfigValue("Host");
				if (hostValue != null) {
					tbDatabaseServer.setText(hostValue);
				}
				String databaseValue = conn.getConfigValue("Database");
				if (databaseValue != null) {
					tbDatabase.setText(databaseValue);
				}
				String userValue = conn.getConfigValue("User");
				if (userValue != null) {
					tbDbUserId.setText(userValue);
				}
				String passwordValue = conn.getConfigValue("Password");
				if (passwordValue != null) {
					tbDbUserPassword.setText(passwordValue);
				}
			}
		} catch (Exception ex) {
		}

		((DefaultComboBoxModel)cbTable.getModel()).removeAllElements();
		((DefaultComboBoxModel)cbDbIdName.getModel()).removeAllElements();
		((DefaultComboBoxModel)cbTemplateField.getModel()).removeAllElements();
		((DefaultComboBoxModel)cbDbHashField.getModel()).removeAllElements();
		setEnabledDatabaseFields(false);
	}

	/**
	 * The type-specific rules run after the blanket enable, because they may turn some connection
	 * fields off again; in the reverse order the enable would undo them.
	 */
	private void setEnabledMatchingServerSettings(boolean enabled) {
		setEnabledMatchingServerFields(enabled);
		setEnabledDatabaseConnectionFields(enabled);
		if (enabled) {
			validateDatabaseConnectionFieldsEnabling();
		}
	}

	private void setEnabledMatchingServerFields(boolean enabled) {
		tbServerAddress.setEnabled(enabled);
		nudClientPort.setEnabled(enabled);
		nudAdminPort.setEnabled(enabled);
		btnCheckClusterConnection.setEnabled(enabled);
		btnDefaultServerPorts.setEnabled(enabled);
	}

	private void setEnabledDatabaseConnectionFields(boolean enabled) {
		cbDatabaseType.setEnabled(enabled);
		tbDatabaseServer.setEnabled(enabled);
		tbDatabase.setEnabled(enabled);
		tbDbUserId.setEnabled(enabled);
		tbDbUserPassword.setEnabled(enabled);
		btnDbConnect.setEnabled(enabled);
		btnDbReset.setEnabled(enabled);
	}

	/**
	 * These lists stay disabled after loading settings and after a reset; only a successful
	 * Connect enables them.
	 */
	private void setEnabledDatabaseFields(boolean enabled) {
		cbDbHashField.setEnabled(enabled);
		cbDbIdName.setEnabled(enabled);
		cbTemplateField.setEnabled(enabled);
		cbTable.setEnabled(enabled);
	}

	/**
	 * Fills all three column lists with the same column names, then preselects each list by a
	 * case-insensitive exact match and falls back to index 0. For example, columns
	 * {"id","Template","dbid","hash"} give template index 1, DBID index 2 and hash index 0,
	 * because "hash" is not "HASH_NAME". A null or empty column list leaves all three lists empty.
	 */
	private void afterSelectTable(String selectedTable, DatabaseConnection databaseConnection) {
		((DefaultComboBoxModel)cbTemplateField.getModel()).removeAllElements();
		((DefaultComboBoxModel)cbDbIdName.getModel()).removeAllElements();
		((DefaultComboBoxModel)cbDbHashField.getModel()).removeAllElements();
		// The connection is told the table before its columns are requested.
		databaseConnection.setTable(selectedTable);
		String[] cols = databaseConnection.getColumns(selectedTable);
		if (cols != null && cols.length > 0) {
			for (String column : cols) {
				((DefaultComboBoxModel)cbTemplateField.getModel()).addElement(column);
				((DefaultComboBoxModel)cbDbIdName.getModel()).addElement(column);
				((DefaultComboBoxModel)cbDbHashField.getModel()).addElement(column);
			}

			// Only the first match counts, and the search stops at it.
			int bestTemplateGuess = 0;
			for (int i = 0; i < cols.length; ++i)
				if ("TEMPLATE".compareToIgnoreCase(cols[i]) == 0) {
					bestTemplateGuess = i;
					break;
				}
			cbTemplateField.setSelectedIndex(bestTemplateGuess);

			int bestDbidGuess = 0;
			for (int i = 0; i < cols.length; ++i)
				if ("DBID".compareToIgnoreCase(cols[i]) == 0) {
					bestDbidGuess = i;
					break;
				}
			cbDbIdName.setSelectedIndex(bestDbidGuess);

			int bestHashGuess = 0;
			for (int i = 0; i < cols.length; ++i)
				if ("HASH_NAME".compareToIgnoreCase(cols[i]) == 0) {
					bestHashGuess = i;
					break;
				}
			cbDbHashField.setSelectedIndex(bestHashGuess);
		}
	}

	/**
	 * Also runs when the table list changes from code, not only from the user. The dbConn check
	 * skips column lookup for entries added from stored settings when no connection has been made.
	 */
	private void cbTableSelect() {
		String selectedTable = (String)cbTable.getSelectedItem();
		if (selectedTable == null || dbConn == null)
			return;

		try {
			afterSelectTable(selectedTable, dbConn);
		} catch (Exception ex) {
			MessageUtils.showError(this, "", "Failed to get column list for selected table. {0}", ex.getMessage());
		}
	}

	/**
	 * The lists are cleared first, so a failed attempt leaves them empty. If no connection can be
	 * started for the selected type, the method returns without a message and dbConn is null.
	 */
	private void btnDbConnectClick() {
		((DefaultComboBoxModel)cbTable.getModel()).removeAllElements();
		((DefaultComboBoxModel)cbTemplateField.getModel()).removeAllElements();
		((DefaultComboBoxModel)cbDbIdName.getModel()).removeAllElements();
		((DefaultComboBoxModel)cbDbHashField.getModel()).removeAllElements();
		ClusterClient client = ClusterClient.getInstance();
		dbConn = client.startDatabaseConnection((String)cbDatabaseType.getSelectedItem());
		if (dbConn == null)
			return;

		dbConn.setServerAddress(tbDatabaseServer.getText());
		dbConn.setDatabaseName(tbDatabase.getText());
		dbConn.setUserId(tbDbUserId.getText());
		dbConn.setPassword(tbDbUserPassword.getText());
		try {
			// dbConn stays assigned even when this check fails, so a later save reuses this
			// instance instead of building a new one from the text fields.
			boolean connected = dbConn.checkConnection();
			if (!connected) {
				MessageUtils.showError(this, "", "Can not connect to database.");
				return;
			}
			setEnabledDatabaseFields(true);
			String[] tables = dbConn.getTables();
			if (tables != null && tables.length > 0) {
				for (String table : tables) {
					((DefaultComboBoxModel)cbTable.getModel()).addElement(table);
				}
				// Selecting a table reaches cbTableSelect through the action listener, which fills
				// the column lists.
				cbTable.setSelectedIndex(0);
			}
		} catch (Exception ex) {
			MessageUtils.showError(this, "", "Failed to get database table list. Reason: " + ex.getMessage());
		}
	}

	private void rbUseLocalDBSelect() {
		setEnabledMatchingServerSettings(false);
	}

	private void rbUseServerSelect() {
		setEnabledMatchingServerSettings(true);
	}

	/**
	 * The reset empties the fields, then the type-specific enabling rules are applied again for
	 * the new type.
	 */
	private void databaseTypeChanged() {
		databaseSettingsReset();
		validateDatabaseConnectionFieldsEnabling();
	}

	private void validateDatabaseConnectionFieldsEnabling() {
		checkAcceleratorDatabaseSelected();
		checkODBCDatabaseSelected();
	}

	/**
	 * For an Accelerator-type connection all connection fields are disabled, then the type combo
	 * is re-enabled so the user can still switch types.
	 */
	private void checkAcceleratorDatabaseSelected() {
		boolean disable = false;
		if (ClusterClient.getInstance().getDefaultDatabaseConnection((String)cbDatabaseType.getSelectedItem()) instanceof AcceleratorDatabaseConnection) {
			disable = true;
		}
		setEnabledDatabaseConnectionFields(!disable);
		cbDatabaseType.setEnabled(true);
	}

	private void checkODBCDatabaseSelected() {
		boolean isOdbc = ClusterClient.getInstance().getDefaultDatabaseConnection((String)cbDatabaseType.getSelectedItem()) instanceof ODBCDatabaseConnection;
		// ANDs with the current state, so this check can only disable the database field, never
		// enable it; it therefore has to run after the Accelerator check.
		tbDatabase.setEnabled(tbDatabase.isEnabled() && !isOdbc);
		serverLabel.setText(isOdbc ? "DSN:" : "Server:");
	}

	/**
	 * Any exception, including a non-numeric port from Integer.parseInt, counts as a failed check,
	 * and both outcomes are shown as information dialogs.
	 */
	private void btnCheckClusterConnectionClick() {
		ClusterClient client = ClusterClient.getInstance();
		boolean connectionSucceeded = false;
		try {
			ServerConnection conn = new ServerConnection();
			conn.setAddress(tbServerAddress.getText());
			conn.setAdminPort(Integer.parseInt(nudAdminPort.getText()));
			conn.setClientPort(Integer.parseInt(nudClientPort.getText()));
			connectionSucceeded = client.checkServerConnection(conn);
		} catch (Exception e) {
		}

		if (connectionSucceeded) {
			MessageUtils.showInformation(this, "Database connection", "Connection test succeeded.");
		} else {
			MessageUtils.showInformation(this, "Database connection", "Connection check failed.");
		}
	}

	/**
	 * Resets for the current type, then selects the first type; if that changes the selection,
	 * databaseTypeChanged runs a second reset for the new type.
	 */
	private void btnDbResetClick() {
		databaseSettingsReset();
		if (cbDatabaseType.getItemCount() > 0) {
			cbDatabaseType.setSelectedIndex(0);
		}
	}

	/**
	 * Returns whether saving may go ahead. Local mode returns true at once. In server mode a false
	 * result comes either from a failed check followed by the user declining to continue, or from
	 * the user declining after the database connection could not be created. A non-numeric port
	 * throws from parseInt, and saveSettings reports it.
	 */
	private boolean btnOKClick() throws Exception {
		boolean databaseConnectionWorking;
		boolean serverConnectionWorking;
		if (rbUseServer.isSelected()) {
			ClusterClient client = ClusterClient.getInstance();
			serverConnectionWorking = false;
			databaseConnectionWorking = false;
			ServerConnection conn = new ServerConnection();
			conn.setAddress(tbServerAddress.getText());
			conn.setAdminPort(Integer.parseInt(nudAdminPort.getText()));
			conn.setClientPort(Integer.parseInt(nudClientPort.getText()));
			// The server connection is handed to the client before it is tested, so the client
			// holds the new address even when the test fails.
			client.setServerConnection(conn);
			try {
				serverConnectionWorking = client.checkServerConnection(conn);
			} catch (Exception ex) {
			}
			// Without an earlier Connect, a connection is built here from the current text fields.
			// If none can be started, the user's answer alone decides the result and no further
			// checks run.
			if (dbConn == null) {
				dbConn = client.startDatabaseConnection((String)cbDatabaseType.getSelectedItem());
				if (dbConn == null) {
					StringBuilder questionMsg = new StringBuilder();
					questionMsg.append("Failed to initialize database connection.\n");
					questionMsg.append("Do you want to continue anyway?\n");
					return MessageUtils.showQuestion(this, "", questionMsg.toString());
				} else {
					dbConn.setServerAddress(tbDatabaseServer.getText());
					dbConn.setDatabaseName(tbDatabase.getText());
					dbConn.setUserId(tbDbUserId.getText());
					dbConn.setPassword(tbDbUserPassword.getText());
				}
			}
			// An Accelerator connection gets the server connection and is registered with the
			// client before any table is chosen, then its tables are merged into the list.
			if (dbConn instanceof AcceleratorDatabaseConnection) {
				AcceleratorDatabaseConnection intCon = (AcceleratorDatabaseConnection)dbConn;
				intCon.setServerConnection(conn);
				client.setDatabaseConnection(intCon);
				String[] tables = intCon.getTables();
				if (tables != null && tables.length > 0) {
					for (String table : tables) {
						// getIndexOf guards against duplicate table entries when the list was
						// already filled from settings or by Connect.
						if (((DefaultComboBoxModel)cbTable.getModel()).getIndexOf(table) < 0) {
							((DefaultComboBoxModel)cbTable.getModel()).addElement(table);
						}
					}
					if (cbTable.getSelectedIndex() < 0) {
						cbTable.setSelectedIndex(0);
					}
				}
			}
			try {
				// The table and column names are applied, and the connection registered, only when
				// all four lists have a selection; any exception from these calls is ignored.
				if ((dbConn != null) && (cbTable.getSelectedIndex() >= 0) && (cbTemplateField.getSelectedIndex() >= 0) && (cbDbIdName.getSelectedIndex() >= 0)
						&& (cbDbHashField.getSelectedIndex() >= 0)) {
					dbConn.setTable((String)cbTable.getSelectedItem());
					dbConn.setTemplateColumnName((String)cbTemplateField.getSelectedItem());
					dbConn.setIdColumnName((String)cbDbIdName.getSelectedItem());
					dbConn.setHashColumnName((String)cbDbHashField.getSelectedItem());
					client.setDatabaseConnection(dbConn);
				}
			} catch (Exception ex) {
			}
			// dbConn cannot be null here, because the branch above returns when it cannot be
			// created. The connection is checked even if the table fields were not applied.
			databaseConnectionWorking = dbConn.checkConnection();

			// For example, a working server with a failed database check produces a message that
			// lists only the " - Database server" line.
			if (serverConnectionWorking && databaseConnectionWorking) {
				return true;
			} else {
				StringBuilder questionMsg = new StringBuilder();
				questionMsg.append("Unable to connect to the following servers:\n");
				if (!serverConnectionWorking) {
					questionMsg.append(" - MegaMatcher server\n");
				}
				if (!databaseConnectionWorking) {
					questionMsg.append(" - Database server\n");
				}
				questionMsg.append("\n");
				questionMsg.append("Do you want to continue anyway?\n");
				return MessageUtils.showQuestion(this, "", questionMsg.toString());
			}
		}
		return true;
	}

	/**
	 * Stacks three sections vertically: the mode radio buttons, the server fields and the database
	 * fields. Every interactive control registers this panel as its listener, and only the first
	 * section is built inside the try block.
	 */
	private void initGUI() {
		try {
			{
				setMinimumSize(new java.awt.Dimension(314, 618));
			}
			{
				setPreferredSize(new Dimension(314, 618));
			}
			{
				BoxLayout thisLayout = new BoxLayout(this, javax.swing.BoxLayout.Y_AXIS);
				this.setLayout(thisLayout);
			}
			{
				databaseTypeSelectionPanel = new javax.swing.JPanel();
				this.add(databaseTypeSelectionPanel);
				GridLayout jPanel2Layout = new java.awt.GridLayout(2, 1);
				jPanel2Layout.setHgap(5);
				jPanel2Layout.setVgap(5);
				jPanel2Layout.setColumns(1);
				databaseTypeSelectionPanel.setLayout(jPanel2Layout);
				databaseTypeSelectionPanel.setPreferredSize(new java.awt.Dimension(298, 52));
				{
					rbUseLocalDB = new javax.swing.JRadioButton();
					databaseTypeSelectionPanel.add(rbUseLocalDB);
					BoxLayout rbUseLocalDBLayout = new BoxLayout(rbUseLocalDB, javax.swing.BoxLayout.Y_AXIS);
					rbUseLocalDB.setLayout(rbUseLocalDBLayout);
					rbUseLocalDB.setText("Save templates in local database");					
				}
				{
					rbUseServer = new javax.swing.JRadioButton();
					databaseTypeSelectionPanel.add(rbUseServer);
					BoxLayout rbUseServerLayout = new BoxLayout(rbUseServer, javax.swing.BoxLayout.Y_AXIS);
					rbUseServer.setLayout(rbUseServerLayout);
					rbUseServer.setText("Use matching server");					
				}
				// The ButtonGroup keeps the two radio buttons exclusive, and both send their
				// clicks to actionPerformed.
				ButtonGroup bgroup = new ButtonGroup() ;
				bgroup.add(rbUseServer);
				rbUseServer.addActionListener(this);
				bgroup.add(rbUseLocalDB);
				// Local mode is the initial choice; the constructor and loadSettings may change
				// it.
				rbUseLocalDB.setSelected(true);
				rbUseLocalDB.addActionListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		{
			pServerConnection = new javax.swing.JPanel();
			GridBagLayout pServerConnectionLayout = new GridBagLayout();
			this.add(pServerConnection);
			pServerConnection.setBorder(BorderFactory.createTitledBorder("Server connection"));
			pServerConnection.setPreferredSize(new java.awt.Dimension(298, 132));
			// The last row and the last column carry the large weights, so extra space collects
			// below and to the right, and the fields stay packed at the top left.
			pServerConnectionLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 1.0};
			pServerConnectionLayout.rowHeights = new int[] {7, 7, 7, 7, 1};
			pServerConnectionLayout.columnWeights = new double[] {0.0, 0.0, 1.0};
			pServerConnectionLayout.columnWidths = new int[] {150, 150, 300};
			pServerConnection.setLayout(pServerConnectionLayout);
			pServerConnection.setEnabled(false);
			{
				serverAddressLabel = new Label("Server address:");
				pServerConnection.add(serverAddressLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				tbServerAddress = new javax.swing.JTextField();
				pServerConnection.add(tbServerAddress, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
				tbServerAddress.setPreferredSize(new java.awt.Dimension(171, 23));
			}
			{
				clientPortLabel = new Label("Client port:");
				pServerConnection.add(clientPortLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				nudClientPort = new JNumericField();
				pServerConnection.add(nudClientPort, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				nudClientPort.setPreferredSize(new java.awt.Dimension(170, 23));
				nudClientPort.setText("25452");
			}
			{
				adminPortLabel = new Label("Admin port:");
				pServerConnection.add(adminPortLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				nudAdminPort = new JNumericField();
				pServerConnection.add(nudAdminPort, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				nudAdminPort.setPreferredSize(new java.awt.Dimension(170, 23));
				nudAdminPort.setText("24932");
			}
			{
				btnCheckClusterConnection = new javax.swing.JButton();
				pServerConnection.add(btnCheckClusterConnection, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				btnCheckClusterConnection.setText("Check connection");
				btnCheckClusterConnection.addActionListener(this);
			}
			{
				btnDefaultServerPorts = new javax.swing.JButton();
				pServerConnection.add(btnDefaultServerPorts, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				btnDefaultServerPorts.setText("Default ports");
				btnDefaultServerPorts.addActionListener(this);
			}
		}
		{
			pDatabaseConnection = new javax.swing.JPanel();
			this.add(pDatabaseConnection);
			GridBagLayout gbDatabaseConnectionLayout = new GridBagLayout();
			pDatabaseConnection.setBorder(BorderFactory.createTitledBorder("Database connection"));
			pDatabaseConnection.setPreferredSize(new java.awt.Dimension(298, 341));
			// Rows 0 to 9 hold controls and row 5 holds the Connect and Reset buttons; row 10 only
			// absorbs spare height.
			gbDatabaseConnectionLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 1.0};
			gbDatabaseConnectionLayout.rowHeights = new int[] {7, 7, 7, 20, 20, 20, 20, 20, 20, 20, 1};
			gbDatabaseConnectionLayout.columnWeights = new double[] {0.0, 0.0, 1.0};
			gbDatabaseConnectionLayout.columnWidths = new int[] {150, 150, 300};
			pDatabaseConnection.setLayout(gbDatabaseConnectionLayout);
			pDatabaseConnection.setEnabled(false);
			{
				cbDatabaseType = new javax.swing.JComboBox();
				pDatabaseConnection.add(cbDatabaseType, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
				cbDatabaseType.setPreferredSize(new java.awt.Dimension(145, 23));
				// Because this listener is attached before any types are added, selections made
				// from code also trigger databaseTypeChanged.
				cbDatabaseType.addActionListener(this);
			}
			{
				tbDatabaseServer = new javax.swing.JTextField();
				pDatabaseConnection.add(tbDatabaseServer, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				tbDatabase = new javax.swing.JTextField();
				pDatabaseConnection.add(tbDatabase, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				tbDbUserId = new javax.swing.JTextField();
				pDatabaseConnection.add(tbDbUserId, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				tbDbUserPassword = new javax.swing.JTextField();
				pDatabaseConnection.add(tbDbUserPassword, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				cbTable = new javax.swing.JComboBox();
				pDatabaseConnection.add(cbTable, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
				cbTable.setPreferredSize(new java.awt.Dimension(145, 23));
				cbTable.addActionListener(this);
			}
			{
				cbTemplateField = new javax.swing.JComboBox();
				pDatabaseConnection.add(cbTemplateField, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
				cbTemplateField.setPreferredSize(new java.awt.Dimension(145, 23));
			}
			{
				cbDbIdName = new javax.swing.JComboBox();
				pDatabaseConnection.add(cbDbIdName, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
				cbDbIdName.setPreferredSize(new java.awt.Dimension(145, 23));
			}
			{
				cbDbHashField = new javax.swing.JComboBox();
				pDatabaseConnection.add(cbDbHashField, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
				cbDbHashField.setPreferredSize(new java.awt.Dimension(145, 23));
			}
			{
				serverLabel = new Label("Server:");
				pDatabaseConnection.add(serverLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				databaseLabel = new Label("Database:");
				pDatabaseConnection.add(databaseLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				userIdLabel = new Label("User id:");
				pDatabaseConnection.add(userIdLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				passwordLabel = new Label("Password:");
				pDatabaseConnection.add(passwordLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				tableLabel = new Label("Table:");
				pDatabaseConnection.add(tableLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				templateFieldLabel = new Label("TEMPLATE field:");
				pDatabaseConnection.add(templateFieldLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				dbidFieldLabel = new Label("DBID field:");
				pDatabaseConnection.add(dbidFieldLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				hashFieldLabel = new Label("HASH field:");
				pDatabaseConnection.add(hashFieldLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				btnDbConnect = new javax.swing.JButton("Connect");
				pDatabaseConnection.add(btnDbConnect, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
				btnDbConnect.addActionListener(this);
			}
			{
				btnDbReset = new javax.swing.JButton("Reset");
				pDatabaseConnection.add(btnDbReset, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
				btnDbReset.addActionListener(this);
			}
		}
		setSize(314, 618);
	}

	/**
	 * Compares the event source by identity, so each control maps to exactly one handler; combo
	 * box events from changes made in code arrive here too.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Exceptions from any handler are reported to the user.
		try {
			if (e.getSource() == btnDefaultServerPorts) {
				resetServerSettings();
			} else if (e.getSource() == btnDbReset) {
				btnDbResetClick();
			} else if (e.getSource() == btnCheckClusterConnection) {
				btnCheckClusterConnectionClick();
			} else if (e.getSource() == cbDatabaseType) {
				databaseTypeChanged();
			} else if (e.getSource() == rbUseServer) {
				rbUseServerSelect();
			} else if (e.getSource() == rbUseLocalDB) {
				rbUseLocalDBSelect();
			} else if (e.getSource() == btnDbConnect) {
				btnDbConnectClick();
			} else if (e.getSource() == cbTable) {
				cbTableSelect();
			}
		} catch (Exception ex) {
			MessageUtils.showError(this, "Error", ex.getMessage());
		}
	}

	/**
	 * Static, so it replaces the listener for all instances of the panel.
	 */
	public static void setPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		ConnectionSettingsPanel.propertyChangeListener = propertyChangeListener;
	}

	/**
	 * When btnOKClick declines or throws, nothing is written and false is returned. Otherwise
	 * every field is stored, whichever mode is selected, and the file is saved.
	 */
	@Override
	public boolean saveSettings() {
		try {
			if (!btnOKClick()) {
				return false;
			}
		} catch (Exception e) {
			MessageUtils.showError(this, "Error", e.getMessage());
			return false;
		}

		ConnectionSettings settings = ConnectionSettings.getInstance();
		settings.setUseLocalDatabase(this.rbUseLocalDB.isSelected());
		settings.setUseRemoteMatcher(this.rbUseServer.isSelected());
		settings.setMatcherServerAddress(tbServerAddress.getText());
		settings.setMatcherClientPort(Integer.valueOf(nudClientPort.getText()));
		settings.setMatcherAdminPort(Integer.valueOf(nudAdminPort.getText()));
		settings.setDbConnectionType((String)cbDatabaseType.getSelectedItem());
		settings.setDbServer(tbDatabaseServer.getText());
		settings.setDbName(tbDatabase.getText());
		settings.setDbUserId(tbDbUserId.getText());
		settings.setDbPassword(tbDbUserPassword.getText());
		settings.setDbTable((String)cbTable.getSelectedItem());
		settings.setDbTemplateField((String)cbTemplateField.getSelectedItem());
		settings.setDbIdField((String)cbDbIdName.getSelectedItem());
		settings.setDbHashField((String)cbDbHashField.getSelectedItem());
		settings.save();
		if (propertyChangeListener != null) {
			// The event carries null old and new values, so the listener has to read the settings
			// again to see what changed.
			propertyChangeListener.propertyChange(new PropertyChangeEvent(this, "DatabaseConnection", null, null));
		}
		return true;
	}

	@Override
	public String getDisplayName() {
		return "Database connection settings";
	}

	@Override
	public Component getPanel() {
		return this;
	}

	@Override
	public void loadDefaultSettings() {
		// Restores only the server address and ports; the database fields keep their current
		// values.
		resetServerSettings();
	}

	@Override
	public void loadSettings() {
		// The type is applied before the connection fields, and those before the table and column
		// entries, because a type change runs a reset that overwrites the fields and empties the
		// lists.
		updateDatabaseType(ConnectionSettings.getInstance());
		updateServerConnection(ConnectionSettings.getInstance());
		updateDatabaseConnection(ConnectionSettings.getInstance());
		updateDatabaseFields(ConnectionSettings.getInstance());
		setEnabledDatabaseFields(false);
		setEnabledMatchingServerSettings(rbUseServer.isSelected());
	}

}
