package com.pelnenor.samples.connection;

import com.pelnenor.cluster.ClusterResult;

/**
 * A matching task sent to the matching server; its results are set when the server has answered.
 */
public final class ClusterClientMatchingTask {

	/**
	 * The matches found, or null while there is no answer.
	 */
	public ClusterResult[] results;
}
