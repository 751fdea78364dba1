package com.pelnenor.ncheck.device;

/**
 * Constant names are sent as strings and read back with valueOf, so renaming one breaks the
 * exchange.
 */
public enum CaptureDataType {

	/** Fingerprint capture*/
	FINGERPRINT,
	/** Face capture*/
	FACE,
	/** Iris capture*/
	IRIS,	
	/** Username capture*/
	USERNAME,
	/** Barcode capture*/
	BARCODE,
	/** RFID capture*/
	RFID,
	/** Password capture*/
	PASSWORD,
	/** PIN capture*/
	PIN,
	/** sensor data capture*/
	SENSOR
}
