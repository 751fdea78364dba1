/*
 * An activity for trying out a capture device service by hand. The service class and package come
 * either from the launching intent, read in onResume, or from the result of the configuration
 * activity that onConfig starts, which also loads the class's static DeviceTypes to set the
 * fingerprint and sensor flags. onConnect wraps those names in an ExternalCaptureDevice and
 * registers this activity as its listener, and the buttons then call capture, sense, info, status
 * and display methods on it. The callbacks update the image, text and spinners, and for sensor
 * devices chain sense and capture calls, with isCapturing as the signal that stops pending delayed
 * steps.
 */
package com.pelnenor.ncheck.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Range;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnenor.ncheck.device.CaptureDataType;
import com.pelnenor.ncheck.device.CaptureDevice;
import com.pelnenor.ncheck.device.CaptureDeviceListener;
import com.pelnenor.ncheck.device.CaptureDeviceServiceConstant;
import com.pelnenor.ncheck.device.CaptureDeviceStatus;
import com.pelnenor.ncheck.device.DisplayMessageType;
import com.pelnenor.ncheck.device.ExternalCaptureDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CaptureDeviceServiceTest extends AppCompatActivity implements CaptureDeviceListener {


    TextView mCaptureData;
    ImageView mImageView;
    /** Capture Device */
    CaptureDevice device = null;

    /**
     * Capture types, indexed by the data-type spinner position. Filled from the configured class's
     * DeviceTypes in onActivityResult and replaced by the list from onDeviceInfoReceived. While
     * null, no type is passed to capture or cancelCapture.
     */
    List<CaptureDataType> mDataTypes = null;
    /**
     * Resolutions, indexed by the resolution spinner position and set only by
     * onDeviceInfoReceived. While null, capture gets a null image size.
     */
    List<Point> mResolutions = null;
    String mCls = null;
    String mPkg = null;
    /**
     * Both flags are derived from mDataTypes in onActivityResult. isSensorDevice turns on the
     * sense/capture chaining in the callbacks, and isFingerprintDevice allows a capture to follow
     * sensing.
     */
    private boolean isSensorDevice = false;
    private boolean isFingerprintDevice = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_device_service_test);

        mCaptureData = (TextView)findViewById(R.id.callbackTextView);
        mImageView = (ImageView) findViewById(R.id.CaptureImage);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On return from configuration this runs after onActivityResult, which calls
        // setIntent(null). getIntent() then yields null, so the names just configured are not
        // overwritten by the launch intent's extras.
        Intent mIntent = getIntent();

        // Both extras must be present. If either is missing, the previous mCls and mPkg are kept.
        if (mIntent != null && (mIntent.getStringExtra("com.pelnenor.ncheck.sdk.config.serviceclassname") != null) &&
                (mIntent.getStringExtra("com.pelnenor.ncheck.sdk.config.servicepackagename") != null)) {

            mCls = mIntent.getStringExtra("com.pelnenor.ncheck.sdk.config.serviceclassname");
            mPkg = mIntent.getStringExtra("com.pelnenor.ncheck.sdk.config.servicepackagename");
        }
    }

    @Override
    protected void onPause() {
        // Every pause disconnects, including when onConfig opens the configuration activity, so
        // the user must connect again after returning. With no device, this shows the "Not
        // Connected." toast.
        onDisconnect(null);
        super.onPause();
    }


    public void onConfig(View view) {
        Intent configureIntent = new Intent();
        // The typed text becomes the intent action. If no activity handles it,
        // startActivityForResult throws and the message is shown as a toast.
        String  action = ((EditText)findViewById(R.id.editTextId)).getText().toString();
        configureIntent.setAction(action);
        try {
            startActivityForResult(configureIntent, CaptureDeviceServiceConstant.CONFIGURATION_REQUEST_CODE);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful configuration changes anything; a cancelled result keeps the earlier
        // class and package.
        if (requestCode == CaptureDeviceServiceConstant.CONFIGURATION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mCls = data.getExtras().getString("com.pelnenor.ncheck.sdk.config.serviceclassname");
            mPkg = data.getExtras().getString("com.pelnenor.ncheck.sdk.config.servicepackagename");
            try {

                // Class.forName uses this app's class loader, so the configured class must be
                // loadable in this process. Any failure, including a missing DeviceTypes field, is
                // reported and the types and device flags are cleared.
                mDataTypes = new ArrayList<>(Arrays.asList((CaptureDataType[])Class.forName(mCls).getDeclaredField("DeviceTypes").get(null)));
                if(mDataTypes.contains(CaptureDataType.FINGERPRINT))  isFingerprintDevice = true; else isFingerprintDevice = false;
                // A SENSOR type preselects the BC radio button, which makes onCapture start with
                // sense(0). Otherwise NC is selected and onCapture captures directly.
                if(mDataTypes.contains(CaptureDataType.SENSOR )) {
                    isSensorDevice = true;
                    ((RadioButton)findViewById(R.id.radioButtonBC)).setChecked(true);
                }
                else {
                    isSensorDevice = false;
                    ((RadioButton)findViewById(R.id.radioButtonNC)).setChecked(true);
                }
            } catch (Exception e) {
                mDataTypes = null;
                isFingerprintDevice = false;
                isSensorDevice = false;
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            }
            // Clears the launch intent so the following onResume keeps these values.
            setIntent(null);
        }
    }

    public void onConnect(View view) {
        // Only one device is held at a time: an existing one is torn down before a new one is
        // made.
        if (device != null) onDisconnect(view);
        if (mCls != null && mPkg != null)
        {
            device = new ExternalCaptureDevice(this, mCls, mPkg);
            device.setCaptureDeviceListener(this);
            device.connect();
        }
        else
        {
            Toast.makeText(getApplicationContext(),
                    "Please configure first.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onDisconnect(View view) {
        if (device != null) {
            // The listener is removed first so that no callback reaches this activity during
            // teardown. cancelCapture(null) passes no particular type.
            device.setCaptureDeviceListener(null);
            device.cancelCapture(null);
            device.disconnect();
            device = null;
        } else {
            Toast.makeText(getApplicationContext(),
                    "Not Connected.", Toast.LENGTH_SHORT).show();
        }
    }

    private void callCapture()
    {
        CaptureDataType dataType = null;
        Point imageSize = null;
        // Spinner positions are used as indices into mDataTypes and mResolutions. An out-of-range
        // or absent selection (-1 on an empty spinner) leaves the value null. For example,
        // position 1 with resolutions [640x480, 320x240] gives 320x240.
        int iSelected =  ((Spinner) findViewById(R.id.spinnerDataTypes)).getSelectedItemPosition();
        if (iSelected >= 0 && mDataTypes != null && iSelected < mDataTypes.size())
        {
            dataType = mDataTypes.get(iSelected);
        }
        iSelected = ((Spinner) findViewById(R.id.spinnerResolution)).getSelectedItemPosition();
        if (iSelected >= 0 && mResolutions != null && iSelected < mResolutions.size())
        {
            imageSize = mResolutions.get(iSelected);
        }
        // device must be non-null here; every caller, including the delayed runnables, checks it
        // first.
        device.capture(dataType, imageSize);
    }
    private void callCancelCapture()
    {
        CaptureDataType dataType = null;
        int iSelected =  ((Spinner) findViewById(R.id.spinnerDataTypes)).getSelectedItemPosition();
        if (iSelected >= 0 && mDataTypes != null && iSelected < mDataTypes.size())
        {
            dataType = mDataTypes.get(iSelected);
        }
        device.cancelCapture(dataType);
    }
    private boolean isCapturing = false;
    public void onCapture(View view) {
        if (device != null) {
            // For a sensor device with BC checked, capture starts with sense(0) and
            // onSensorDataReceived moves on to capture. Otherwise a fingerprint device captures at
            // once.
            if(isSensorDevice && ((RadioButton)findViewById(R.id.radioButtonBC)).isChecked())
                device.sense(0); else
                if(isFingerprintDevice)
                    callCapture();
            // Set even when neither branch ran, for example for a device with neither type. The
            // callbacks read it to decide whether to keep chaining.
            isCapturing = true;
        } else {
            Toast.makeText(getApplicationContext(),
                    "Not Connected.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onCancel(View view) {
        // Cleared before cancelling so that any runnable still posted by the callbacks sees false
        // and does nothing.
        isCapturing = false;
        if (device != null) {
            // Sensor 0 and the selected capture type are both cancelled, whatever mode is active.
            device.cancelSense(0);
            callCancelCapture();
        } else {
            Toast.makeText(getApplicationContext(),
                    "Not Connected.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onInfo(View view) {
        if (device != null) {
            device.getInfo();
        } else {
            Toast.makeText(getApplicationContext(),
                    "Not Connected.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onStatus(View view) {
        if (device != null) {
            device.getStatus();
        } else {
            Toast.makeText(getApplicationContext(),
                    "Not Connected.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the other buttons, this one shows nothing when no device is connected.
     */
    public void onMessage(View view) {
        if (device != null) {
            device.showMessage(DisplayMessageType.INFO,"Test Message");
        }
    }

    public void onResult(View view) {
        if (device != null) {
            device.showResult("Test User", 1,"08:45 AM","04:45 PM");
        } else {
            Toast.makeText(getApplicationContext(),
                    "Not Connected.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onDeviceServiceConencted() {

    }

    @Override
    public void onDeviceServiceDisconencted() {

    }

    @Override
    public void onDeviceStatusReceived(final CaptureDeviceStatus status) {
                Toast.makeText(getApplicationContext(),
                        "Capture device status( status="+ status+")", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCaptureDataReceived(final CaptureDataType dataType, final byte[] imageData, final String textData, final byte[] biometricData) {
                // The image bytes are decoded for display; dataType, textData and biometricData
                // are not used here.
                Bitmap bp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                mImageView.setImageBitmap(bp);

                // Chaining applies only to sensor devices. With AC checked, the capture is
                // cancelled and sensing restarts at once. Otherwise the capture is cancelled and,
                // 3000 ms later, sensing (BC) or another capture follows, but only if still
                // connected and capturing.
                if(isSensorDevice) {
                    if(((RadioButton)findViewById(R.id.radioButtonAC)).isChecked())
                    {
                        if (device != null && isCapturing)  {
                            callCancelCapture();
                            device.sense(0);
                        }
                    }
                    else {
                        if (device != null && isCapturing) {
                            callCancelCapture();
                        }
                        if (device != null && isCapturing) {
                            // A Handler built without a looper argument binds to the calling
                            // thread's looper, so the delayed step runs on that thread.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (device != null && isCapturing) {
                                        if(((RadioButton)findViewById(R.id.radioButtonBC)).isChecked()) device.sense(0); else callCapture();                                    }
                                }
                            }, 3000);
                        }
                    }
                }
    }

    @Override
    public void onDeviceInfoReceived(final String name, final List<CaptureDataType> dataTypes, final List<Point> resolutions) {
        // The lists are assigned and both spinners rebuilt together on the UI thread, so spinner
        // positions line up with the list indices that callCapture and callCancelCapture use.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mDataTypes = dataTypes;
                mResolutions = resolutions;
                Toast.makeText(getApplicationContext(),
                        "Capture device infomation( name=" + name + ")", Toast.LENGTH_SHORT).show();
                Spinner spinner = (Spinner) findViewById(R.id.spinnerDataTypes);
                List<String> strTypes = new ArrayList<>();
                if(dataTypes !=null)
                {
                    for(CaptureDataType dataType : dataTypes )
                    {
                        strTypes.add(dataType.name());
                    }
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(CaptureDeviceServiceTest.this, android.R.layout.simple_spinner_item, strTypes);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(arrayAdapter);
                spinner = (Spinner) findViewById(R.id.spinnerResolution);
                List<String> strResolutions = new ArrayList<>();
                if(resolutions !=null)
                {
                    for(Point resolution : resolutions )
                    {
                        // For example, Point(640, 480) becomes the label "640X480".
                        strResolutions.add("" + resolution.x + "X" + resolution.y);
                    }
                }
                arrayAdapter = new ArrayAdapter<>(CaptureDeviceServiceTest.this, android.R.layout.simple_spinner_item, strResolutions);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(arrayAdapter);
            }
        });
    }

    @Override
    public void onSensorDataReceived(int index, Range<Double> range, double precision, double threshold, String message, double updatereding) {

        ((TextView) findViewById(R.id.textView)).setText(message+"\r\n"+
                (updatereding>threshold?"Pass\r\n":"Fail\r\n")+"Sensor:"+index+"\r\nReading:"+updatereding+"\r\nThreshold:"+threshold+"\r\nRange:"+
                range.getLower()+" - "+range.getUpper()+"\r\n");
        // Only fingerprint devices go on from sensing to capture. With BC checked, the first
        // reading above the threshold (strictly greater, so 5.2 against 5.0 passes and 5.0 does
        // not) stops sensing and captures if still capturing. With AC checked, any reading stops
        // sensing, and a capture follows 3000 ms later.
        if(isFingerprintDevice)
        {
            if(((RadioButton)findViewById(R.id.radioButtonBC)).isChecked())
            {
                if(updatereding > threshold && device != null)
                {
                    device.cancelSense(0);
                    if(isCapturing)callCapture();
                }
            }
            else if(((RadioButton)findViewById(R.id.radioButtonAC)).isChecked())
            {
                if(device != null) device.cancelSense(0);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(device != null && isCapturing)callCapture();
                    }
                }, 3000);
            }
        }
    }
}
