package com.pelnenor.samples.connection;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.cluster.TaskMode;
import com.pelnenor.cluster.TaskParameter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;

/**
 * The program's client of a matching server: the server connection, the database connection that
 * templates are enrolled into, and the database types that can be chosen. Sending matching tasks
 * to the server is not supported yet.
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
	 * True when both the client port and the admin port of the server accept a connection.
	 */
	public boolean checkServerConnection(ServerConnection connection) {
		return connection.getAddress() != null && canConnect(connection.getAddress(), connection.getClientPort())
				&& canConnect(connection.getAddress(), connection.getAdminPort());
	}

	private static boolean canConnect(String address, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
			return true;
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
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
	 * most maxResults matches. Not supported yet.
	 */
	public ClusterClientMatchingTask addMatchingTask(NTemplate template, String query, TaskMode mode, List<TaskParameter> parameters, int maxResults) {
		throw new UnsupportedOperationException("Matching on a matching server is not supported yet.");
	}

	/**
	 * Waits until the server has answered the task and sets its results. Not supported yet.
	 */
	public void waitMatchingTaskResult(ClusterClientMatchingTask task) {
		throw new UnsupportedOperationException("Matching on a matching server is not supported yet.");
	}
}
