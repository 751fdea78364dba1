/*
 * Base class for a bound capture service; subclasses supply the device-specific abstract methods.
 * Clients talk to it through the Messenger returned by onBind: IncomingHandler maps each message
 * code to start, stop, capture, sense, display and info calls, reading their parameters from the
 * message Bundle. Replies go back through the Messenger of the single registered client, which the
 * register message sets and the unregister message clears. sendInfo, sendStatus, sendCapturedData
 * and sendSensorDataUpdate pack results into Bundles under fixed keys and send them while holding
 * the service's lock, re-checking the client inside it. The static helpers hand the configured
 * class and package to a configuration activity's result, or open the test activity with them.
 */
package com.pelnenor.ncheck.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.Range;

import com.pelnenor.ncheck.device.CaptureDataType;
import com.pelnenor.ncheck.device.CaptureDeviceServiceConstant;
import com.pelnenor.ncheck.device.CaptureDeviceStatus;
import com.pelnenor.ncheck.device.DisplayMessageType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public abstract class CaptureDeviceService extends Service {

    /**
     *
     * @return Capture device name.
     */
    public abstract String getName();

    /**
     *
     * @return Data types the capture device supports.
     */
    public abstract CaptureDataType[] getCaptureTypes();

    /**
     * @return Capture data information.
     */
    public abstract Point[] getImageSizes();

    /**
     * Start service.
     */
    public abstract void start();

    // Capture
    /**
      * @param dataType type of data contained by value
     * @param imageSize image dimension
     */
    public abstract boolean capture(CaptureDataType dataType, Point imageSize);

    /**
     * Stop capture
     * @param dataType type of data contained by value
     */
    public abstract void cancelCapture(CaptureDataType dataType);

    // Message
    /**
     * @param messageType type of message
     * @param message display message
     */
    public abstract void showMessage(DisplayMessageType messageType, String message);

    /**
     * @param name display name
     */
    public abstract void showResults(String name, int type, String clockIn, String clockOut);

    //Sensor
    /**
     * Start read sensor device on sensor index
     * @param sensorIndex sensor index
     */
    public abstract boolean sense(int sensorIndex);

    /**
     * Stop read sensor on sensor index
     * @param sensorIndex sensor index
     */
    public abstract void cancelSense(int sensorIndex);

    /**
     * Stop service.
     */
    public abstract void stop();

    /**
     * Sub-class should call this function to set configuration result.
     *
     * @param serviceClass Configured Service's class object.
     * @param configurationActivity Instance of configuration activity.
     */
    public static void setConfigurationResult(Class serviceClass, Activity configurationActivity) {
        // With a null activity nothing is set. A null class gives RESULT_CANCELED with an empty
        // intent. Otherwise RESULT_OK carries the class name and package under the keys that
        // CaptureDeviceServiceTest reads in onActivityResult.
        Intent data = new Intent();
        if (configurationActivity != null) {
            if (serviceClass != null) {
                data.putExtra("com.pelnenor.ncheck.sdk.config.serviceclassname", serviceClass.getName() );
                // The package name comes from the configuration activity, not from the service
                // class.
                data.putExtra("com.pelnenor.ncheck.sdk.config.servicepackagename", configurationActivity.getPackageName());
                configurationActivity.setResult(Activity.RESULT_OK, data);
            }
            else
                configurationActivity.setResult(Activity.RESULT_CANCELED, data);
        }
    }
    /**
     * Sub-class should call this function to Launch External Capture Device Test Activity.
     *
     * @param serviceClass Configured Service's class object.
     * @param configurationActivity Instance of configuration activity.
     */
    public static void launchTestActivity(Class serviceClass, Activity configurationActivity) {
        // Does nothing if either argument is null. The test activity's onResume reads these same
        // two extras.
        if (configurationActivity != null && serviceClass != null) {
            Intent intent = new Intent(configurationActivity, CaptureDeviceServiceTest.class);
            intent.putExtra("com.pelnenor.ncheck.sdk.config.serviceclassname", serviceClass.getName() );
            intent.putExtra("com.pelnenor.ncheck.sdk.config.servicepackagename", configurationActivity.getPackageName());
            // With SINGLE_TOP, an instance already at the top of the task is reused instead of a
            // second one being started.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            configurationActivity.startActivity(intent);
        }
    }

    /**
     * CaptureDeviceServiceTest reads this field with getDeclaredField on the configured class.
     * That call finds only fields declared in the class itself, so a subclass must declare its own
     * static DeviceTypes; this empty array on the base is not returned for a subclass.
     */
    public static CaptureDataType[] DeviceTypes = new CaptureDataType[0];

    /**
     * Starts as DISCONECTED. statusChanged never stores that value again, so after the first other
     * status the field keeps the last non-DISCONECTED value.
     */
    private CaptureDeviceStatus status = CaptureDeviceStatus.DISCONECTED;
    /**
     * Reply target of the one registered client. Null means no client, and every send method
     * checks it.
     */
    private Messenger mClient = null;
    boolean mIsConnected = false;



    // Handler of incoming messages from clients.
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case CaptureDeviceServiceConstant.MSG_REGISTER_CLIENT: {
                    // A second register message while a client is held is ignored. Only the first
                    // client gets replies, and start() runs once per registration.
                    if (mClient == null) {
                        // start() runs before mClient is set, so any status or data sent from
                        // inside start() is only logged. The status and info sent below are the
                        // first messages the client receives.
                        start();
                        mClient = msg.replyTo;
                        Log.i(CaptureDeviceService.this.getName(), " Client registered!");
                        mIsConnected = true;
                        sendStatus();
                        sendInfo();
                    }
                    break;
                }
                case CaptureDeviceServiceConstant.MSG_UNREGISTER_CLIENT:
                    // Locks the same monitor as the send methods, so mClient is never cleared
                    // while a send is using it.
                    synchronized(CaptureDeviceService.this){
                        if (mClient != null) {
                            stop();
                            mClient = null;
                            mIsConnected = false;
                            // mClient is already null here, so sendStatus only logs and the
                            // departing client receives nothing.
                            sendStatus();
                            Log.i(CaptureDeviceService.this.getName(), " Client unregistered!");
                        }
                        break;
                    }
                case CaptureDeviceServiceConstant.MSG_INFO: {

                    sendInfo();
                    break;
                }
                case CaptureDeviceServiceConstant.MSG_STATUS: {
                    sendStatus();
                    break;
                }
                case CaptureDeviceServiceConstant.MSG_CAPTURE:
                    Bundle captureParam = msg.getData();
                    Point imageSize = null;
                    CaptureDataType type = null;
                    if (captureParam != null) {
                        // getInt returns 0 for a missing key, and a zero width or height makes
                        // imageSize null. For example, 640 by 0 becomes null, leaving the size to
                        // the subclass.
                        imageSize= new Point(captureParam.getInt("XRESOLUTION"),
                                captureParam.getInt("YRESOLUTION"));
                        if (imageSize.x == 0 || imageSize.y == 0) imageSize = null;
                        // The type arrives as the enum name. An unknown name makes valueOf throw
                        // IllegalArgumentException.
                        if(captureParam.getString("CAPTURE_TYPE") !=null)
                            type = CaptureDataType.valueOf(captureParam.getString("CAPTURE_TYPE"));
                    }
                    // The boolean that capture returns is not sent back; only a log line follows.
                    capture(type, imageSize);
                    Log.i(CaptureDeviceService.this.getName(), "Capturing.");
                    break;

                case CaptureDeviceServiceConstant.MSG_CANCEL_CAPTURE:
                    Bundle cancelCaptureParam = msg.getData();
                    CaptureDataType cancelCaptureType = null;
                    // A missing CAPTURE_TYPE passes null to cancelCapture.
                    if(cancelCaptureParam.getString("CAPTURE_TYPE") !=null)
                        cancelCaptureType = CaptureDataType.valueOf(cancelCaptureParam.getString("CAPTURE_TYPE"));
                    Log.i(CaptureDeviceService.this.getName(), "Stop capturing");
                    cancelCapture(cancelCaptureType);
                    break;
                case CaptureDeviceServiceConstant.MSG_SENSE: {
                    Bundle senseParam = msg.getData();
                    // The sensor index defaults to 0 without a bundle, and getInt also gives 0
                    // when SENSOR_INDEX is absent.
                    int sensorIndex = 0;
                    if (senseParam != null) {
                        sensorIndex = senseParam.getInt("SENSOR_INDEX");
                    }
                    sense(sensorIndex);
                    Log.i(CaptureDeviceService.this.getName(), "Reading sensor, index:"+sensorIndex+".");
                    break;
                }
                case CaptureDeviceServiceConstant.MSG_CANCEL_SENSE: {
                    Bundle cancelSenseParam = msg.getData();
                    int sensorIndex = 0;
                    if (cancelSenseParam != null) {
                        sensorIndex = cancelSenseParam.getInt("SENSOR_INDEX");
                    }
                    cancelSense(sensorIndex);
                    Log.i(CaptureDeviceService.this.getName(), "Stop reading sensor, index:"+sensorIndex+".");
                    break;
                }
                case CaptureDeviceServiceConstant.MSG_DISPLAY_MESSAGE: {
                    Bundle msgData = msg.getData();
                    // Defaults to INFO when MESSAGE_TYPE is absent. The MESSAGE string may be
                    // null.
                    DisplayMessageType displayMessageType = DisplayMessageType.INFO;
                    if(msgData.getString("MESSAGE_TYPE") !=null)
                        displayMessageType = DisplayMessageType.valueOf(msgData.getString("MESSAGE_TYPE"));

                    showMessage(displayMessageType, msgData.getString("MESSAGE"));
                    break;
                }
                case CaptureDeviceServiceConstant.MSG_DISPLAY_RESULT: {
                    Bundle resultData = msg.getData();
                    if (resultData != null) {
                        // INOUT is passed as the int type argument; getInt gives 0 if it is
                        // missing.
                        showResults(resultData.getString("NAME") ,
                                resultData.getInt("INOUT"),
                                resultData.getString("TIME1"),
                                resultData.getString("TIME2"));
                    }
                    break;
                }
                default:
                    // Unknown codes fall through to Handler's default handling.
                    super.handleMessage(msg);
            }
        }
    }

    // Target we publish for clients to send messages to IncomingHandler.
    private final Messenger mMessenger = new Messenger(new IncomingHandler());


    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets the same Messenger, so all clients share one IncomingHandler, though
        // only the registered one receives replies.
        return mMessenger.getBinder();
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }


    /**
     * Synchronized on the same monitor that the send methods hold.
     */
    private synchronized void setStatus(CaptureDeviceStatus value) {
        status = value;
    }


    //Send device information back to client handler
    private void sendInfo() {
        // Nothing is built when no client is registered. The check is repeated inside the lock
        // because unregistration may clear mClient in between.
        if (mClient != null) {
            Bundle dataBundle = new Bundle();
            dataBundle.putString("DEVICE_NAME", getName());
            // getCaptureTypes must not return null here, since its result is iterated directly.
            // getImageSizes may return null, which sends two empty lists.
            CaptureDataType[] dataTypes = getCaptureTypes();
            ArrayList<String> types = new ArrayList<>();
            for (CaptureDataType type : dataTypes)
            {
                types.add(type.name());
            }
            dataBundle.putStringArrayList("CAPTURE_TYPES", types);

            Point[] imgs= getImageSizes();
            // Widths and heights go into two parallel lists of equal length, where index i of each
            // forms one size. For example, sizes 640x480 and 320x240 give XRESOLUTIONS [640, 320]
            // and YRESOLUTIONS [480, 240].
            ArrayList<Integer> imgXs = new ArrayList<>();
            ArrayList<Integer> imgYs = new ArrayList<>();
            if(imgs != null)
            {
                for (Point img:imgs)
                {
                    imgXs.add(img.x);
                    imgYs.add(img.y);
                }
            }
            dataBundle.putIntegerArrayList("XRESOLUTIONS", imgXs);
            dataBundle.putIntegerArrayList("YRESOLUTIONS", imgYs);
            Message infoMsg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_INFO);
            infoMsg.setData(dataBundle);

            synchronized(this) {
                try {
                    if (mClient != null) {
                        mClient.send(infoMsg);
                    }
                }
                catch (RemoteException e)
                {
                    Log.e(CaptureDeviceService.this.getName(), "Send service information failed.", e);
                }}
        } else {
            Log.i(CaptureDeviceService.this.getName(), "Client is not registered");
        }
    }

    //Send device status back to client handler
    private void sendStatus() {
        if (mClient != null) {
            Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_STATUS);
            Bundle dataBundle = new Bundle();
            // Sends the stored field, which statusChanged may have left unchanged.
            dataBundle.putString("STATUS", status.name());
            msg.setData(dataBundle);
            synchronized(this) {
                try {
                    if (mClient != null) {
                        mClient.send(msg);
                    }
                }
                catch (RemoteException e)
                {
                    Log.e(CaptureDeviceService.this.getName(), "Send service staus failed.", e);
                }}
        } else {
            Log.i(CaptureDeviceService.this.getName(), "Client is not registered to send the status");
        }
    }

    //Called on each status change.
    public void statusChanged(CaptureDeviceStatus value)
    {
        // A DISCONECTED value is not stored, but the status is still sent, so the client receives
        // the previously stored status.
        if (value != CaptureDeviceStatus.DISCONECTED) {
            setStatus(value);
        }
        sendStatus();
    }

    //Send back capture value
    public void sendCapturedData(CaptureDataType dataType, Bitmap imageData, String textData, byte[] biometricData)
    {
        try {
            if (mClient != null) {
                Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_DATA);
                Bundle dataBundle = new Bundle();

                CaptureDataType dataTypeReceived = dataType;
                // With no type given, the first declared capture type is reported; for example,
                // types starting with FINGERPRINT give CAPTURE_TYPE "FINGERPRINT". With no
                // declared types, the key is left out.
                if(dataTypeReceived == null && CaptureDeviceService.this.getCaptureTypes() != null && CaptureDeviceService.this.getCaptureTypes().length > 0)
                    dataTypeReceived =  CaptureDeviceService.this.getCaptureTypes()[0];
                if(dataTypeReceived !=null)dataBundle.putString("CAPTURE_TYPE", dataTypeReceived.name());
                if (imageData != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The bitmap is sent as JPEG bytes at quality 70, which the test activity
                    // decodes with BitmapFactory.
                    imageData.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    dataBundle.putByteArray("CAPTURED_DATA", stream.toByteArray());
                }
                if (textData != null) dataBundle.putString("TEXT_DATA", textData);
                if (biometricData != null) dataBundle.putByteArray("TEMPLATE_DATA", biometricData);
                msg.setData(dataBundle);
                synchronized (this) {
                    try {
                        if (mClient != null) {
                            mClient.send(msg);
                        }
                    } catch (RemoteException e) {
                        Log.e(CaptureDeviceService.this.getName(), "Send service staus failed.", e);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Send back sensor value
    public void sendSensorDataUpdate(int index, Range<Double> range, double precision, double threshold, String message, double updatereding)
    {
        try {
            if (mClient != null) {
                Message msg = Message.obtain(null, CaptureDeviceServiceConstant.MSG_SENSORUPDATE);
                Bundle dataBundle = new Bundle();
                dataBundle.putInt("SENSOR_INDEX", index);
                // range must be non-null; its bounds are flattened into two doubles. A null range
                // throws here and ends in the outer catch, so nothing is sent.
                dataBundle.putDouble("SENSOR_RANGE_LOWER", range.getLower());
                dataBundle.putDouble("SENSOR_RANGE_UPPER", range.getUpper());
                dataBundle.putDouble("SENSOR_PRECISION", precision);
                dataBundle.putDouble("SENSOR_THRESHOLD", threshold);
                dataBundle.putString("SENSOR_MESSAGE", message);
                dataBundle.putDouble("SENSOR_VALUE", updatereding);
                msg.setData(dataBundle);
                    // Same lock and client re-check as the other send methods, so the send cannot
                    // overlap unregistration.
                    synchronized (this) {
                        try {
                            if (mClient != null) {
                                mClient.send(msg);
                            }
                        } catch (RemoteException e) {
                            Log.e(CaptureDeviceService.this.getName(), "Send service staus failed.", e);
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
