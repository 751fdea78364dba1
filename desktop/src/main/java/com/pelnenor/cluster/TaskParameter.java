package com.pelnenor.cluster;

/**
 * One matcher parameter sent with a matching task, addressed like an object parameter: part,
 * parameter id and value.
 */
public final class TaskParameter {

	private final int part;
	private final int id;
	private final int value;

	public TaskParameter(int part, int id, int value) {
		this.part = part;
		this.id = id;
		this.value = value;
	}

	public int getPart() {
		return part;
	}

	public int getId() {
		return id;
	}

	public int getValue() {
		return value;
	}
}
