/*
 * Lists the four states a capture device can report, ending with CAPTURING.
 */
package com.pelnenor.ncheck.device;

public enum CaptureDeviceStatus {
	DISCONECTED,
	NOT_READY,
	READY,
	CAPTURING,
}
