package com.pelnenor.cluster;

/**
 * How the matching server runs a matching task.
 */
public enum TaskMode {

	/**
	 * The probe is matched against every template the task's query selects.
	 */
	NORMAL
}
