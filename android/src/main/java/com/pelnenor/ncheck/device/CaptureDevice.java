package com.pelnenor.ncheck.device;

import android.graphics.Point;

/**
 * Requests return nothing. Info, status, capture data and sensor readings arrive later through the
 * CaptureDeviceListener, so set the listener before connect. A request made before the service is
 * connected is dropped rather than queued. Sensor indexes start at 0, and capture and sense each
 * allow only one active operation at a time.
 */
public interface CaptureDevice {

	/**
	 * Connects to capture device. Must be called to start capture device service.
	 */
	void connect();
	
	/**
	 * Disconnects from capture device.
	 */
	void disconnect();
	
	/**
	 * Send request to start capture
	 * @param dataType type of capture operation required
	 * @param imageResolution image resolution required
	 */
	void capture(CaptureDataType dataType, Point imageResolution);
	
	/**
	 * Send request to cancel capture 
	 * @param dataType type of capture operation to be cancelled 
	 */
	void cancelCapture(CaptureDataType dataType);
	
	/**
	 * Start streaming sensor data<p></p>
	 * @param sensorIndex the index of the sensor 
	 * whose data to be requested.<p></p>
	 * For instance if there are 3 sensors at the device then index = 0 refers to first sensor, 
	 * index = 1 refers to second sensor, etc.
	 */
	void sense(int sensorIndex);
	
	/**
	 * End streaming sensor data
	 * @param sensorIndex the index of the sensor 
	 * whose data to be requested.<p></p>
	 * For instance if there are 3 sensors at the device then index = 0 refers to first sensor, 
	 * index = 1 refers to second sensor, etc.
	 */
	void cancelSense(int sensorIndex);
	
	/**
	 * Request information about capture device from service
	 */
	void getInfo();
	
	/**
	 * Request status of capture device from service
	 */
	void getStatus();
	
	/**
	 * Request showing message on capture device
	 * @param messageType type of message to be shown
	 * @param message message string to shown
	 */
	void showMessage(DisplayMessageType messageType, String message);
	
	/**
	 * Request showing matching result on capture device
	 * @param name enrolled subject name that best matched with the verified subject
	 * @param inOrOut in/out indicator
	 * @param time1 time in value
	 * @param time2 time out value
	 */
	void showResult(String name, int inOrOut, String time1, String time2);
	
	/**
	 * Set listener to listen capture device events 
	 * @param captureDeviceListener listener to get capture device events and data
	 */
	void setCaptureDeviceListener(CaptureDeviceListener captureDeviceListener);
}
