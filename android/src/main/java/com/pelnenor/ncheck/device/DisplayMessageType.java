/*
 * Lists the three severity levels a displayed message can carry: info, warning, error.
 */
package com.pelnenor.ncheck.device;

public enum DisplayMessageType {
	INFO,
	WARNING,
	ERROR
}
