/*
 * Keeps one shared SQLite connection to a file named Biometric.db. The file is placed in the
 * settings folder when that folder can be resolved; otherwise the bare file name is used, relative
 * to the current directory. When the file is missing, the constructor creates it with the
 * Templates and Images tables; later runs just open it. Templates are looked up by TemplateId with
 * prepared statements, and the record list is built once from the same connection through
 * RecordCollection. dispose closes the connection and sets the field to null.
 */
package com.pelnenor.samples;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.lang.NDisposable;
import com.pelnenor.samples.util.SettingsUtils;
import com.pelnenor.samples.util.Utils;

import java.io.File;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * UI database<br>
 * this class stores/retrieves templates into/from an SQLite database file named "Biometric.db"
 */
public final class Database implements NDisposable {

	private String fileName;
	private RecordCollection records = null;
	private Connection connection = null;
	private static Database instance;

	/**
	 * Builds the instance, and so opens the database, on the first call and returns the cached one
	 * afterwards; if the constructor throws, instance stays null and the next call tries again.
	 */
	public static Database getInstance() throws Exception {
		if (instance != null) {
			return instance;
		} else {
			return instance = new Database();
		}
	}

	private Database() throws Exception {
		String localFileName = "Biometric.db";
		try {
			fileName = Utils.combinePath(SettingsUtils.getSettingsFolder(), localFileName);
		} catch (Exception e) {
			//if settings folder is unavailable, or there is no permission to get the folder
			fileName = localFileName;
		}
		// A missing file means a new database: connecting through the SQLite driver creates the
		// file, both tables are created on that connection, and the connection is kept.
		if (!new File(fileName).exists()) {
			// create database
			Connection conn = DriverManager.getConnection(getConnectionString());
			String command = "CREATE TABLE \"Templates\" (\"Id\" INTEGER PRIMARY KEY,\"TemplateId\" TEXT NOT NULL,\"Template\" BLOB NOT NULL);";
			Statement statement = conn.createStatement();
			statement.execute(command);
			statement.close();
			// Images keys each stored image by template, biometric type, record index, generation
			// index and frame index.
			command = "CREATE TABLE Images (\"Id\" INTEGER PRIMARY KEY, \"TemplateId\" INTEGER NOT NULL, \"BiometricType\" INTEGER NOT NULL, \"RecordIndex\" INTEGER NOT NULL, \"GenIndex\" INTEGER NOT NULL, \"FrameIndex\" INTEGER NOT NULL, \"Image\" BLOB NOT NULL);";
			statement = conn.createStatement();
			statement.execute(command);
			statement.close();
			connection = conn;
		} else {
			connection = DriverManager.getConnection(getConnectionString());
		}
	}

	private String getConnectionString() {
		return String.format("jdbc:sqlite:%s", fileName);
	}

	/**
	 * Built on first call, which loads every stored template into memory; later calls return the
	 * same object, so inserts must go through it to keep the list in step with the table.
	 */
	public RecordCollection getRecords() throws Exception {
		if (records == null) {
			records = new RecordCollection(connection);
		}
		return records;
	}

	/**
	 * True when at least one row has the given TemplateId; only the presence of a first row is
	 * checked.
	 */
	public boolean getContainsTemplate(String templateId) throws SQLException {
		connection.getWarnings();
		PreparedStatement stat = connection.prepareStatement("SELECT Template FROM Templates WHERE TemplateId=?");
		stat.setString(1, templateId);
		ResultSet res = stat.executeQuery();
		boolean result = res.next();
		res.close();
		stat.close();
		return result;
	}

	/**
	 * Parses the blob of the first matching row, or returns null when no row matches; the
	 * statement is closed even if parsing throws.
	 */
	public NTemplate getTemplate(String templateId) throws Exception {
		NTemplate template = null;
		connection.getWarnings();
		PreparedStatement stat = connection.prepareStatement("SELECT Template FROM Templates WHERE TemplateId=?");
		try {
			stat.setString(1, templateId);
			ResultSet res = stat.executeQuery();
			if (res.next()) {
				byte[] templateData = res.getBytes("Template");
				template = new NTemplate(ByteBuffer.wrap(templateData));
			}
			res.close();
		} finally {
			stat.close();
		}
		return template;
	}

	/**
	 * A close failure is ignored and the field is still cleared, so a second call does nothing.
	 */
	public void dispose() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {

			}
			connection = null;
		}
	}
}
