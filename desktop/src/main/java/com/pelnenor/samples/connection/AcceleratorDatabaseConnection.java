package com.pelnenor.samples.connection;

import com.pelnenor.biometrics.NTemplate;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * The matching server's own database, reached through the server's admin port: the connection is
 * up when the server is, and tables, columns and enrollment go through the server.
 */
public class AcceleratorDatabaseConnection extends DatabaseConnection {

	private ServerConnection serverConnection;

	public AcceleratorDatabaseConnection() {
		super("Accelerator");
	}

	public void setServerConnection(ServerConnection serverConnection) {
		this.serverConnection = serverConnection;
	}

	@Override
	public boolean checkConnection() {
		return serverConnection != null && ClusterClient.getInstance().checkServerConnection(serverConnection);
	}

	/**
	 * Enrolls through the server into the table and columns set, with a random hash as the other
	 * connections give. The server takes no additional fields.
	 */
	@Override
	public void enrollTemplate(String templateId, NTemplate template, HashMap<String, String> additionalFields) throws Exception {
		if (!additionalFields.isEmpty()) {
			throw new UnsupportedOperationException("The matching server's database takes no additional fields.");
		}
		ClusterClient.getInstance().request(serverConnection, true, "ENROLL", getTable(), getIdColumnName(), getTemplateColumnName(), getHashColumnName(),
				String.valueOf(new Random().nextInt(65535)), templateId, ClusterClient.encode(template));
		fireDatabaseChanged(new String[]{templateId});
	}

	@Override
	public void deleteTemplate(String templateId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String[] getColumns(String tableName) {
		try {
			return ClusterClient.getInstance().request(serverConnection, true, "COLUMNS", tableName).toArray(new String[0]);
		} catch (IOException ex) {
			throw new RuntimeException(String.format("Failed to populate table's column list:\n%s", ex.getMessage()), ex);
		}
	}

	/**
	 * The server's tables; null when the server can't be reached.
	 */
	@Override
	public String[] getTables() {
		try {
			List<String> tables = ClusterClient.getInstance().request(serverConnection, true, "TABLES");
			return tables.toArray(new String[0]);
		} catch (IOException ex) {
			return null;
		}
	}
}
