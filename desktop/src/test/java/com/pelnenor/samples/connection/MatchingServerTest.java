/*
 * Runs a MatchingServer in the same JVM over a MariaDB database and drives ClusterClient's server
 * mode against it. Before each test, usertbl is dropped, a fresh server is started on ports the
 * system chooses, and the client singleton is pointed at them; after each test the server is
 * closed. Templates come from finger, which draws a seeded ridge pattern, so a probe drawn from
 * seed 5 matches an enrollment from seed 5, while one from seed 7 matches nothing. identify sends
 * a task the way the identification page does and returns the matched ids. The SQLite test swaps
 * the server for one over a SQLite file.
 */
package com.pelnenor.samples.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.NFExtractor;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.cluster.ClusterResult;
import com.pelnenor.cluster.TaskMode;
import com.pelnenor.cluster.TaskParameter;
import com.pelnenor.images.NImage;
import com.pelnenor.samples.fingers.FingerTools;
import com.pelnenor.samples.util.LibraryManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import matchingserver.MatchingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sample's server mode against the matching server stand-in and MariaDB (connection from the
 * system properties mariadb.server, .database, .user and .password): connection check,
 * enrollment into the server's database and matching tasks as the identification and duplicate
 * check pages send them.
 */
public class MatchingServerTest {

	/**
	 * Defaults apply when the system properties are absent; DatabaseTypesTest connects with these
	 * same values.
	 */
	static final String DB_SERVER = System.getProperty("mariadb.server", "localhost:3306");
	static final String DB_NAME = System.getProperty("mariadb.database", "userdb");
	static final String DB_USER = System.getProperty("mariadb.user", "userdb");
	static final String DB_PASSWORD = System.getProperty("mariadb.password", "userdb");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MatchingServer server;
	private ServerConnection serverConnection;
	private final ClusterClient client = ClusterClient.getInstance();

	/** A template with the finger of a generated ridge image whose pattern the seed chooses. */
	static NTemplate finger(File file, long seed) throws Exception {
		// Seeded, so a given seed always draws the same image: both the ovals' centre and the 30
		// spot positions come from r.
		Random r = new Random(seed);
		BufferedImage image = new BufferedImage(256, 320, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 256, 320);
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(4));
		int cx = 100 + r.nextInt(60), cy = 130 + r.nextInt(60);
		// 44 ovals, growing by 18 by 22 pixels per ring and drawn 4 px thick, form the ridges
		// around a centre between (100,130) and (159,189).
		for (int k = 1; k < 45; k++) {
			g.drawOval(cx - 9 * k, cy - 11 * k, 18 * k, 22 * k);
		}
		for (int i = 0; i < 30; i++) {
			// Even spots are white 7-by-7 gaps and odd ones black 3-by-7 bars; they break and join
			// rings at places the seed chooses.
			g.setColor(i % 2 == 0 ? Color.WHITE : Color.BLACK);
			g.fillRect(40 + r.nextInt(176), 40 + r.nextInt(240), i % 2 == 0 ? 7 : 3, 7);
		}
		g.dispose();
		ImageIO.write(image, "png", file);
		NTemplate template = new NTemplate();
		// The PNG is read back as an NImage, and the cast expects the 8-bit gray file to load as
		// an NGrayscaleImage.
		template.addFingers().getRecords().add(new NFExtractor().extract((com.pelnenor.images.NGrayscaleImage) NImage.fromFile(file.getPath()),
				NFPosition.UNKNOWN, NFImpressionType.LIVE_SCAN_PLAIN).getRecord());
		return template;
	}

	/** Starts a server on free ports over an emptied default table. */
	@Before
	public void startServer() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://" + DB_SERVER + "/" + DB_NAME, DB_USER, DB_PASSWORD)) {
			// Dropping usertbl means each test starts with no enrolled templates; the listing test
			// still finds the table, with its four columns, once the server has started.
			c.createStatement().execute("DROP TABLE IF EXISTS usertbl");
		}
		server = new MatchingServer("jdbc:mysql://" + DB_SERVER + "/" + DB_NAME, DB_USER, DB_PASSWORD);
		// Ports 0 and 0 let the system choose them; the chosen ports are read back into the
		// connection.
		server.start(0, 0);
		serverConnection = new ServerConnection();
		serverConnection.setAddress("localhost");
		serverConnection.setClientPort(server.getClientPort());
		serverConnection.setAdminPort(server.getAdminPort());
		// The client is a singleton shared by all tests, so each test points it at its new server.
		client.setServerConnection(serverConnection);
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	/** The connection as the settings page registers it: the default table and its columns. */
	private void useDatabase(DatabaseConnection connection) {
		connection.setTable("usertbl");
		connection.setIdColumnName("dbid");
		connection.setTemplateColumnName("template");
		connection.setHashColumnName("hash_name");
		// The column names are three of the four that getColumns reports for usertbl.
		client.setDatabaseConnection(connection);
	}

	private AcceleratorDatabaseConnection accelerator() {
		AcceleratorDatabaseConnection connection = (AcceleratorDatabaseConnection) client.startDatabaseConnection("Accelerator");
		// The Accelerator connection reaches the database through the server, so it takes the
		// server's address and ports.
		connection.setServerConnection(serverConnection);
		return connection;
	}

	/** The matches of a task as the identification page sends it for fingers, threshold and limit given. */
	private List<String> identify(NTemplate probe, int threshold, int limit) throws Exception {
		// The threshold goes into the first parameter and zero into the second, as the page sends
		// them; the application's settings then add the remaining remote matcher parameters.
		List<TaskParameter> parameters = new ArrayList<>(Arrays.asList(new TaskParameter(0, 100, threshold), new TaskParameter(0, 200, 0)));
		FingerTools.addRemoteMatcherParametersFromApplicationSettings(parameters);
		ClusterClientMatchingTask task = client.addMatchingTask(probe, "SELECT node_id, dbid FROM node_tbl", TaskMode.NORMAL, parameters, limit);
		// Waits until the task has finished, after which task.results holds the matches.
		client.waitMatchingTaskResult(task);
		List<String> ids = new ArrayList<>();
		for (ClusterResult result : task.results) {
			ids.add(result.getId());
		}
		return ids;
	}

	@Test
	public void checkConnectionAnswersWhileTheServerRuns() throws Exception {
		assertTrue(client.checkServerConnection(serverConnection));
		// Closing the server partway through makes the same check fail; stopServer calls close on
		// it again afterwards.
		server.close();
		assertFalse(client.checkServerConnection(serverConnection));
	}

	@Test
	public void acceleratorListsTheServersTablesAndColumns() throws Exception {
		AcceleratorDatabaseConnection connection = accelerator();
		assertTrue(connection.checkConnection());
		assertTrue(Arrays.asList(connection.getTables()).contains("usertbl"));
		assertArrayEquals(new String[] {"template", "dbid", "hash_name", "id"}, connection.getColumns("usertbl"));
	}

	@Test
	public void templateEnrolledThroughTheServerIsIdentified() throws Exception {
		useDatabase(accelerator());
		client.enrollTemplate("anna", finger(folder.newFile(), 5), new HashMap<>());
		client.enrollTemplate("bert", finger(folder.newFile(), 6), new HashMap<>());
		// With threshold 48 and limit 10, a probe redrawn from seed 5 matches anna only, and one
		// from seed 7 matches neither enrolled template.
		assertEquals(Arrays.asList("anna"), identify(finger(folder.newFile(), 5), 48, 10));
		assertEquals(Arrays.asList(), identify(finger(folder.newFile(), 7), 48, 10));
	}

	@Test
	public void templateEnrolledIntoMySqlIsFoundAsDuplicate() throws Exception {
		// Enrollment here goes straight into MariaDB through the MySQL type, and the server finds
		// it by reading the same table.
		MySQLDatabaseConnection connection = (MySQLDatabaseConnection) client.startDatabaseConnection("MySQL");
		connection.setServerAddress(DB_SERVER);
		connection.setDatabaseName(DB_NAME);
		connection.setUserId(DB_USER);
		connection.setPassword(DB_PASSWORD);
		useDatabase(connection);
		NTemplate template = finger(folder.newFile(), 5);
		client.enrollTemplate("anna", template, new HashMap<>());
		// The enrolled template itself is the probe, as the duplicate check sends it.
		assertEquals(Arrays.asList("anna"), identify(template, 48, 10));
	}

	/** The README's start over the SQLite type's default file, in the folder of the libraries the applet loads. */
	@Test
	public void sqliteTypeOnItsDefaultFileWorksWithTheServerOverIt() throws Exception {
		// NCore is loaded as the applet loads it before the SQLite type is asked for its default
		// file.
		LibraryManager.loadLibraries(Arrays.asList("NCore"));
		SQLiteDatabaseConnection connection = (SQLiteDatabaseConnection) client.startDatabaseConnection("SQLite - NSERVER");
		File file = new File(connection.getConfigValue("Database"));
		// Deleting the file makes the server start on a fresh database, and mkdirs ensures its
		// folder exists.
		file.delete();
		file.getParentFile().mkdirs();
		// The MariaDB server from startServer is closed and a new one is opened over the SQLite
		// file; its new ports are written into the shared server connection.
		server.close();
		server = new MatchingServer("jdbc:sqlite:" + file, DB_USER, DB_PASSWORD);
		server.start(0, 0);
		serverConnection.setClientPort(server.getClientPort());
		serverConnection.setAdminPort(server.getAdminPort());
		connection.setDatabaseName(file.getPath());
		assertTrue(connection.checkConnection());
		useDatabase(connection);
		client.enrollTemplate("anna", finger(folder.newFile(), 5), new HashMap<>());
		assertEquals(Arrays.asList("anna"), identify(finger(folder.newFile(), 5), 48, 10));
	}
}
