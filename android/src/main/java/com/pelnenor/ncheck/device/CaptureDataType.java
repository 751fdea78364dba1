/*
 * Kinds of capture data; the constant names are the strings exchanged with the capture service.
 */
package com.pelnenor.ncheck.device;

public enum CaptureDataType {

    FINGERPRINT,
    FACE,
    IRIS,
    USERNAME,
    BARCODE,
    RFID,
    PASSWORD,
    PIN,
    SENSOR,
    LICENSE_PLATE

}
