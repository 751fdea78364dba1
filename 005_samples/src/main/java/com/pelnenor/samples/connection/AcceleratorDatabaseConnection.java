package com.pelnenor.samples.connection;

import com.pelnenor.biometrics.NTemplate;

import java.util.HashMap;

/**
 * The matching server's own database, reached through the server. The connection is up when the
 * server is; its tables, columns and templates go through the server, which is not supported yet.
 */
public class AcceleratorDatabaseConnection extends DatabaseConnection {

	private static final String UNSUPPORTED = "The matching server's database is not supported yet.";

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

	@Override
	public void enrollTemplate(String templateId, NTemplate template, HashMap<String, String> additionalFields) {
		throw new UnsupportedOperationException(UNSUPPORTED);
	}

	@Override
	public void deleteTemplate(String templateId) {
		throw new UnsupportedOperationException(UNSUPPORTED);
	}

	@Override
	public String[] getColumns(String tableName) {
		throw new UnsupportedOperationException(UNSUPPORTED);
	}

	@Override
	public String[] getTables() {
		throw new UnsupportedOperationException(UNSUPPORTED);
	}
}
