package com.pelnenor.samples.connection;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.connection.event.DatabaseChangeListener;
import com.pelnenor.samples.connection.event.DatabaseChangedEvent;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * Provides base abstract methods for specific database connections.
 */
public abstract class DatabaseConnection implements Cloneable {

	/** Database connection name */
	private final String name;
	/** Server address */
	private String serverAddress;
	/** Database name */
	private String databaseName;
	/** User id */
	private String userId;
	/** Password */
	private String password;
	/** Table */
	private String table;
	/** ID column name */
	private String idColumnName;
	/** Template column name */
	private String templateColumnName;
	/** Template hash column name */
	private String hashColumnName;

	/** Listeners */
	protected EventListenerList listeners = new EventListenerList();

	/**
	 * Creates database connection with specified name
	 *
	 * @param name Database connection name
	 */
	public DatabaseConnection(String name) {
		// The name is fixed at construction and is the only field that setters cannot change.
		this.name = name;
	}

	//==================================================================
	// Properties
	//==================================================================

	/**
	 * Gets name of this database connection
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets server address
	 */
	public String getServerAddress() {
		return serverAddress;
	}

	/**
	 * Sets server address
	 */
	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	/**
	 * Gets database name
	 */
	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * Sets database name
	 */
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	/**
	 * Gets user id
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Sets user id
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Gets password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Gets table name
	 */
	public String getTable() {
		return table;
	}

	/**
	 * Sets table name
	 */
	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * Gets ID column name
	 */
	public String getIdColumnName() {
		return idColumnName;
	}

	/**
	 * Sets ID column name
	 */
	public void setIdColumnName(String idColumnName) {
		this.idColumnName = idColumnName;
	}

	/**
	 * Gets template column name
	 */
	public String getTemplateColumnName() {
		return templateColumnName;
	}

	/**
	 * Sets template column name
	 */
	public void setTemplateColumnName(String templateColumnName) {
		this.templateColumnName = templateColumnName;
	}

	/**
	 * Gets template hash column name
	 */
	public String getHashColumnName() {
		return hashColumnName;
	}

	/**
	 * Sets template hash column name
	 */
	public void setHashColumnName(String hashColumnName) {
		this.hashColumnName = hashColumnName;
	}

	//==================================================================
	// Public functions
	//==================================================================

	/**
	 * Gets list of tables in the database
	 *
	 * @param sqlConnection SQL connection
	 * @return List of tables in the database
	 */
	public String[] getTables(Connection sqlConnection) {
		try {
			// Runs on the caller's connection before the metadata lookup, so the default table
			// exists and is listed even in an empty database.
			checkCreateDatabase(sqlConnection);
			Statement stmt = null;
			ResultSet result = null;
			try {
				DatabaseMetaData meta = sqlConnection.getMetaData();

				// Null catalog, schema and name pattern match everything. Only entries of type
				// TABLE are returned, so views are left out.
				result = meta.getTables(null, null, null, new String[]{"TABLE"});
				List<String> results = new ArrayList<>();
				while (result.next()) {
					results.add(result.getString("TABLE_NAME"));
				}

				return results.toArray(new String[results.size()]);
			} catch (SQLException ex) {
				throw new RuntimeException(String.format("Failed to populate table list:\n\r%s", ex.getMessage()), ex);
			} finally {
				if (result != null) result.close();
				if (stmt != null) stmt.close();
				// The passed connection is closed on every path, so callers must hand over a fresh
				// connection and not use it afterwards.
				if (sqlConnection != null) sqlConnection.close();
			}
		} catch (SQLException ex) {
			// Failures while closing are also turned into unchecked exceptions.
			throw new RuntimeException(String.format("Failed to populate table list:\n%s", ex.getMessage()), ex);
		}
	}

	/**
	 * Gets list of columns for specified table
	 *
	 * @param tableName Table name
	 * @param sqlConnection database connection
	 * @return List of columns for specified table in database
	 */
	public String[] getColumns(String tableName, Connection sqlConnection) {
		try {
			ResultSet result = null;
			try {
				checkCreateDatabase(sqlConnection);
				List<String> results = new ArrayList<>();
				DatabaseMetaData meta = sqlConnection.getMetaData();
				// The table name is a metadata pattern, so '_' and '%' in it act as wildcards.
				result = meta.getColumns(null, null, tableName, null);
				while (result.next()) {
					results.add(result.getString("COLUMN_NAME"));
				}
				return results.toArray(new String[results.size()]);
			} catch (SQLException ex) {
				// Rethrown so the outer catch wraps it in the same unchecked exception as close
				// failures.
				throw ex;
			} finally {
				if (result != null) result.close();
				// Closes the caller's connection here as well, on success and on failure.
				if (sqlConnection != null) sqlConnection.close();
			}
		} catch (SQLException ex) {
			throw new RuntimeException(String.format("Failed to populate table's column list:\n%s", ex.getMessage()), ex);
		}
	}

	/**
	 * Creates the default user table if it does not exist yet
	 */
	protected void checkCreateDatabase(Connection connection) {
        // Uses backtick quoting and AUTO_INCREMENT, which are MySQL syntax. IF NOT EXISTS makes it
        // harmless to run before every operation.
        final String command = "CREATE TABLE IF NOT EXISTS `usertbl` (`template` BLOB NOT NULL,`dbid` BLOB NOT NULL,`hash_name` INTEGER NOT NULL,`id` INTEGER AUTO_INCREMENT PRIMARY KEY NOT NULL);";
        Statement statement = null;
        try {
            statement = connection.createStatement();
            statement.execute(command);
        } catch (SQLException ex) {
        	// Errors are only printed, so the caller carries on whether or not the table was
        	// created.
        	ex.printStackTrace();
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
	}

	/**
	 * Test connection to the database
	 */
	public abstract boolean checkConnection() throws Exception;

	/**
	 * Enroll biometric template in the database
	 *
	 * @param templateId       New detected biometric's ID
	 * @param template         Biometric template to enroll in database
	 * @param additionalFields Dictionary of additional fields with field names and field values
	 */
	public abstract void enrollTemplate(String templateId, NTemplate template, HashMap<String, String> additionalFields) throws Exception;

	/**
	 * Delete template from database
	 *
	 * @param templateId Template ID to delete from database
	 */
	public abstract void deleteTemplate(String templateId) throws Exception;

	/**
	 * Gets table columns list
	 *
	 * @param tableName Table name
	 */
	public abstract String[] getColumns(String tableName);

	/**
	 * Gets database tables list
	 */
	public abstract String[] getTables();

	/**
	 * Deletes multiple templates
	 *
	 * @param templateIds Id of templates to delete
	 */
	public void deleteTemplates(String[] templateIds) throws Exception {	
		// Deletes one ID at a time. A failure stops the loop, and IDs already deleted stay
		// deleted.
		for (String templateId : templateIds) {
			deleteTemplate(templateId);
			
		}
	}

	/**
	 * Gets specific connection configuration string value.
	 */
	public String getConfigValue(String configName) {
		// The base class returns null for every name. Subclasses answer the keys they know.
		return null;
	}

	/**
	 * Makes a shallow copy of the DBConnection
	 *
	 * @return copy of object parameters
	 */
	@Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields by reference, so the copy shares the listener list with the
        // original. A listener added to either one is notified by both.
        return super.clone();
    }

	//==================================================================
	// Event handling
	//==================================================================

	/**
	 * Fires database changed event
	 */
	protected void fireDatabaseChanged(String[] ids) throws Exception {
        Object[] listenerList = listeners.getListenerList();
        // EventListenerList stores class and listener pairs in one flat array: the type at even
        // index i and the listener at i + 1. Walking from the end notifies the most recently added
        // listener first.
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == DatabaseChangeListener.class) {
                ((DatabaseChangeListener) listenerList[i + 1]).databaseChanged(new DatabaseChangedEvent(this, ids));
            }
        }
	}

	/**
	 * Add specific database connection event listener.
	 *
	 * @param listener DatabaseChangeListener object to attach
	 */
	public final synchronized void addDatabaseChangeListener(DatabaseChangeListener listener) {
		listeners.add(DatabaseChangeListener.class, listener);
	}

	/**
	 * Remove specific database connection event listener.
	 *
	 * @param listener DatabaseChangeListener object to detach
	 */
	public final synchronized void removeDatabaseChangeListener(DatabaseChangeListener listener) {
		listeners.remove(DatabaseChangeListener.class, listener);
	}
}
