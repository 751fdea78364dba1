package com.pelnenor.samples.connection;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.util.MessageUtils;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Random;

/**
 * Representation of ODBC database connection.
 */
public class ODBCDatabaseConnection extends DatabaseConnection {

	public ODBCDatabaseConnection() {
		super("ODBC");

		try {
			// Loads the JDBC-ODBC bridge driver. A failure is shown in an error dialog, and the
			// constructor still completes.
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		} catch (Exception e) {
			MessageUtils.showError(null, "Error", e.getMessage());
		}
	}

	/**
	 * Gets ODBC connection string
	 */
	private String getConnectionString() {
		// The server address is used as the ODBC data source name. Example: "MyDsn" gives
		// jdbc:odbc:MyDsn. Credentials are passed separately, not in the URL.
		return String.format("jdbc:odbc:%s", this.getServerAddress());
	}

	/**
	 * Quotes an SQL identifier using the quote string reported by the driver
	 *
	 * @param connection SQL connection
	 * @param name       Identifier
	 * @return Quoted identifier
	 */
	private static String quoteIdentifier(Connection connection, String name) throws SQLException {
		// JDBC reports a space when quoting is unsupported, and names then pass unquoted. An
		// embedded quote character is doubled.
		String quote = connection.getMetaData().getIdentifierQuoteString();
		if (quote == null || quote.trim().isEmpty()) {
			return name;
		}
		quote = quote.trim();
		return quote + name.replace(quote, quote + quote) + quote;
	}

	/**
	 * Deleting templates is not supported for ODBC connections
	 *
	 * @param templateId Template ID to delete from database
	 */
	private void deleteTemplateInternal(String templateId) throws SQLException {
		// Always throws; this connection type does not delete.
		throw new UnsupportedOperationException();
	}

	/**
	 * Test connection to the database
	 *
	 * @return Value indicating if test was successful
	 */
	@Override
	public boolean checkConnection() throws Exception {
	    Connection connection = null;
	    try {
	        connection = DriverManager.getConnection(this.getConnectionString(), this.getUserId(), this.getPassword());
	        checkCreateDatabase(connection);
	        connection.close();
	        return true;
	    } catch (SQLException ex) {
	    	// SQL errors are shown to the user and reported as false. Other exceptions propagate
	    	// to the caller.
	    	MessageUtils.showError(null, "Error", ex.getMessage());
	        return false;
	    }

	}

	/**
	 * Gets table columns list
	 *
	 * @param tableName Table name
	 * @return List of columns with specified table name
	 */
	@Override
	public String[] getColumns(String tableName) {
		try {
			Connection sqlConnection = DriverManager.getConnection(this.getConnectionString(), this.getUserId(), this.getPassword());

			// The base method closes this connection when it finishes.
			return getColumns(tableName, sqlConnection);
		} catch (SQLException ex) {
			throw new RuntimeException(String.format("Failed to populate table's column list:\n%s", ex.getMessage()), ex);
		}
	}

	/**
	 * Gets database tables list
	 *
	 * @return List of database tables
	 */
	@Override
	public String[] getTables() {
		try {
			Connection sqlConnection = DriverManager.getConnection(this.getConnectionString(), this.getUserId(), this.getPassword());
			return getTables(sqlConnection);

		} catch (SQLException ex) {
			throw new RuntimeException(String.format("Failed to populate table list:\n%s", ex.getMessage()), ex);
		}
	}

	/**
	 * Enroll biometric template in the database
	 *
	 * @param templateId       New detected biometric's ID
	 * @param template         Biometric template to enroll in database
	 * @param additionalFields Dictionary of additional fields with field names and field values
	 */
	@Override
	public void enrollTemplate(String templateId, NTemplate template, HashMap<String, String> additionalFields) throws Exception {
		Connection sqlConnection = null;
		sqlConnection = DriverManager.getConnection(this.getConnectionString(), this.getUserId(), this.getPassword());
			checkCreateDatabase(sqlConnection);
		PreparedStatement statement = null;

		try {
			String command = "";
			StringBuilder additionalCols = new StringBuilder();
			StringBuilder additionalVals = new StringBuilder();
			for (String key : additionalFields.keySet()) {
				additionalCols.append(String.format(", %s", quoteIdentifier(sqlConnection, key)));
				additionalVals.append(", ?");
			}
			// Builds the same statement as the MySQL connection: the ID and template are bound,
			// the hash is a random literal from 0 to 65534, and the extra fields follow in map
			// order.
			command = String.format("INSERT INTO %s (%s, %s, %s%s) VALUES (?, ?, %s%s)",
			 		quoteIdentifier(sqlConnection, getTable()), quoteIdentifier(sqlConnection, getIdColumnName()),
			 		quoteIdentifier(sqlConnection, getTemplateColumnName()), quoteIdentifier(sqlConnection, getHashColumnName()),
			 		additionalCols, new Random().nextInt(65535), additionalVals);
			statement = sqlConnection.prepareStatement(command);

			ByteBuffer buffer = template.save().toByteBuffer();
			byte[] bytes = new byte[buffer.capacity()];
			buffer.clear();
			// clear resets the position to 0 so the full capacity is copied out.
			buffer.get(bytes, 0, bytes.length);
			
			int i = 1;
			statement.setString(i++, templateId);
			statement.setBytes(i++, bytes);
			for (String key : additionalFields.keySet()) {
				statement.setString(i++, additionalFields.get(key));
			}

			statement.addBatch();
			// Turning auto-commit back on commits the batch.
			sqlConnection.setAutoCommit(false);
			statement.executeBatch();
			sqlConnection.setAutoCommit(true);
			
			buffer.clear();
			
			fireDatabaseChanged(new String[]{templateId});
		} finally {
	
			if (sqlConnection != null) {
				sqlConnection.close();
			}
		}
	}

	/**
	 * Deletes multiple templates
	 *
	 * @param templateIds Id of templates to delete
	 */
	@Override
	public void deleteTemplates(String[] templateIds) throws Exception {
		// Throws before touching the database, so no change event is fired.
		throw new UnsupportedOperationException();
	}

	/**
	 * Deletes template from database
	 *
	 * @param templateId Id of template to delete
	 */
	@Override
	public void deleteTemplate(String templateId) throws Exception {
		// Unsupported here, and no change event is fired.
		throw new UnsupportedOperationException();
	}
}
