package com.pelnenor.samples.connection;

import com.pelnenor.biometrics.NTemplate;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Random;

/**
 * Representation of my sql database connection.
 */
public class MySQLDatabaseConnection extends DatabaseConnection {

	public MySQLDatabaseConnection() {
		// The name is always "MySQL".
		super(String.format("MySQL"));
        try {
        	// Loads the driver class so DriverManager can find it. A failure is only printed and
        	// shows up later as a connection error.
        	Class.forName("com.mysql.jdbc.Driver");
        } catch (Exception e) {
        	System.err.println(e);
        }
	}

	/**
	 * Test connection to the database
	 */
	@Override
	public boolean checkConnection() {
	    Connection connection = null;
	    try {
	        connection = DriverManager.getConnection(getConnectionString());
	        checkCreateDatabase(connection);
	        connection.close();
	        return true;
	    } catch (SQLException ex) {
	        if (connection != null) {
	            try {
	                connection.close();
	            } catch (SQLException e) {
	            }
	        }
	        return false;
	    }
	}

	/**
	 * Gets mysql connection string
	 */
	private String getConnectionString() {
		return String.format("jdbc:mysql://%s/%s?user=%s&password=%s&nullCatalogMeansCurrent=true", this.getServerAddress(), this.getDatabaseName(), this.getUserId(), this.getPassword());
	}

	/**
	 * Deletes specific biometric template from MySQL database
	 *
	 * @param templateId Template ID to delete from database
	 */
	private void deleteTemplateInternal(String templateId) throws SQLException {
		Connection sqlConnection = null;
		try {
			sqlConnection = DriverManager.getConnection(this.getConnectionString());
			checkCreateDatabase(sqlConnection);
			PreparedStatement statement = null;
			try {
				// Table and column names come from settings and cannot be bound as parameters, so
				// they are quoted. Only the ID value is bound.
				statement = sqlConnection.prepareStatement(String.format("DELETE FROM %s WHERE %s = ?",
						quoteIdentifier(sqlConnection, getTable()), quoteIdentifier(sqlConnection, getIdColumnName())));
				statement.setString(1, templateId);
				statement.addBatch();
				// Switching auto-commit back on commits the pending batch, as JDBC requires when
				// the mode changes inside a transaction.
				sqlConnection.setAutoCommit(false);
				statement.executeBatch();
				sqlConnection.setAutoCommit(true);
			} catch (SQLException ex) {
				throw new SQLException(String.format("Error while deleting from database: %s", ex.getMessage()));
			}
		} catch (SQLException ex) {
			throw new SQLException("Error communicating with database.");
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
		try {
			for (String templateId : templateIds) {
				deleteTemplateInternal(templateId);
			}

			// Fired once with every ID, only after all deletes succeed. No event is fired if any
			// delete fails.
			fireDatabaseChanged(templateIds);

		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Deletes template from database
	 *
	 * @param templateId Id of template to delete
	 */
	@Override
	public void deleteTemplate(String templateId) throws Exception {
		try {
			deleteTemplateInternal(templateId);

			fireDatabaseChanged(new String[]{templateId});
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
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
		sqlConnection = DriverManager.getConnection(this.getConnectionString());
		
			PreparedStatement statement = null;

			try {
				checkCreateDatabase(sqlConnection);
				String command = "";
				StringBuilder additionalCols = new StringBuilder();
				StringBuilder additionalVals = new StringBuilder();
				// Both loops walk the same unchanged map, so the n-th extra column receives the
				// n-th extra parameter.
				for (String key : additionalFields.keySet()) {
					additionalCols.append(String.format(", %s", quoteIdentifier(sqlConnection, key)));
					additionalVals.append(", ?");
				}
				// Example with extra fields a and b: INSERT INTO t (id, tpl, hash, a, b) VALUES
				// (?, ?, 1234, ?, ?). The hash is a random literal from 0 to 65534, placed inline
				// rather than bound.
				command = String.format("INSERT INTO %s (%s, %s, %s%s) VALUES (?, ?, %s%s)",
				 		quoteIdentifier(sqlConnection, getTable()), quoteIdentifier(sqlConnection, getIdColumnName()),
				 		quoteIdentifier(sqlConnection, getTemplateColumnName()), quoteIdentifier(sqlConnection, getHashColumnName()),
				 		additionalCols, new Random().nextInt(65535), additionalVals);
				statement = sqlConnection.prepareStatement(command);
		
				ByteBuffer buffer = template.save().toByteBuffer();
				// clear sets the position to 0 and the limit to the capacity, so get reads the
				// whole buffer from the start.
				byte[] bytes = new byte[buffer.capacity()];
				buffer.clear();
				buffer.get(bytes, 0, bytes.length);
				
				int i = 1;
				statement.setString(i++, templateId);
				statement.setBytes(i++, bytes);
				for (String key : additionalFields.keySet()) {
					statement.setString(i++, additionalFields.get(key));
				}

				statement.addBatch();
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
	 * Escapes single quotes in string
	 *
	 * @param val String value
	 * @return Escaped string
	 */
	private String escape(String val) {
		int len = val.length();
		StringBuffer buf = new StringBuffer(len);
		for (int i = 0; i < len; i++) {
			if (val.charAt(i) == '\'') {
				buf.append('\'');
			}
			buf.append(val.charAt(i));
		}
		return buf.toString();
	}

	/**
	 * Quotes an SQL identifier using the quote string reported by the driver
	 *
	 * @param connection SQL connection
	 * @param name       Identifier
	 * @return Quoted identifier
	 */
	private static String quoteIdentifier(Connection connection, String name) throws SQLException {
		// JDBC reports a space when quoting is unsupported, and then names are left as they are.
		// Example: with "`", a`b becomes `a``b`.
		String quote = connection.getMetaData().getIdentifierQuoteString();
		if (quote == null || quote.trim().isEmpty()) {
			return name;
		}
		quote = quote.trim();
		return quote + name.replace(quote, quote + quote) + quote;
	}

	/**
	 * Gets table columns list
	 *
	 * @param table Table name
	 */
	@Override
	public String[] getColumns(String table) {
		try {
			Connection sqlConnection = DriverManager.getConnection(this.getConnectionString());
			// Ownership of the connection passes to the base method, which closes it.
			return getColumns(table, sqlConnection);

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

			Connection sqlConnection = DriverManager.getConnection(this.getConnectionString());
			return getTables(sqlConnection);
		} catch (SQLException ex) {
			throw new RuntimeException(String.format("Failed to populate table list:\n%s", ex.getMessage()), ex);
		}
	}

	/**
	 * Gets specific connection configuration string value.
	 */
	@Override
	public String getConfigValue(String configName) {
		if ("Host".equals(configName)) {
			// Default host offered for the "Host" setting. Other names fall back to the base
			// class.
			return "localhost:3306";
		}
		return super.getConfigValue(configName);
	}
}
