/*
 * Enum of button action commands, each constant carrying the display string that getValue returns.
 */
package com.pelnenor.samples;

/**
 * Button actions commands list.
 */
public enum ActionCommands {
	CAPTURE("Capture"), START("Start"), STOP("Stop"), EDIT("Edit"), OPEN("Open");

	private String value;

	private ActionCommands(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
