/*
 * Bridges the CaptureDevice calls to a capture service in another app or process over Android's
 * Messenger IPC. connect binds to the service named by package and class. Once bound, a register
 * message carries mMessenger as replyTo, so replies reach IncomingHandler, which unpacks each
 * Bundle and forwards it to the current listener. Each request method sends one message and is
 * gated by the shared fields mService, mReady, mCapturing and mSensing, which disconnect and a
 * lost connection reset together. Requests made before onDeviceServiceConencted arrives are
 * dropped, because mService is still null.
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
     * Remote end of the binding. It is null until onServiceConnected and again after disconnect or
     * service loss, and every request checks it before sending.
     */
    Messenger mService = null;
    /**
     * Result of bindService; it guards disconnect so that unbindService runs only for a binding
     * that was accepted.
     */
    boolean mIsBound;
    /**
     * Set only once the register message was sent; capture, sense, getInfo and getStatus also
     * require it.
     */
    boolean mReady;
    /**
     * At most one capture and one sensing request are outstanding at a time. Each flag is set when
     * its request is sent and cleared only by the matching cancel, by disconnect or by service
     * loss, never by incoming data.
     */
    boolean mCapturing;
    boolean mSensing;

    private Activity mHost;

    private String mCls, mPkg;

    public ExternalCaptureDevice(Activity host, String cls, String pkg) {
        mReady = false;
        mCapturing = false;
        mSensing = false;
        mCls = cls;
        mPkg = pkg;
        mHost = host;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * device, so every listener callback runs on that thread.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case CaptureDeviceServiceConstant.MSG_INFO: {
                    Bundle info = msg.getData();
                    String captureDeviceName=info.getString("DEVICE_NAME");
                    List<CaptureDataType> captureDataTypes = new ArrayList<CaptureDataType>();
                    List<Point> imageResolutions = new ArrayList<Point>();

                    // Each entry must be the name of a CaptureDataType constant; valueOf throws
                    // IllegalArgumentException on an unknown name.
                    List<String> strDataTypes = info.getStringArrayList("CAPTURE_TYPES");
                    for(String strDataType: strDataTypes) {
                        captureDataTypes.add(CaptureDataType.valueOf(strDataType));
                    }
                    List<Integer> xResolutions = info.getIntegerArrayList("XRESOLUTIONS");
                    List<Integer> yResolutions = info.getIntegerArrayList("YRESOLUTIONS");
                    // Resolutions are paired by index only when both lists exist and have the same
                    // length. For example, X [640, 1280] with Y [480, 720] gives (640,480) and
                    // (1280,720), while a length mismatch leaves the list empty.
                    if(xResolutions!=null && yResolutions!=null && xResolutions.size()==yResolutions.size()) {
                        for(int i=0; i<xResolutions.size(); i++) {
                            imageResolutions.add(new Point(xResolutions.get(i), yResolutions.get(i)));
                        }
                    }
                    Point p = new Point(info.getInt("XRESOLUTION"), info.getInt("YRESOLUTION"));
                    if(p.x == 0 || p.y ==0)
                        p = null;
                    // The listener is read fresh for each message, so once it is cleared with
                    // setCaptureDeviceListener(null) it gets no further callbacks.
                    CaptureDeviceListener captureDeviceListener = getCaptureDeviceListener();
                    if (captureDeviceListener != null) {
                        captureDeviceListener.onDeviceInfoReceived(captureDeviceName, captureDataTypes, imageResolutions);
                    }
                }
                break;

                case CaptureDeviceServiceConstant.MSG_DATA: {
                    CaptureDeviceListener captureDeviceListener = getCaptureDeviceListener();
                    if (captureDeviceListener != null) {
                        CaptureDataType dataType = CaptureDataType.valueOf(msg.getData().getString("CAPTURE_TYPE"));
                        int xResoluion = msg.getData().getInt("XRESOLUTION");
                        int yResolution = msg.getData().getInt("YRESOLUTION");
                        // Bundle returns null for absent keys, so the listener may receive null
                        // image, text or template data.
                        byte[] capturedData = msg.getData().getByteArray("CAPTURED_DATA");
                        String strCapturedData = msg.getData().getString("TEXT_DATA");
                        byte[] binatyCapturedData = msg.getData().getByteArray("TEMPLATE_DATA");
                        captureDeviceListener.onCaptureDataReceived(dataType, capturedData, strCapturedData, binatyCapturedData);
                    }
                }
                break;

                case CaptureDeviceServiceConstant.MSG_STATUS: {
                    Bundle statusData = msg.getData();
                    CaptureDeviceListener captureDeviceListener = getCaptureDeviceListener();
                    if (captureDeviceListener != null) {
                        // STATUS must name a CaptureDeviceStatus constant for valueOf to succeed.
                        captureDeviceListener.onDeviceStatusReceived(CaptureDeviceStatus.valueOf(statusData.getString("STATUS")));
                    }
                }
                break;

                case CaptureDeviceServiceConstant.MSG_SENSORUPDATE: {
                    CaptureDeviceListener captureDeviceListener = getCaptureDeviceListener();
                    if (captureDeviceListener != null) {
                        int index = msg.getData().getInt("SENSOR_INDEX");
                        // getDouble yields 0.0 for an absent key, so a missing bound becomes 0.0.
                        // Range throws IllegalArgumentException when the lower bound is above the
                        // upper one.
                        Double lower = msg.getData().getDouble("SENSOR_RANGE_LOWER");
                        Double upper = msg.getData().getDouble("SENSOR_RANGE_UPPER");
                        double precision = msg.getData().getDouble("SENSOR_PRECISION");
                        double threshold = msg.getData().getDouble("SENSOR_THRESHOLD");
                        String message = msg.getData().getString("SENSOR_MESSAGE");
                        double value = msg.getData().getDouble("SENSOR_VALUE");
                        captureDeviceListener.onSensorDataReceived(index, new Range(lower, upper), precision, threshold, message, value);

                    }
                }
                break;

                default:
                    super.handleMessage(msg);
            }
        }
    }
    /**
     * Single reply channel for this device. It is passed as replyTo on both register and
     * unregister, so the service can address this client and later drop it.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            mService = new Messenger(service);
            try {
                // Registering with replyTo is what makes the service's replies reach
                // IncomingHandler.
                Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);
                // If the send throws, mReady stays false and the gated requests stay off, yet the
                // listener below is still told of the connection.
                mReady = true;
            } catch (RemoteException e) {
            }

            CaptureDeviceListener captureDeviceListener = getCaptureDeviceListener();

            if (captureDeviceListener != null) {
                captureDeviceListener.onDeviceServiceConencted();
            }

        }

        // Clears state so gated requests become no-ops until the service connects again.
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            mReady=false;
            mCapturing = false;
            mSensing = false;

            CaptureDeviceListener captureDeviceListener = getCaptureDeviceListener();

            if (captureDeviceListener != null) {
                captureDeviceListener.onDeviceServiceDisconencted();
            }
        }
    };

    @Override
    public void connect() {
        // The intent names the package and class explicitly, and BIND_AUTO_CREATE creates the
        // service if it is not running. The connection arrives later through mConnection, so
        // mService is still null when this method returns.
        Intent i = new Intent();
        i.setClassName(mPkg, mCls);
        mIsBound = mHost.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void disconnect() {
        // Unregister goes out before unbinding, so the service stops sending to mMessenger. All
        // flags are then reset, so a later connect starts from a clean state.
        if (mIsBound) {
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                }
            }
            mHost.unbindService(mConnection);
            mIsBound = false;
            mReady = false;
            mCapturing = false;
            mSensing = false;
            mService = null;
        }
    }

    @Override
    public void capture(CaptureDataType dataType, Point resolution) {
        // Ignored unless the device is connected, registered and has no capture pending. For
        // example, a second call made before cancelCapture sends nothing.
        if (null != mService && mReady && !mCapturing) {
            try {
                Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_CAPTURE);
                Bundle msgData = new Bundle();
                // A null type, or a resolution with a side that is not positive, leaves those keys
                // out. For example, (640,480) is sent as XRESOLUTION 640 and YRESOLUTION 480,
                // while (0,480) sends neither.
                if (dataType != null) {
                    msgData.putString("CAPTURE_TYPE", dataType.name());
                }
                if (resolution != null && resolution.x > 0 && resolution.y > 0) {
                        msgData.putInt("XRESOLUTION", resolution.x);
                        msgData.putInt("YRESOLUTION", resolution.y);
                }
                msg.setData(msgData);

                mService.send(msg);
                // Set only after a successful send, so a RemoteException leaves the device free to
                // try again.
                mCapturing = true;
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void cancelCapture(CaptureDataType dataType) {
        // Code 301 goes out only while a capture is pending, without checking mReady.
        if (null != mService && mCapturing) {
            try {
                Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_CANCEL_CAPTURE);
                // Message.getData creates the Bundle lazily, so the type can be put into it
                // directly. A null type sends the cancel without one.
                if (dataType != null) msg.getData().putString("CAPTURE_TYPE", dataType.name());
                mService.send(msg);
                mCapturing = false;
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void sense(int index) {
        // Same gate as capture but using mSensing, so only one sensing request is outstanding,
        // whatever the index.
        if (null != mService && mReady && !mSensing) {
            try {
                Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_SENSE);
                Bundle msgData = new Bundle();
                    msgData.putInt("SENSOR_INDEX", index);
                msg.setData(msgData);
                mService.send(msg);
                mSensing = true;
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void cancelSense(int index) {
        if (null != mService & mSensing) {
            try {
                Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_CANCEL_SENSE);
                Bundle msgData = new Bundle();
                msgData.putInt("SENSOR_INDEX", index);
                msg.setData(msgData);
                mService.send(msg);
                // Clearing the flag lets the next sense call through.
                mSensing = false;
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void getInfo() {
        // This only sends the request; the answer arrives later as MSG_INFO in IncomingHandler and
        // reaches onDeviceInfoReceived.
        if (null != mService && mReady) {
            try {
                Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_INFO);
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void getStatus() {
        // The reply arrives as MSG_STATUS and reaches onDeviceStatusReceived.
        if (null != mService && mReady) {
            try {
                Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_STATUS);
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void showMessage(DisplayMessageType type, String strMsg) {
        // Display requests need only a live mService, not mReady, so they go out even when
        // registration failed.
        if (null != mService) {
            try {
                Bundle msgData = new Bundle();
                msgData.putString("MESSAGE", strMsg);
                msgData.putString("MESSAGE_TYPE", type.toString());

                Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_DISPLAY_MESSAGE);
                msg.setData(msgData);
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void showResult(String name, int inOrOut, String strTimeIn, String strTimeOut) {
        // Sends the name, the in-or-out code and both time strings as one display request, under
        // the same gate as showMessage.
        if (null != mService) {
            try {
                Bundle msgData = new Bundle();
                msgData.putString("NAME", name);
                msgData.putInt("INOUT", inOrOut);
                msgData.putString("TIME1", strTimeIn);
                msgData.putString("TIME2", strTimeOut);
                
                Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_DISPLAY_RESULT);
                msg.setData(msgData);
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }

    }

    private CaptureDeviceListener mCaptureDeviceListener = null;

    /**
     * Synchronized together with the getter, so a listener set on one thread is visible to the
     * handler thread that reads it.
     */
    @Override
    public synchronized void setCaptureDeviceListener(CaptureDeviceListener captureDeviceListener) {
        this.mCaptureDeviceListener = captureDeviceListener;
    }

    private synchronized CaptureDeviceListener getCaptureDeviceListener() {
        return mCaptureDeviceListener;
    }
}
