package com.pelnenor.samples.connection;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.cluster.ClusterResult;
import com.pelnenor.cluster.TaskMode;
import com.pelnenor.cluster.TaskParameter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

/**
 * The program's client of a matching server: the server connection, the database connection that
 * templates are enrolled into, and the database types that can be chosen.
 * <p>
 * The server speaks plain text in UTF-8: a request is one line of tab-separated fields; the answer
 * is "OK" or "ERROR", a tab and a message, then its lines, then an empty line. Tasks go to the
 * client port, the administration (the server's own database) to the admin port.
 */
public final class ClusterClient {

	private static final int CONNECT_TIMEOUT = 3000;

	private static ClusterClient instance;

	/**
	 * One prototype of each database type; a connection is started as a copy of one.
	 */
	private final DatabaseConnection[] databaseConnections = {new AcceleratorDatabaseConnection(), new MySQLDatabaseConnection(),
			new ODBCDatabaseConnection(), new SQLiteDatabaseConnection(ServerType.NSERVER), new SQLiteDatabaseConnection(ServerType.NCLUSTERSERVER)};
	private ServerConnection serverConnection;
	private DatabaseConnection databaseConnection;

	private ClusterClient() {
	}

	public static synchronized ClusterClient getInstance() {
		if (instance == null) {
			instance = new ClusterClient();
		}
		return instance;
	}

	public String[] getAvailableDatabaseTypes() {
		String[] names = new String[databaseConnections.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = databaseConnections[i].getName();
		}
		return names;
	}

	/**
	 * The prototype of the named type, or null when there is no such type.
	 */
	public DatabaseConnection getDefaultDatabaseConnection(String name) {
		for (DatabaseConnection connection : databaseConnections) {
			if (connection.getName().equals(name)) {
				return connection;
			}
		}
		return null;
	}

	/**
	 * A new connection of the named type, or null when there is no such type.
	 */
	public DatabaseConnection startDatabaseConnection(String name) {
		DatabaseConnection prototype = getDefaultDatabaseConnection(name);
		if (prototype == null) {
			return null;
		}
		try {
			return (DatabaseConnection) prototype.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True when the server answers the check on both its client port and its admin port.
	 */
	public boolean checkServerConnection(ServerConnection connection) {
		try {
			request(connection, false, "CHECK");
			request(connection, true, "CHECK");
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	/**
	 * Sends a request to the server's admin port (admin) or client port and returns the lines of
	 * its answer; an IOException when the server can't be reached, an IllegalStateException with
	 * the server's message when it refuses.
	 */
	List<String> request(ServerConnection connection, boolean admin, String... fields) throws IOException {
		try (Socket socket = send(connection, admin, fields)) {
			return receive(socket);
		}
	}

	private static Socket send(ServerConnection connection, boolean admin, String... fields) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(connection.getAddress(), admin ? connection.getAdminPort() : connection.getClientPort()), CONNECT_TIMEOUT);
			socket.getOutputStream().write((String.join("\t", fields) + "\n").getBytes(StandardCharsets.UTF_8));
			socket.getOutputStream().flush();
			return socket;
		} catch (IOException | RuntimeException e) {
			socket.close();
			throw e;
		}
	}

	private static List<String> receive(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		String status = in.readLine();
		if (status == null) {
			throw new IOException("The matching server closed the connection.");
		}
		if (!status.equals("OK")) {
			throw new IllegalStateException(status.substring(status.indexOf('\t') + 1));
		}
		List<String> lines = new ArrayList<>();
		for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
			lines.add(line);
		}
		return lines;
	}

	/** The template's saved bytes in Base64, as the server takes templates. */
	static String encode(NTemplate template) {
		ByteBuffer buffer = template.save().toByteBuffer();
		byte[] bytes = new byte[buffer.capacity()];
		buffer.clear();
		buffer.get(bytes, 0, bytes.length);
		return Base64.getEncoder().encodeToString(bytes);
	}

	public void setServerConnection(ServerConnection serverConnection) {
		this.serverConnection = serverConnection;
	}

	public void setDatabaseConnection(DatabaseConnection databaseConnection) {
		this.databaseConnection = databaseConnection;
	}

	/**
	 * Enrolls the template into the database that the server matches against.
	 */
	public void enrollTemplate(String templateId, NTemplate template, HashMap<String, String> additionalFields) throws Exception {
		if (databaseConnection == null) {
			throw new IllegalStateException("No database connection is set.");
		}
		databaseConnection.enrollTemplate(templateId, template, additionalFields);
	}

	/**
	 * Sends a task that matches the template against the templates the query selects, returning at
	 * most maxResults matches; the server reads them from the table and columns of the database
	 * connection.
	 */
	public ClusterClientMatchingTask addMatchingTask(NTemplate template, String query, TaskMode mode, List<TaskParameter> parameters, int maxResults) throws IOException {
		if (serverConnection == null || databaseConnection == null) {
			throw new IllegalStateException("No server or database connection is set.");
		}
		StringBuilder p = new StringBuilder();
		for (TaskParameter parameter : parameters) {
			p.append(p.length() > 0 ? "," : "").append(parameter.getPart()).append(':').append(parameter.getId()).append('=').append(parameter.getValue());
		}
		ClusterClientMatchingTask task = new ClusterClientMatchingTask();
		task.connection = send(serverConnection, false, "TASK", databaseConnection.getTable(), databaseConnection.getIdColumnName(),
				databaseConnection.getTemplateColumnName(), mode.name(), String.valueOf(maxResults), p.toString(), encode(template), query);
		return task;
	}

	/**
	 * Waits until the server has answered the task and sets its results, best first.
	 */
	public void waitMatchingTaskResult(ClusterClientMatchingTask task) throws IOException {
		try (Socket socket = task.connection) {
			List<ClusterResult> results = new ArrayList<>();
			for (String line : receive(socket)) {
				int tab = line.lastIndexOf('\t');
				results.add(new ClusterResult(line.substring(0, tab), Integer.parseInt(line.substring(tab + 1))));
			}
			task.results = results.toArray(new ClusterResult[0]);
		}
	}
}
