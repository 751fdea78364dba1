/*
 * Stores biometric templates in a local SQLite file and reads its tables and columns. Each
 * operation opens its own JDBC connection from getConnectionString() and calls checkCreateDatabase
 * before writing. It then runs a prepared statement and closes the connection. Successful deletes
 * and enrolls report the affected ids through fireDatabaseChanged. The "Database" setting is a
 * file path built from the library directory, the platform and the server type.
 */
package com.pelnenor.samples.connection;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.util.LibraryManager;
import com.pelnenor.samples.util.Utils;
import com.sun.jna.Platform;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Random;

public class SQLiteDatabaseConnection extends DatabaseConnection {
	/**
	 * Server type; its name picks the database subfolder in getConfigValue and appears in the
	 * display name.
	 */
	private ServerType type; 
	
    /**
     * Defaults to the NSERVER database.
     */
    public SQLiteDatabaseConnection(){
    	this(ServerType.NSERVER);
    }
    
    public SQLiteDatabaseConnection(ServerType serverType) {
        // With the default enum toString this gives, for example, "SQLite - NSERVER".
        super(String.format("SQLite - %s",serverType));
        this.type = serverType;
        try {
            // Loads the SQLite driver class so DriverManager can resolve "jdbc:sqlite:" URLs. A
            // failure is only printed, and later getConnection calls then throw instead.
            Class.forName("org.sqlite.JDBC");
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    @Override
    public boolean checkConnection() {
        // Returns true only if the connection opens and the table check succeeds. RuntimeException
        // is caught too, because checkCreateDatabase wraps its SQLException in one.
        Connection connection = null;
        try {
            connection = DriverManager.getConnection(getConnectionString());
            checkCreateDatabase(connection);
            connection.close();
            return true;
        } catch (SQLException | RuntimeException ex) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                }
            }
            return false;
        }
    }

    private String getConnectionString() {
        // The URL holds only the database name, with no host or credentials. For example, a name
        // of "database.db" gives "jdbc:sqlite:database.db".
        return String.format("jdbc:sqlite:%s", getDatabaseName());
    }

    /**
     * Opens a new connection for each id. The outer catch also catches the detailed SQLException
     * thrown by the inner catch, so every failure reaches the caller with the message "Error
     * communicating with database."
     */
    private void deleteTemplateInternal(String templateId) throws SQLException {
        Connection sqlConnection = null;
        try {
            sqlConnection = DriverManager.getConnection(getConnectionString());
            checkCreateDatabase(sqlConnection);
            PreparedStatement statement = null;
            try {
                // Table and column names cannot be bound parameters, so they are formatted into
                // the SQL. Only the id value is bound.
                statement = sqlConnection.prepareStatement(String.format("DELETE FROM %s WHERE %s = ?", getTable(), getIdColumnName()));
                statement.setString(1, templateId);
                statement.addBatch();
                // Auto-commit is off while the batch runs. Under JDBC, turning it back on commits
                // the open transaction, so the delete is committed only if executeBatch succeeds.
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

    @Override
    public void deleteTemplates(String[] templateIds) throws Exception {
        try {
            for (String templateId : templateIds) {
                deleteTemplateInternal( templateId);
            }
            fireDatabaseChanged(templateIds);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void deleteTemplate(String templateId) throws Exception {
        try {
            deleteTemplateInternal(templateId);
            fireDatabaseChanged(new String[] { templateId });
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void enrollTemplate(String templateId, NTemplate template, HashMap<String, String> additionalFields) throws Exception {
        Connection sqlConnection = null;
        // The connection opens outside the try, so if getConnection throws there is nothing to
        // close.
        sqlConnection = DriverManager.getConnection(getConnectionString());
        PreparedStatement statement = null;
        try {
            checkCreateDatabase(sqlConnection);
            String command = "";
            StringBuilder additionalCols = new StringBuilder();
            StringBuilder additionalVals = new StringBuilder();
            for (String key : additionalFields.keySet()) {
                additionalCols.append(String.format(", %s", key));
                additionalVals.append(", ?");
            }
            command = String.format("INSERT INTO %s (%s, %s, %s%s) VALUES (?, ?, %s%s)",
                    getTable(), getIdColumnName(), getTemplateColumnName(),
                    getHashColumnName(), additionalCols, new Random().nextInt(65535), additionalVals);

            statement = sqlConnection.prepareStatement(command);

            // The copy is sized to the buffer's capacity. clear() sets the position to 0 and the
            // limit to the capacity, so get reads every byte of the buffer.
            ByteBuffer buffer = template.save().toByteBuffer();
            byte[] bytes = new byte[buffer.capacity()];
            buffer.clear();
            buffer.get(bytes, 0, bytes.length);
            // Parameter indexes start at 1: the id, then the template bytes, then the extra
            // values. Both loops walk the same unmodified HashMap keySet, so the values match the
            // column order.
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
            // Listeners are notified only after the insert has been committed.
            fireDatabaseChanged(new String[]{templateId});
        } finally {
            if (sqlConnection != null) {
                sqlConnection.close();
            }
        }
    }

    /**
     * Doubles each single quote, so "O'Neil" becomes "O''Neil"; every other character is copied
     * unchanged.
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

    @Override
    public String[] getColumns(String table) {
        try {
            // Passes the user id and password to DriverManager, then delegates to the inherited
            // getColumns(table, connection).
            Connection sqlConnection = DriverManager.getConnection(getConnectionString(), getUserId(), getPassword());
            return getColumns(table,sqlConnection);
        } catch (SQLException ex) {
            throw new RuntimeException(String.format("Failed to populate table's column list:\n%s", ex.getMessage()), ex);
        }
    }

    @Override
    public String[] getTables() {
        try {
            // Same pattern as getColumns, delegating to the inherited getTables(connection).
            Connection sqlConnection = DriverManager.getConnection(getConnectionString(), getUserId(), getPassword());
            return getTables(sqlConnection);
        } catch (SQLException ex) {
            throw new RuntimeException(String.format("Failed to populate table list:\n%s", ex.getMessage()), ex);
        }
    }
    
    @Override
    public String getConfigValue(String configName) {
    	// Host, User and Password answer empty strings, because the SQLite URL built here uses
    	// only the database file.
    	if ("Host".equals(configName))
		{
			return "";
		} else if ("User".equals(configName))
		{
			return "";
		} else if ("Password".equals(configName))
		{
			return "";
		} else if ("Database".equals(configName))
		{
			String currentDir = LibraryManager.getLibraryPath();
            // With no library path there is no database path, so null is returned.
            if (currentDir == null) {
                return null;
            }
            // Any platform other than Mac or Linux uses a backslash path below the library
            // directory, for example "Server\NSERVER\database.db".
            if (!Platform.isMac() && !Platform.isLinux()) {
                return Utils.combinePath(currentDir, String.format("Server\\%s\\%s",type, "database.db"));
            } else {
                // On Mac and Linux the last segment of the library directory is dropped first. For
                // example "/opt/app/lib" becomes "/opt/app", and "Linux_x86/NSERVER/database.db"
                // is combined with it. Without a separator the result is null.
                int index = currentDir.lastIndexOf(Utils.FILE_SEPARATOR);
                if (index == -1) {
                    return null;
                }
                currentDir = currentDir.substring(0,index);
                if(Platform.isLinux()) {
                    return Utils.combinePath(currentDir, String.format("Linux_x86/%s/%s",type,"database.db"));
                }
                return Utils.combinePath(currentDir, String.format("MacOSX_universal/%s/%s",type,"database.db"));
            }
		}
		// Any other setting name is answered by the base class.
		return super.getConfigValue(configName);
    }

    @Override
    protected void checkCreateDatabase(Connection connection) {
        // IF NOT EXISTS makes the statement a no-op after the first run, which is why it can be
        // issued before every operation.
        String command = "CREATE TABLE IF NOT EXISTS `usertbl` (`template` BLOB NOT NULL,`dbid` BLOB NOT NULL,`hash_name` INTEGER NOT NULL,`id` INTEGER PRIMARY KEY NOT NULL);";

        Statement statement = null;
        try {
            statement = connection.createStatement();
            statement.execute(command);
            statement.close();
        } catch (SQLException ex) {
            // Errors are passed on to the caller, so a connection without the table is not
            // reported as ready.
            throw new RuntimeException(ex);
        }
    }
}
