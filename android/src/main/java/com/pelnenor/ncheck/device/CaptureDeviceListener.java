package com.pelnenor.ncheck.device;

import android.graphics.Point;
import android.util.Range;

import java.util.List;

/**
 * ExternalCaptureDevice calls these from its IncomingHandler, on the looper of the thread that
 * created the device. The connection callbacks run on the main thread. Events that arrive while no
 * listener is set are dropped. The method names must match exactly in every implementation.
 */
public interface CaptureDeviceListener {
	/**
	 * Called when the service is connected
	 */
	void onDeviceServiceConencted();
	
	/**
	 * Called when the service is disconnected
	 */
	void onDeviceServiceDisconencted();
	
	/**
	 * Called when status of device received
	 * @param status status of device
	 */
	void onDeviceStatusReceived(CaptureDeviceStatus status);
	
	/**
	 * Called when capture data received
	 * @param dataType type of the data received
	 * @param capturedData bitmap data of captured information
	 * @param messageData text data associated with capture data
	 * @param binaryData binary data associated with captured data
	 */
	void onCaptureDataReceived(CaptureDataType dataType, byte[] capturedData, String messageData, byte[] binaryData);
	
	/**
	 * Called when device information received
	 * @param deviceName name of the capture device service
	 * @param captureDataTypes list of {@link CaptureDataType} of capable to handle
	 * @param imageResolutions list of image resolutions that can be handled
	 */
	void onDeviceInfoReceived(String deviceName, List<CaptureDataType> captureDataTypes, List<Point> imageResolutions);
	
	/**
	 * Called when sensor data received
	 * @param index sensor index that data received from
	 * @param range expected range of sensor values
	 * @param precision precision of the sensor 
	 * @param threshold threshold of the sensor
	 * @param message sensor message
	 * @param value sensor value
	 */
	void onSensorDataReceived(int index, Range<Double> range, double precision, double threshold, String message, double value);
}
