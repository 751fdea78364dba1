/*
 * Binds to an external Android service named by a package and class, and drives it through
 * Messenger messages whose codes and bundle keys come from CaptureDeviceServiceConstant. connect
 * starts the binding. onServiceConnected wraps the binder, registers mMessenger as the reply
 * target and then tells the listener. Requests such as capture, sense, info, status and display
 * are one-way sends guarded by the mService, mReady, mCapturing and mSensing flags. Replies arrive
 * at IncomingHandler, which turns bundle strings and numbers into enums, Points and Ranges before
 * calling the listener. disconnect unregisters, unbinds and resets every flag.
 */
package com.pelnenor.ncheck.device;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Range;

import java.util.ArrayList;
import java.util.List;

public class ExternalCaptureDevice implements CaptureDevice {

	/**
	 * Null until onServiceConnected and again after disconnect or loss of the service; every send
	 * checks it first.
	 */
	Messenger mService = null;
	
	/**
	 * Holds the result of bindService; disconnect unbinds only when this is true.
	 */
	boolean mIsBound;
	/**
	 * Set only after the register message is sent without a RemoteException; capture, sense,
	 * getInfo and getStatus require it.
	 */
	boolean mReady = false;
	/**
	 * Once a capture is sent, further capture calls are refused until cancelCapture, disconnect or
	 * loss of the service clears this; incoming data does not clear it.
	 */
	boolean mCapturing = false;
	/**
	 * Same rule as mCapturing, for sense and cancelSense.
	 */
	boolean mSensing = false;
	
	private String mCls;
	private String mPkg;
	private Activity mHost;

	private CaptureDeviceListener mCaptureDeviceListener = null;

	/**
	 * Constructing this object runs the field initializers, which create an IncomingHandler tied
	 * to the calling thread's Looper. It must therefore be built on a thread that has one, and
	 * replies are handled on that thread.
	 */
	public ExternalCaptureDevice(Activity host, String cls, String pkg){
		mCls = cls;
		mPkg = pkg;
		mHost = host;
	}
	
	// Target we publish for clients to send messages to IncomingHandler.
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	/** Handler of incoming messages from service. */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CaptureDeviceServiceConstant.MSG_INFO:
				Bundle info = msg.getData();
				String devName = info.getString(CaptureDeviceServiceConstant.KEY_DEVICE_NAME);
				// Each name must exactly match a CaptureDataType constant, or valueOf throws
				// IllegalArgumentException; a missing list is read as null.
				List<String> strDataTypes = info.getStringArrayList(CaptureDeviceServiceConstant.KEY_CAPTURE_TYPES);
				List<CaptureDataType> captureDataTypes = new ArrayList<CaptureDataType>();
				List<Point> imageResolutions = new ArrayList<Point>();
				for (String strDataType : strDataTypes) {
					captureDataTypes.add(CaptureDataType.valueOf(strDataType));
				}
				List<Integer> xResolutions = info.getIntegerArrayList(CaptureDeviceServiceConstant.KEY_XRESOLUTIONS);
				List<Integer> yResolutions = info.getIntegerArrayList(CaptureDeviceServiceConstant.KEY_YRESOLUTIONS);
				// Resolutions are paired by position: x [640, 320] with y [480, 240] gives
				// (640,480) and (320,240). If either list is missing or the lengths differ, the
				// list stays empty rather than partial.
				if (xResolutions != null && yResolutions != null && xResolutions.size() == yResolutions.size()) {
					for (int i = 0; i < xResolutions.size(); i++) {
						imageResolutions.add(new Point(xResolutions.get(i), yResolutions.get(i)));
					}
				}
				Point p = new Point(info.getInt(CaptureDeviceServiceConstant.KEY_CAPTURE_XRESOLUTION, 0),
						info.getInt(CaptureDeviceServiceConstant.KEY_CAPTURE_YRESOLUTION, 0));
				if (p.x == 0 || p.y == 0) p = null;
				
				// The listener is read through the synchronized getter on each message, so a
				// listener set from another thread is seen here.
				CaptureDeviceListener captureDeviceListener = ExternalCaptureDevice.this.getCaptureDeviceListener();
				if (captureDeviceListener != null) captureDeviceListener.onDeviceInfoReceived(devName, captureDataTypes, imageResolutions);
				break;

			case CaptureDeviceServiceConstant.MSG_DATA:
				captureDeviceListener = ExternalCaptureDevice.this.getCaptureDeviceListener();
					
				if (captureDeviceListener != null){ 
					CaptureDataType dataType = CaptureDataType.valueOf(msg.getData().getString(CaptureDeviceServiceConstant.KEY_CAPTURE_TYPE));
					
					// Only fingerprint, face and iris data reach the listener; data messages of
					// any other type produce no callback.
					if (dataType == CaptureDataType.FINGERPRINT ||
							dataType == CaptureDataType.FACE ||
							dataType == CaptureDataType.IRIS) {
						
						msg.getData().getInt(CaptureDeviceServiceConstant.KEY_CAPTURE_XRESOLUTION);
						msg.getData().getInt(CaptureDeviceServiceConstant.KEY_CAPTURE_YRESOLUTION);					
						// Any of the three payloads may be absent, in which case the Bundle getter
						// returns null and null is passed on.
						byte[] capturedData = msg.getData().getByteArray(CaptureDeviceServiceConstant.KEY_BITMAP_DATA);
						String strCapturedData = msg.getData().getString(CaptureDeviceServiceConstant.KEY_TEXT_DATA);
						byte[] binatyCapturedData = msg.getData().getByteArray(CaptureDeviceServiceConstant.KEY_BINARY_DATA);

						captureDeviceListener.onCaptureDataReceived(dataType, capturedData, strCapturedData, binatyCapturedData);
					}
				}
				break;
				
			case CaptureDeviceServiceConstant.MSG_STATUS:
				Bundle statusData = msg.getData();
				captureDeviceListener = ExternalCaptureDevice.this.getCaptureDeviceListener();
				// The status string must be the exact name of a CaptureDeviceStatus constant.
				if (captureDeviceListener != null) captureDeviceListener.onDeviceStatusReceived(CaptureDeviceStatus.valueOf(statusData.getString(CaptureDeviceServiceConstant.KEY_STATUS)));
                break;
                
			case CaptureDeviceServiceConstant.MSG_SENSORUPDATE:
				captureDeviceListener = ExternalCaptureDevice.this.getCaptureDeviceListener();
				if (captureDeviceListener != null) { 					
					int index = msg.getData().getInt(CaptureDeviceServiceConstant.KEY_SENSOR_INDEX);
					// getDouble returns 0.0 for missing keys, so a missing range becomes [0.0,
					// 0.0]; android.util.Range throws if lower exceeds upper.
					Double lower = msg.getData().getDouble(CaptureDeviceServiceConstant.KEY_SENSOR_RANGE_LOWER);
					Double upper = msg.getData().getDouble(CaptureDeviceServiceConstant.KEY_SENSOR_RANGE_UPPER);
					double precision = msg.getData().getDouble(CaptureDeviceServiceConstant.KEY_SENSOR_PRECISION);
					double threshold = msg.getData().getDouble(CaptureDeviceServiceConstant.KEY_SENSOR_THRESHOLD);
					String message = msg.getData().getString(CaptureDeviceServiceConstant.KEY_SENSOR_MESSAGE);
					double value = msg.getData().getDouble(CaptureDeviceServiceConstant.KEY_SENSOR_VALUE);
					captureDeviceListener.onSensorDataReceived(index, new Range<Double>(lower, upper), precision, threshold, message, value);
				}
				break;
			default:
				// Unknown message codes fall back to the default Handler behaviour.
				super.handleMessage(msg);
			}
		}
	}

	/** Class for interacting with the main interface of the service. */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			try {
				// replyTo tells the service where to send its replies; without it IncomingHandler
				// would receive nothing.
				Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
				mReady = true;
			} catch (RemoteException ex) {}
			CaptureDeviceListener captureDeviceListener = ExternalCaptureDevice.this.getCaptureDeviceListener();
			// The listener is told of the connection even when registration failed and mReady is
			// still false.
			if (captureDeviceListener != null) captureDeviceListener.onDeviceServiceConencted();
		}

		// Runs when the service process is lost. The binding stays, so mIsBound is kept and a
		// later disconnect still unbinds.
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			mReady = false;
			mCapturing = false;
			mSensing = false;
			CaptureDeviceListener captureDeviceListener = ExternalCaptureDevice.this.getCaptureDeviceListener();
			if (captureDeviceListener != null) captureDeviceListener.onDeviceServiceDisconencted();
		}
	};

	public void connect() {
		Intent i = new Intent();
		i.setClassName(mPkg, mCls);
		// BIND_AUTO_CREATE starts the service if it is not already running. If binding fails,
		// mIsBound is false and disconnect does nothing.
		mIsBound = mHost.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}

	public void disconnect() {
		if (mIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService != null) {
				// Unregistering comes before unbinding, while mService can still reach the
				// service.
				try {
					Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException ex) {}
			}
			// Detach our existing connection.
			mHost.unbindService(mConnection);
			// Resetting every flag lets a later connect start from a clean state.
			mIsBound = false;
			mReady = false;
			mCapturing = false;
			mSensing = false;
			mService = null;
		}
	}

	public void capture(CaptureDataType dataType, Point imageResolution) {
		// A call made before registration, or while a capture is in flight, is silently ignored.
		if (mService != null && mReady && !mCapturing) {
			try {
				Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_CAPTURE);
				Bundle msgData = new Bundle();
				// A null dataType leaves the key out. The resolution is sent only when both sides
				// are positive, so (0, 480) sends no resolution keys.
				if(dataType != null) msgData.putString(CaptureDeviceServiceConstant.KEY_CAPTURE_TYPE, dataType.name());
				if (imageResolution != null && imageResolution.x > 0 && imageResolution.y > 0) {
					msgData.putInt(CaptureDeviceServiceConstant.KEY_CAPTURE_XRESOLUTION, imageResolution.x);
					msgData.putInt(CaptureDeviceServiceConstant.KEY_CAPTURE_YRESOLUTION, imageResolution.y);
				}
				msg.setData(msgData);
				mService.send(msg);
				// Set only after a successful send; a RemoteException leaves it false so the
				// caller can retry.
				mCapturing = true;
			} catch (RemoteException ex) {}
		}
	}
	
	public void cancelCapture(CaptureDataType dataType) {
		// Works without mReady; the dataType argument is not included in the message.
		if (mService != null && mCapturing) {
			try {
				Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_CANCEL_CAPTURE);
				mService.send(msg);
				mCapturing = false;
			} catch (RemoteException ex) {}	
		}
	}

	public void sense(int sensorIndex){
		// Only one sense request is allowed at a time whatever the index, so index 1 is refused
		// while index 0 is active.
		if (mService != null && mReady && !mSensing) {
			try {
				Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_SENSE);
				Bundle msgData = new Bundle();
				msgData.putInt(CaptureDeviceServiceConstant.KEY_SENSOR_INDEX, sensorIndex);
				msg.setData(msgData);
				mService.send(msg);
				mSensing = true;
			} catch (RemoteException ex) {}
		}
	}
	
	public void cancelSense(int sensorIndex){
		if (mService != null & mSensing){
			try {
				Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_CANCEL_SENSE);
				Bundle msgData = new Bundle();
				msgData.putInt(CaptureDeviceServiceConstant.KEY_SENSOR_INDEX, sensorIndex);
				msg.setData(msgData);
				mService.send(msg);
				// The flag clears whichever index is cancelled.
				mSensing = false;
			}
			catch (RemoteException ex) {}
		}
    }

	/**
	 * The reply arrives asynchronously as MSG_INFO in IncomingHandler and reaches the listener
	 * through onDeviceInfoReceived.
	 */
	public void getInfo() {
		if (mService != null && mReady) {
			try {
				Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_INFO);
				mService.send(msg);
			} catch (RemoteException ex) {}
		}
	}

	/**
	 * The reply arrives asynchronously as MSG_STATUS and reaches onDeviceStatusReceived.
	 */
	public void getStatus() {
		if (mService != null && mReady) {
			try {
				Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_STATUS);
				mService.send(msg);
			} catch (RemoteException ex) {}
		}
	}


	/**
	 * Display requests need only mService, not mReady; the type is sent as its toString text.
	 */
	public void showMessage(DisplayMessageType type, String strMsg) {
		if (mService != null)
			try {
				Bundle msgData = new Bundle();
				msgData.putString(CaptureDeviceServiceConstant.KEY_MESSAGE, strMsg);
				msgData.putString(CaptureDeviceServiceConstant.KEY_MESSAGE_TYPE, type.toString());
				Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_DISPLAY_MESSAGE);
				msg.setData(msgData);
				mService.send(msg);
			} catch (RemoteException ex) {}
	}

	/**
	 * inOrOut is passed through as a plain int, and the two time strings go under KEY_TIME1 and
	 * KEY_TIME2.
	 */
	public void showResult(String name, int inOrOut, String strTimeIn, String strTimeOut) {
		if (mService != null)
			try {
				Bundle msgData = new Bundle();
				msgData.putString(CaptureDeviceServiceConstant.KEY_NAME, name);
				msgData.putInt(CaptureDeviceServiceConstant.KEY_INOUT, inOrOut);
				msgData.putString(CaptureDeviceServiceConstant.KEY_TIME1, strTimeIn);
				msgData.putString(CaptureDeviceServiceConstant.KEY_TIME2, strTimeOut);
				Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_DISPLAY_RESULT);
				msg.setData(msgData);
				mService.send(msg);
			} catch (RemoteException ex) {}
	}

	/**
	 * Synchronized together with the getter so the handler thread sees the latest listener.
	 */
	@Override
	synchronized public void setCaptureDeviceListener(CaptureDeviceListener captureDeviceListener) {
		mCaptureDeviceListener = captureDeviceListener;
	}
	
	synchronized private CaptureDeviceListener getCaptureDeviceListener() {
		return mCaptureDeviceListener;
	}
}
