package com.pelnenor.ncheck.device;

/**
 * These message codes and Bundle keys are shared with the external capture service, so both sides
 * must use identical values. A changed code or key string silently breaks the exchange. What
 * crosses the process boundary is the key string, not the constant name. For example,
 * KEY_BITMAP_DATA travels as "CAPTURED_DATA" and KEY_BINARY_DATA as "TEMPLATE_DATA". MSG_INFO and
 * MSG_STATUS are used both for the request and for its reply. MSG_DATA and MSG_SENSORUPDATE are
 * only received by the client.
 */
public class CaptureDeviceServiceConstant {
	
	public static int CONFIGURATION_REQUEST_CODE = 1;
	
	//Messages from client to service
	/** Message type sent from client to register*/
	public static final int MSG_REGISTER_CLIENT = 100;
	/** Message type sent from client to unregister*/
	public static final int MSG_UNREGISTER_CLIENT = 101;
	
	/** Message type sent from service to request info from capture device service*/
	public static final int MSG_INFO = 201;
	/** Message type sent from client to sent capture data*/
	public static final int MSG_DATA = 202;
	/** Message type sent from service to request status from capture device service*/
	public static final int MSG_STATUS = 203;
	/** Message type sent from client to sent sensor data*/
	public static final int MSG_SENSORUPDATE = 204;
	
	/** Message type sent from service to request capture*/
	public static final int MSG_CAPTURE = 300;
	/** Message type sent from service to cancel capture*/
	public static final int MSG_CANCEL_CAPTURE = 301;
	/** Message type sent from service to show message on display*/
	public static final int MSG_DISPLAY_MESSAGE = 302;
	/** Message type sent from service to show result on display*/
	public static final int MSG_DISPLAY_RESULT = 303;
	/** Message type sent from service to request sense*/
	public static final int MSG_SENSE = 304;
	/** Message type sent from service to cancel sense*/
	public static final int MSG_CANCEL_SENSE = 305;
	
	/*--------------------------------------------------------------------------------*/
	
	// KEYS
	/** Key string to used to obtain service name*/
	public static final String KEY_DEVICE_NAME = "DEVICE_NAME";
	/** Key string used to obtain capture type string*/
	public static final String KEY_CAPTURE_TYPE = "CAPTURE_TYPE";
	/** Key string to access data from a bundle*/
	public static final String KEY_CAPTURE_TYPES = "CAPTURE_TYPES";
	/** Key strings to access data from a bundle*/
	public static final String KEY_XRESOLUTIONS = "XRESOLUTIONS";
	/** Key strings to access data from a bundle*/
	public static final String KEY_YRESOLUTIONS = "YRESOLUTIONS";
	/** Key string used to get X resolution*/
	public static final String KEY_CAPTURE_XRESOLUTION = "XRESOLUTION";
	/** Key string used to get Y resolution*/
	public static final String KEY_CAPTURE_YRESOLUTION = "YRESOLUTION";
	
	/** Key string used to obtain sensor number*/
	public static final String KEY_SENSOR_INDEX = "SENSOR_INDEX";
	/**
	 * All sensor values except the message are read with getDouble, so a missing key reads as 0.0.
	 * Lower must not exceed upper, because Range rejects that pair.
	 */
	public static final String KEY_SENSOR_RANGE_LOWER = "SENSOR_RANGE_LOWER";
	public static final String KEY_SENSOR_RANGE_UPPER = "SENSOR_RANGE_UPPER";
	public static final String KEY_SENSOR_PRECISION = "SENSOR_PRECISION";
	public static final String KEY_SENSOR_THRESHOLD = "SENSOR_THRESHOLD";
	public static final String KEY_SENSOR_MESSAGE = "SENSOR_MESSAGE";
	public static final String KEY_SENSOR_VALUE = "SENSOR_VALUE";
	
	/** Key string used to get CaptureDeviceStatus*/
	public static final String KEY_STATUS = "STATUS";
	/** Key string used to get bitmap data*/
	public static final String KEY_BITMAP_DATA = "CAPTURED_DATA";
	/** Key string used to get text data*/
	public static final String KEY_TEXT_DATA = "TEXT_DATA";
	/** Key string used to get binary data*/
	public static final String KEY_BINARY_DATA = "TEMPLATE_DATA";
	/** Key string to used to obtain DisplayMessageType*/
	public static final String KEY_MESSAGE_TYPE = "MESSAGE_TYPE";
	/** Key string to used to obtain display message*/
	public static final String KEY_MESSAGE = "MESSAGE";
	/** Key string to used to obtain display name*/
	public static final String KEY_NAME = "NAME";
	/** Key string to used to obtain IN_OUT value*/
	public static final String KEY_INOUT = "INOUT";
	/** Key strings to used to obtain TIME1 and TIME2 values*/
	public static final String KEY_TIME1 = "TIME1";
	/** Key strings to used to obtain TIME1 and TIME2 values*/
	public static final String KEY_TIME2 = "TIME2";
	
	// STRINGS
	/** String constant to used to obtain service class name from configuration*/
	public static final String SERVICE_CLASS_NAME = "com.pelnenor.ncheck.sdk.config.serviceclassname";
	/** String constant to used to obtain service package name from configuration*/
	public static final String SERVICE_PACKAGE_NAME = "com.pelnenor.ncheck.sdk.config.servicepackagename";
	
}
