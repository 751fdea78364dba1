/*
 * Stand-in for the matching server (a cluster that commands other machines), which can't be had
 * here: a plain server on this machine that answers the desktop sample's ClusterClient.
 */
package matchingserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Matching;

/**
 * The matching server stand-in. It keeps its templates in one database (a JDBC URL, user and
 * password given when it starts; by default the sample's MySQL defaults) and listens on two
 * ports: the client port takes matching tasks, the admin port lists the database's tables and
 * columns and enrolls templates (the sample's "Accelerator" database type).
 * <p>
 * The protocol is plain text in UTF-8: a request is one line of tab-separated fields; the answer
 * is "OK" or "ERROR&lt;tab&gt;message", then its lines, then an empty line. Requests:
 * <ul>
 * <li>both ports: {@code CHECK}</li>
 * <li>admin port: {@code TABLES}; {@code COLUMNS table}; {@code ENROLL table idColumn
 * templateColumn hashColumn hash id base64Template}</li>
 * <li>client port: {@code TASK table idColumn templateColumn mode maxResults parameters
 * base64Probe query}, parameters as {@code part:id=value} joined by commas; the answer lines are
 * {@code id<tab>score}, best first.</li>
 * </ul>
 * A task scores the probe against every template of the table with the native stand-in's
 * matching ({@link Matching#scores}); parameter 100 is the matching threshold, the others are
 * matcher parameters. The task's query selects the nodes of a cluster and the templates each
 * holds; this server is one node that holds them all, so it matches against every one.
 */
public final class MatchingServer implements AutoCloseable {

	/** Task parameter id of the matching threshold. */
	private static final int THRESHOLD = 100;

	private final String url;
	private final String user;
	private final String password;
	private final List<ServerSocket> sockets = new ArrayList<>();
	private final List<Thread> listeners = new ArrayList<>();

	public MatchingServer(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * Starts: {@code [clientPort adminPort [jdbcUrl [user [password]]]]}, by default 25452, 24932
	 * and the database userdb on localhost:3306 as user userdb; runs until it is stopped.
	 */
	public static void main(String[] args) throws IOException, InterruptedException {
		int clientPort = args.length > 0 ? Integer.parseInt(args[0]) : 25452;
		int adminPort = args.length > 1 ? Integer.parseInt(args[1]) : 24932;
		MatchingServer server = new MatchingServer(args.length > 2 ? args[2] : "jdbc:mysql://localhost:3306/userdb", args.length > 3 ? args[3] : "userdb",
				args.length > 4 ? args[4] : "userdb");
		server.start(clientPort, adminPort);
		System.out.println("Matching server: client port " + server.getClientPort() + ", admin port " + server.getAdminPort() + ", database " + server.url);
		Thread.currentThread().join();
	}

	/**
	 * Creates the sample's default template table when the database lacks it (SQLite numbers an
	 * INTEGER PRIMARY KEY itself, MySQL needs AUTO_INCREMENT), then listens on the ports (0 picks a
	 * free one).
	 */
	public void start(int clientPort, int adminPort) throws IOException {
		try (Connection c = connect()) {
			String id = url.startsWith("jdbc:sqlite:") ? "INTEGER PRIMARY KEY" : "INTEGER AUTO_INCREMENT PRIMARY KEY";
			c.createStatement().execute("CREATE TABLE IF NOT EXISTS `usertbl` (`template` BLOB NOT NULL,`dbid` BLOB NOT NULL,`hash_name` INTEGER NOT NULL,`id` " + id + " NOT NULL);");
		} catch (SQLException e) {
			System.err.println("Matching server: no default table: " + e.getMessage());
		}
		listen(clientPort, false);
		listen(adminPort, true);
	}

	public int getClientPort() {
		return sockets.get(0).getLocalPort();
	}

	public int getAdminPort() {
		return sockets.get(1).getLocalPort();
	}

	/**
	 * Stops listening, once each listener has left its accept (until then a sandboxed network may
	 * still take connections); requests being answered finish.
	 */
	@Override
	public void close() throws IOException {
		for (ServerSocket s : sockets) {
			s.close();
		}
		for (Thread t : listeners) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void listen(int port, boolean admin) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		sockets.add(server);
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread h = new Thread(() -> serve(s, admin));
					h.setDaemon(true);
					h.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "matching server " + port);
		t.setDaemon(true);
		t.start();
		listeners.add(t);
	}

	private void serve(Socket socket, boolean admin) {
		try (socket; PrintWriter out = new PrintWriter(socket.getOutputStream(), false, StandardCharsets.UTF_8)) {
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			if (line == null) {
				return;
			}
			String[] f = line.split("\t", -1);
			List<String> answer;
			try {
				answer = switch (admin ? "admin " + f[0] : f[0]) {
				case "CHECK", "admin CHECK" -> List.of();
				case "admin TABLES" -> names(null);
				case "admin COLUMNS" -> names(f[1]);
				case "admin ENROLL" -> enroll(f);
				case "TASK" -> task(f);
				default -> throw new IllegalArgumentException("Unknown request: " + f[0]);
				};
				out.print("OK\n");
			} catch (Exception e) {
				answer = List.of();
				out.print("ERROR\t" + String.valueOf(e.getMessage()).replace('\n', ' ') + "\n");
			}
			for (String a : answer) {
				out.print(a + "\n");
			}
			out.print("\n");
		} catch (IOException e) {
			// the client went away
		}
	}

	private Connection connect() throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}

	private static String quote(Connection c, String name) throws SQLException {
		String q = c.getMetaData().getIdentifierQuoteString().trim();
		return q.isEmpty() ? name : q + name.replace(q, q + q) + q;
	}

	/** The database's tables, or a table's columns. */
	private List<String> names(String table) throws SQLException {
		try (Connection c = connect()) {
			DatabaseMetaData meta = c.getMetaData();
			List<String> names = new ArrayList<>();
			try (ResultSet r = table == null ? meta.getTables(c.getCatalog(), null, null, new String[] {"TABLE"}) : meta.getColumns(c.getCatalog(), null, table, null)) {
				while (r.next()) {
					names.add(r.getString(table == null ? "TABLE_NAME" : "COLUMN_NAME"));
				}
			}
			return names;
		}
	}

	private List<String> enroll(String[] f) throws SQLException {
		try (Connection c = connect();
				PreparedStatement s = c.prepareStatement(String.format("INSERT INTO %s (%s, %s, %s) VALUES (?, ?, ?)", quote(c, f[1]), quote(c, f[2]), quote(c, f[3]), quote(c, f[4])))) {
			s.setString(1, f[6]);
			s.setBytes(2, Base64.getDecoder().decode(f[7]));
			s.setInt(3, Integer.parseInt(f[5]));
			s.executeUpdate();
		}
		return List.of();
	}

	private List<String> task(String[] f) throws SQLException, IOException {
		if (!f[4].equals("NORMAL")) {
			throw new IllegalArgumentException("Unknown task mode: " + f[4]);
		}
		int max = Integer.parseInt(f[5]);
		Map<Integer, Integer> parameters = new HashMap<>();
		for (String p : f[6].isEmpty() ? new String[0] : f[6].split(",")) {
			String[] idValue = p.substring(p.indexOf(':') + 1).split("=");
			parameters.put(Integer.valueOf(idValue[0]), Integer.valueOf(idValue[1]));
		}
		int threshold = parameters.getOrDefault(THRESHOLD, 0);
		List<String> ids = new ArrayList<>();
		List<byte[]> templates = new ArrayList<>();
		try (Connection c = connect();
				PreparedStatement s = c.prepareStatement(String.format("SELECT %s, %s FROM %s", quote(c, f[2]), quote(c, f[3]), quote(c, f[1])));
				ResultSet r = s.executeQuery()) {
			while (r.next()) {
				ids.add(r.getString(1));
				templates.add(r.getBytes(2));
			}
		}
		int[] scores = Matching.scores(Base64.getDecoder().decode(f[7]), templates, parameters);
		List<Integer> found = new ArrayList<>();
		for (int i = 0; i < scores.length; i++) {
			if (scores[i] > 0 && scores[i] >= threshold) {
				found.add(i);
			}
		}
		found.sort(Comparator.comparingInt(i -> -scores[i]));
		List<String> answer = new ArrayList<>();
		for (int i : found.subList(0, Math.min(max, found.size()))) {
			answer.add(ids.get(i) + "\t" + scores[i]);
		}
		return answer;
	}
}
