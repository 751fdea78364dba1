package com.pelnenor.ncheck.example;

import android.app.Activity;
import android.os.Bundle;

import com.pelnenor.ncheck.sdk.CaptureDeviceService;

/**
 * Part of the example device app that stands in for a real one: its configuration activity.
 * Started for a result with the action com.pelnenor.ncheck.example.CONFIGURE (the action typed
 * into the test activity's Config), it answers with DummyScannerService and finishes.
 */
public class DummyScannerConfigActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CaptureDeviceService.setConfigurationResult(DummyScannerService.class, this);
		finish();
	}
}
