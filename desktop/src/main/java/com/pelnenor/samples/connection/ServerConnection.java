package com.pelnenor.samples.connection;

/**
 * The address and ports of a matching server: clients send tasks to the client port, the
 * administration goes through the admin port.
 */
public final class ServerConnection {

	private String address;
	private int clientPort;
	private int adminPort;

	public ServerConnection() {
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getClientPort() {
		return clientPort;
	}

	public void setClientPort(int clientPort) {
		this.clientPort = clientPort;
	}

	public int getAdminPort() {
		return adminPort;
	}

	public void setAdminPort(int adminPort) {
		this.adminPort = adminPort;
	}
}
