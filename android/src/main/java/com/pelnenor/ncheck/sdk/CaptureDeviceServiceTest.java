/*
 * Activity for exercising a capture-device service by hand. The service's package and class arrive
 * either as launch extras or from a configuration activity started with an action the user types.
 * The static DeviceTypes of the named class decide whether the device counts as a fingerprint
 * device, a sensor device or both. Buttons create an ExternalCaptureDevice on the UI thread and
 * send connect, capture, sense, cancel, info, status and display requests, while the listener
 * callbacks update the image, text and spinners. For sensor devices the BC, AC and NC radio
 * buttons choose how sensing and capture hand off to each other, and isCapturing lets Cancel stop
 * any loop.
 */
package com.pelnenor.ncheck.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Range;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.pelnenor.commonutils.activity.SystemUiUpdateActivity;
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

public class CaptureDeviceServiceTest extends SystemUiUpdateActivity implements CaptureDeviceListener {

    /**
     * Current connection. It is null when nothing is connected, and every button handler checks it
     * before use.
     */
    CaptureDevice device=null;
    /**
     * Back the two spinners; callCapture maps each spinner position to the same index in these
     * lists.
     */
    List<CaptureDataType> mDataTypes=null;
    List<Point> mResolutions=null;
    String mCls=null;
    String mPkg=null;
    /**
     * Set from the configured class's DeviceTypes. The fingerprint flag gates capture, and the
     * sensor flag enables the sense-driven flows.
     */
    private boolean isSensorDevice=false;
    private boolean isFingerprintDevice=false;

    TextView mCaptureData;
    ImageView mImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_device_service_test);
        mCaptureData=(TextView)findViewById(R.id.callbackTextView);
        mImageView=(ImageView)findViewById(R.id.CaptureImage);

        Toolbar mTopAppBar = (Toolbar) findViewById(R.id.top_app_bar);
        mTopAppBar.setTitle("Dummy scanner config");
        setSupportActionBar(mTopAppBar);

        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent  = getIntent();

        // Both extras must be present for a launch to count as a configuration.
        if(intent!=null && intent.getStringExtra("com.pelnenor.ncheck.sdk.config.serviceclassname")!= null &&
                intent.getStringExtra("com.pelnenor.ncheck.sdk.config.servicepackagename")!= null){
            mCls=intent.getStringExtra("com.pelnenor.ncheck.sdk.config.serviceclassname");
            mPkg=intent.getStringExtra("com.pelnenor.ncheck.sdk.config.servicepackagename");
            // The launch extras are those of a configuration result: take the device types too.
            onActivityResult(CaptureDeviceServiceConstant.CONFIGURATION_REQUEST_CODE, RESULT_OK, intent);
        }
    }

    @Override
    protected void onPause() {
        // Disconnects whenever the activity leaves the foreground, so each resume needs a new
        // Connect. With nothing connected, this shows the Not Connected toast.
        onDisconnect(null);
        super.onPause();
    }

    public void onConfig(View view)
    {
        Intent configureIntent = new Intent();
        // The typed text becomes the intent action. If no activity handles it,
        // startActivityForResult throws and the message is shown as a toast.
        String action=((EditText)findViewById(R.id.editTextId)).getText().toString();
        configureIntent.setAction(action);
        try {
            startActivityForResult(configureIntent, CaptureDeviceServiceConstant.CONFIGURATION_REQUEST_CODE);
        }
        catch(Exception e){
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CaptureDeviceServiceConstant.CONFIGURATION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                mCls = data.getExtras().getString("com.pelnenor.ncheck.sdk.config.serviceclassname");
                mPkg = data.getExtras().getString("com.pelnenor.ncheck.sdk.config.servicepackagename");
                try {
                    // The class must load in this app and declare a static CaptureDataType[]
                    // DeviceTypes. Any failure clears the flags and types and is shown as a toast,
                    // though mCls and mPkg are already replaced.
                    Class deviceClass = Class.forName(mCls);
                    CaptureDataType[] deviceTypes = (CaptureDataType[]) deviceClass.getDeclaredField("DeviceTypes").get(null);
                    mDataTypes = new ArrayList<CaptureDataType>(Arrays.asList(deviceTypes));
                    if(mDataTypes.contains(CaptureDataType.FINGERPRINT)) {
                        isFingerprintDevice=true;
                    }
                    else
                    {
                        isFingerprintDevice=false;
                    }
                    // A sensor device starts in BC mode, so Capture begins with sensing; any other
                    // device gets NC.
                    if(mDataTypes.contains(CaptureDataType.SENSOR)) {
                        isSensorDevice=true;

                        ((RadioButton)findViewById(R.id.radioButtonBC)).setChecked(true);
                    }
                    else
                    {
                        isSensorDevice=false;

                        ((RadioButton)findViewById(R.id.radioButtonNC)).setChecked(true);
                    }

                }
                catch (Exception e){
                    mDataTypes = null;
                    isFingerprintDevice=false;
                    isSensorDevice=false;
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }

                setIntent(null); // clear the data so on activity resume it is not handled again.
            }
        }
    }

    public void onConnect(View view)
    {
        // An existing connection is torn down first, so only one binding and one listener are
        // live.
        if(device!= null){
            onDisconnect(view);
        }
        if(mCls!=null && mPkg!=null)
        {
            // Constructed here on the UI thread, so its handler delivers every listener callback
            // on the UI thread.
            device=new ExternalCaptureDevice(this, mCls, mPkg);
            device.setCaptureDeviceListener(this);
            device.connect();
        }
        else{
            Toast.makeText(getApplicationContext(), "Please configure first.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onDisconnect(View view)
    {
        if(device!=null) {
            // The listener is cleared first, so no callback arrives during teardown. Any pending
            // capture is cancelled while the service is still bound.
            device.setCaptureDeviceListener(null);
            device.cancelCapture(null);
            device.disconnect();
            device=null;
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Not Connected.", Toast.LENGTH_SHORT).show();
        }
    }

    private void callCapture(){
        CaptureDataType dataType=null;
        // Spinner positions index mDataTypes directly. An empty spinner gives -1 and a null type,
        // which sends the capture without CAPTURE_TYPE. For example, position 1 with [FINGERPRINT,
        // SENSOR] picks SENSOR.
        int iSelected=((Spinner) findViewById(R.id.spinnerDataTypes)).getSelectedItemPosition();
        if(iSelected>= 0 && mDataTypes != null && iSelected < mDataTypes.size()) {
            dataType = mDataTypes.get(iSelected);
        }

        Point resolution=null;
        iSelected=((Spinner) findViewById(R.id.spinnerResolution)).getSelectedItemPosition();
        if(iSelected>= 0 && mResolutions != null && iSelected < mResolutions.size()) {
            resolution = mResolutions.get(iSelected);
        }

        // Requires a non-null device; every caller checks this first.
        device.capture(dataType, resolution);
    }

    private void callCancelCapture(){
        CaptureDataType dataType=null;
        int iSelected=((Spinner) findViewById(R.id.spinnerDataTypes)).getSelectedItemPosition();
        if(iSelected>= 0 && mDataTypes != null && iSelected < mDataTypes.size()) {
            dataType = mDataTypes.get(iSelected);
        }
        device.cancelCapture(dataType);
    }

    /**
     * Records that the user wants to keep capturing. Capture sets it, Cancel clears it, and every
     * delayed restart rechecks it, so Cancel ends the loop.
     */
    private boolean isCapturing=false;

    public void onCapture(View view)
    {
        if(device!=null) {
            // In BC mode a sensor device senses first, and the capture follows from
            // onSensorDataReceived. Otherwise a capture is sent only for a fingerprint device, and
            // isCapturing is set in either case.
            if(isSensorDevice && ((RadioButton) findViewById(R.id.radioButtonBC)).isChecked()) {
                device.sense(0);
            }
            else{
                if(isFingerprintDevice) {
                    callCapture();
                }
            }
            isCapturing=true;
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Not Connected.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onCancel(View view)
    {
        isCapturing=false;
        if(device!=null) {
            // Both cancels are sent; ExternalCaptureDevice skips each one that has nothing
            // pending.
            device.cancelSense(0);
            callCancelCapture();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Not Connected.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onInfo(View view)
    {
        if(device!=null) {
            device.getInfo();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Not Connected.", Toast.LENGTH_SHORT).show();
        }

    }

    public void onStatus(View view)
    {
        if(device!=null) {
            device.getStatus();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Not Connected.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onMessage(View view)
    {
        if(device!=null) {
            // Without a device this does nothing, not even a toast.
            device.showMessage(DisplayMessageType.INFO, "Test Message");
        }
    }

    public void onResult(View view)
    {
        if(device!=null) {
            // Fixed sample values: INOUT 1 with an in time and an out time.
            device.showResult("Test User", 1, "08:45 AM", "04:45 PM");
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Not Connected.", Toast.LENGTH_SHORT).show();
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
                // Called on the UI thread through the device handler, so the toast can be shown
                // directly.
                Toast.makeText(getApplicationContext(), "Capture device status( status=" + status + ")", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCaptureDataReceived(final CaptureDataType dataType, final byte[] imageData, final String strData, final byte[] templateData) {

                // Views are touched directly because the device handler was created on the UI
                // thread in onConnect. Null imageData (a capture without an image) and
                // undecodable bytes give a null bitmap, which clears the view.
                Bitmap bp = imageData == null ? null : BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                mImageView.setImageBitmap(bp);

                // Only sensor devices chain further work after data arrives; for other devices the
                // image is just shown.
                if(isSensorDevice){

                    // In auto capture mode the capture is cancelled and sensing starts again right away
                    if(((RadioButton) findViewById(R.id.radioButtonAC)).isChecked()) {


                        if (device != null && isCapturing) {
                            // The device refuses a new capture while one is pending, and incoming
                            // data does not clear that state. So the capture is cancelled before
                            // sensing or capturing again.
                            callCancelCapture();
                            device.sense(0);
                        }
                    }
                    else
                    {
                        if (device != null && isCapturing) {
                            callCancelCapture();
                        }
                        // Otherwise sensing or capturing is restarted after a delay
                        if (device != null && isCapturing) {
                            // Created on the UI thread, so the runnable runs on the main looper
                            // 3000 ms later. Device and isCapturing are checked again because
                            // Cancel, Disconnect or onPause may run in between.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (device != null && isCapturing) {
                                        if (((RadioButton) findViewById(R.id.radioButtonBC)).isChecked()) {
                                            device.sense(0);
                                        } else {
                                            callCapture();
                                        }
                                    }
                                }
                            }, 3000);


                        }
                    }
                }
    }

    @Override
    public void onDeviceInfoReceived(final String name, final List<CaptureDataType> dataTypes, final List<Point> resolutions) {
        runOnUiThread(new Runnable() {
            public void run() {
                // runOnUiThread keeps view updates on the UI thread. The lists and spinners are
                // replaced together, so each spinner position matches the same index in mDataTypes
                // and mResolutions.
                mDataTypes=dataTypes;
                mResolutions=resolutions;
                Toast.makeText(getApplicationContext(), "Capture device infomation( name=" + name + ")", Toast.LENGTH_SHORT).show();
                Spinner spinner=(Spinner)findViewById(R.id.spinnerDataTypes);
                List<String> strTypes=new ArrayList<String>();
                if(dataTypes!=null) {
                    for (CaptureDataType dataType : dataTypes) {
                        strTypes.add(dataType.name());
                    }
                }
                ArrayAdapter arrayAdapter=new ArrayAdapter(CaptureDeviceServiceTest.this, android.R.layout.simple_spinner_item, strTypes);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(arrayAdapter);

                spinner=(Spinner)findViewById(R.id.spinnerResolution);
                List<String> strResolutions=new ArrayList<String>();
                if(resolutions!=null) {
                    for (Point resolution : resolutions ) {
                        // Labels look like 640X480.
                        strResolutions.add(""+resolution.x + "X" + resolution.y );
                    }
                }
                arrayAdapter=new ArrayAdapter(CaptureDeviceServiceTest.this, android.R.layout.simple_spinner_item, strResolutions);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(arrayAdapter);

            }
        });
    }

    /**
     * A reading passes only when value is strictly above threshold. For example, 0.8 against 0.5
     * passes, and 0.5 against 0.5 fails.
     */
    @Override
    public void onSensorDataReceived(int index, Range<Double> range, double precision, double threshold, String strMessage, double value) {

        ((TextView)findViewById(R.id.textView)).setText(strMessage + "\r\n"
                + ((value > threshold)?"Pass\r\n":"Fail\r\n")
                + "Sensor:" + index + "\r\n"
                + "Reading:" + value + "\r\n"
                + "Threshold:" + threshold + "\r\n"
                + "Range:" + range.getLower() + " - " + range.getUpper() + "\r\n"
                + "");

        // Sensor readings drive capture only for fingerprint devices; for other devices they are
        // just displayed.
        if(isFingerprintDevice) {
            if (((RadioButton) findViewById(R.id.radioButtonBC)).isChecked()) {
                if (value > threshold) {
                    // To capture an image if a finger is detected
                    if (device != null) {
                        // Sensing is cancelled first, which clears mSensing so that a later sense
                        // call can go out again.
                        device.cancelSense(0);
                        if (isCapturing) {
                            callCapture();
                        }
                    }
                }

            } else if (((RadioButton) findViewById(R.id.radioButtonAC)).isChecked()) {
                // In AC mode sensing stops on any reading, pass or fail, and a capture follows
                // 3000 ms later unless the user has cancelled.
                if (device != null) {
                    device.cancelSense(0);
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (device != null && isCapturing) {
                            callCapture();
                        }
                    }
                }, 3000);


            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
