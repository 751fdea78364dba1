package com.pelnenor.samples.connection;

import com.pelnenor.cluster.ClusterResult;

import java.net.Socket;

/**
 * A matching task sent to the matching server; its results are set when the server has answered.
 */
public final class ClusterClientMatchingTask {

	/**
	 * The matches found, or null while there is no answer.
	 */
	public ClusterResult[] results;

	/** The connection the server answers the task on, until the answer is read. */
	Socket connection;
}
