/*
 * Keeps the program's connection choices in one shared object, read from an XML file by the Simple
 * XML Persister on first use and written back only when save is called. The setters change memory
 * only, so a change lasts past a restart only after save. Field initializers give the values for
 * anything the file lacks.
 */
package com.pelnenor.samples.connection;

import com.pelnenor.samples.util.SettingsUtils;
import com.pelnenor.samples.util.Utils;

import java.io.File;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Where templates go: the local database, or a matching server with the database it matches
 * against. Kept in "connection.xml" in the settings folder. Defaults: the local database, a server
 * on localhost with client port 25452 and admin port 24932, the database values the settings page
 * resets to, and the user table that the database connections create.
 */
@Default(required = false)
public final class ConnectionSettings {

	/**
	 * Set once by getInstance; every later call returns this same object, so a setter's change is
	 * seen everywhere and the file is not read again.
	 */
	private static ConnectionSettings instance;

	/**
	 * Read from the file on the first call; a missing or unreadable file gives the defaults.
	 */
	public static ConnectionSettings getInstance() {
		if (instance == null) {
			instance = load();
		}
		return instance;
	}

	/**
	 * Built from the settings folder when an instance is made, so load can find the file before
	 * any settings are read.
	 */
	private String filename = SettingsUtils.getSettingsFolder() + Utils.FILE_SEPARATOR + "connection.xml";
	private boolean useLocalDatabase = true;
	/**
	 * False until the file or a setter turns it on, while useLocalDatabase starts true.
	 */
	private boolean useRemoteMatcher;
	private String matcherServerAddress = "localhost";
	private int matcherClientPort = 25452;
	private int matcherAdminPort = 24932;
	/**
	 * The same string that AcceleratorDatabaseConnection passes to its constructor.
	 */
	private String dbConnectionType = "Accelerator";
	private String dbServer = "localhost";
	private String dbName = "userdb";
	private String dbUserId = "userdb";
	private String dbPassword = "userdb";
	private String dbTable = "usertbl";
	private String dbTemplateField = "template";
	private String dbIdField = "dbid";
	private String dbHashField = "hash_name";

	private ConnectionSettings() {
	}

	/**
	 * Makes a defaults object first, which supplies the file path; that object is returned
	 * unchanged when there is no file or reading fails.
	 */
	private static ConnectionSettings load() {
		ConnectionSettings settings = new ConnectionSettings();
		File file = new File(settings.filename);
		if (file.exists()) {
			try {
				// Persister builds a fresh object, so the field initializers run and, with
				// required set to false, an element missing from the file keeps its default; a
				// file holding only useRemoteMatcher still gets client port 25452.
				return new Persister().read(ConnectionSettings.class, file);
			} catch (Exception e) {
				// A broken file is only printed; it stays on disk until the next save overwrites
				// it.
				e.printStackTrace();
			}
		}
		return settings;
	}

	/**
	 * Write failures are printed, not thrown.
	 */
	public void save() {
		Serializer serializer = new Persister();
		try {
			// Replaces the whole file with this object's current values.
			serializer.write(this, new File(filename));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getUseLocalDatabase() {
		return useLocalDatabase;
	}

	public void setUseLocalDatabase(boolean useLocalDatabase) {
		this.useLocalDatabase = useLocalDatabase;
	}

	public boolean isUseRemoteMatcher() {
		return useRemoteMatcher;
	}

	public void setUseRemoteMatcher(boolean useRemoteMatcher) {
		this.useRemoteMatcher = useRemoteMatcher;
	}

	public String getMatcherServerAddress() {
		return matcherServerAddress;
	}

	public void setMatcherServerAddress(String matcherServerAddress) {
		this.matcherServerAddress = matcherServerAddress;
	}

	public int getMatcherClientPort() {
		return matcherClientPort;
	}

	public void setMatcherClientPort(int matcherClientPort) {
		this.matcherClientPort = matcherClientPort;
	}

	public int getMatcherAdminPort() {
		return matcherAdminPort;
	}

	public void setMatcherAdminPort(int matcherAdminPort) {
		this.matcherAdminPort = matcherAdminPort;
	}

	public String getDbConnectionType() {
		return dbConnectionType;
	}

	public void setDbConnectionType(String dbConnectionType) {
		this.dbConnectionType = dbConnectionType;
	}

	public String getDbServer() {
		return dbServer;
	}

	public void setDbServer(String dbServer) {
		this.dbServer = dbServer;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbUserId() {
		return dbUserId;
	}

	public void setDbUserId(String dbUserId) {
		this.dbUserId = dbUserId;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public String getDbTable() {
		return dbTable;
	}

	public void setDbTable(String dbTable) {
		this.dbTable = dbTable;
	}

	public String getDbTemplateField() {
		return dbTemplateField;
	}

	public void setDbTemplateField(String dbTemplateField) {
		this.dbTemplateField = dbTemplateField;
	}

	public String getDbIdField() {
		return dbIdField;
	}

	public void setDbIdField(String dbIdField) {
		this.dbIdField = dbIdField;
	}

	public String getDbHashField() {
		return dbHashField;
	}

	public void setDbHashField(String dbHashField) {
		this.dbHashField = dbHashField;
	}
}
