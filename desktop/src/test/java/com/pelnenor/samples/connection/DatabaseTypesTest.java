package com.pelnenor.samples.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Connecting to the server database of each type that goes straight to its database and reading
 * its tables and the default table's columns, as the settings page's Connect does: MySQL against
 * MariaDB, SQLite on a file, and ODBC through a data source (in the odbc.ini file that the ODBCINI
 * environment variable names) that points at MariaDB. The user also sees a second database,
 * userdb_other, with a table of the same name: the lists keep to the connection's own database.
 * The Accelerator type is in {@link MatchingServerTest}.
 */
public class DatabaseTypesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String[] COLUMNS = {"template", "dbid", "hash_name", "id"};

	@BeforeClass
	public static void tableOfTheSameNameInTheSecondDatabase() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://" + MatchingServerTest.DB_SERVER + "/userdb_other", MatchingServerTest.DB_USER,
				MatchingServerTest.DB_PASSWORD)) {
			c.createStatement().execute("CREATE TABLE IF NOT EXISTS usertbl (other INTEGER)");
		}
	}

	private static DatabaseConnection connect(String type, String server, String database, String user, String password) throws Exception {
		DatabaseConnection connection = ClusterClient.getInstance().startDatabaseConnection(type);
		connection.setServerAddress(server);
		connection.setDatabaseName(database);
		connection.setUserId(user);
		connection.setPassword(password);
		assertTrue(connection.checkConnection());
		assertEquals(1, Collections.frequency(Arrays.asList(connection.getTables()), "usertbl"));
		return connection;
	}

	@Test
	public void mySqlListsTablesAndColumns() throws Exception {
		DatabaseConnection connection = connect("MySQL", MatchingServerTest.DB_SERVER, MatchingServerTest.DB_NAME, MatchingServerTest.DB_USER,
				MatchingServerTest.DB_PASSWORD);
		assertArrayEquals(COLUMNS, connection.getColumns("usertbl"));
	}

	@Test
	public void sqliteListsTablesAndColumns() throws Exception {
		DatabaseConnection connection = connect("SQLite - NSERVER", "", new File(folder.getRoot(), "database.db").getPath(), "", "");
		assertArrayEquals(COLUMNS, connection.getColumns("usertbl"));
	}

	@Test
	public void odbcListsTablesAndColumnsOfItsDataSource() throws Exception {
		String[] server = MatchingServerTest.DB_SERVER.split(":");
		Files.writeString(new File(System.getenv("ODBCINI")).toPath(), "[sampledb]\nDriver = MariaDB\nServer = " + server[0] + "\nPort = " + server[1]
				+ "\nDatabase = " + MatchingServerTest.DB_NAME + "\n");
		DatabaseConnection connection = connect("ODBC", "sampledb", "", MatchingServerTest.DB_USER, MatchingServerTest.DB_PASSWORD);
		assertArrayEquals(COLUMNS, connection.getColumns("usertbl"));
	}
}
