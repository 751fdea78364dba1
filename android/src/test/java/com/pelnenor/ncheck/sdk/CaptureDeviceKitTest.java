/*
 * Robolectric tests that drive the CaptureDeviceServiceTest activity through its buttons, then
 * check the toasts, spinners, image view and sensor text it shows. setUp starts the example
 * DummyScannerService and hands its binder to the shadow application, so binding by that component
 * name reaches this instance. Most tests call connect, which runs configure and then Connect;
 * Robolectric's main looper clock is advanced with idle. The timings asserted follow the example
 * service: data arrives 500 ms after a capture request, and a sensor reading arrives every 200 ms.
 */
package com.pelnenor.ncheck.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Range;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnenor.ncheck.device.CaptureDataType;
import com.pelnenor.ncheck.device.CaptureDeviceListener;
import com.pelnenor.ncheck.device.CaptureDeviceStatus;
import com.pelnenor.ncheck.device.ExternalCaptureDevice;
import com.pelnenor.ncheck.example.DummyScannerConfigActivity;
import com.pelnenor.ncheck.example.DummyScannerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Drives CaptureDeviceServiceTest through its buttons against the example service, as a user
 * would: Config, Connect, then each request. Robolectric plays the system's part in binding: the
 * service's binder is handed out for its component name.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureDeviceKitTest {

	/**
	 * This action is typed into the activity's text field. The launcher test checks that it
	 * resolves to DummyScannerConfigActivity.
	 */
	private static final String CONFIG_ACTION = "com.pelnenor.ncheck.example.CONFIGURE";

	private Application app;
	private DummyScannerService service;
	private CaptureDeviceServiceTest activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.setupService(DummyScannerService.class);
		// The component name is the application package plus the service class name.
		// ExternalCaptureDevice is built with the same pair in the last two tests, so its
		// bindService reaches this binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app.getPackageName(), DummyScannerService.class.getName()),
				service.onBind(new Intent()));
		activity = Robolectric.buildActivity(CaptureDeviceServiceTest.class).setup().get();
	}

	/** Config with the typed action, answered as a device app's configuration activity does. */
	private void configure() {
		configure(DummyScannerService.class);
	}

	/**
	 * Passing a class other than the service lets aConfiguredClassWithoutDeviceTypesIsReported
	 * check how a bad configuration is reported.
	 */
	private void configure(Class serviceClass) {
		((EditText) activity.findViewById(R.id.editTextId)).setText(CONFIG_ACTION);
		click(R.id.buttonConfig);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CONFIG_ACTION, request.intent.getAction());
		// A plain Activity receives the result that setConfigurationResult sets. Its result code
		// and intent are then read from its shadow and fed back to the test activity.
		Activity configuration = Robolectric.buildActivity(Activity.class).setup().get();
		CaptureDeviceService.setConfigurationResult(serviceClass, configuration);
		shadowOf(activity).receiveResult(request.intent, shadowOf(configuration).getResultCode(),
				shadowOf(configuration).getResultIntent());
	}

	private void connect() {
		configure();
		click(R.id.buttonConnect);
		// Runs only the messages already queued, without moving the clock, so the replies to
		// registration are delivered before the test goes on.
		idle(0);
	}

	private void click(int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	private void idle(long millis) {
		// Delayed posts in DummyScannerService fire only once this clock passes them. idle(0)
		// therefore delivers immediate replies but never a capture or a sensor reading.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private Bitmap shownImage() {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.CaptureImage)).getDrawable();
		// Returns null while the image view has no drawable, which the cancel tests rely on.
		return drawable == null ? null : drawable.getBitmap();
	}

	private String sensorText() {
		return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
	}

	@Test
	public void connectRegistersAndReceivesStatusAndInfo() {
		click(R.id.buttonConnect);
		// Connect is clicked before configure has run.
		assertEquals("Please configure first.", ShadowToast.getTextOfLatestToast());

		connect();
		assertTrue(ShadowToast.showedToast("Capture device status( status=READY)"));
		assertTrue(ShadowToast.showedToast("Capture device infomation( name=Dummy scanner)"));
		Spinner types = activity.findViewById(R.id.spinnerDataTypes);
		assertEquals("FINGERPRINT", types.getItemAtPosition(0));
		assertEquals("SENSOR", types.getItemAtPosition(1));
		Spinner sizes = activity.findViewById(R.id.spinnerResolution);
		// Position 1 is 640X480, the second of the example service's image sizes.
		assertEquals("640X480", sizes.getItemAtPosition(1));
	}

	@Test
	public void toolbarUpGoesBack() {
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void infoAndStatusAreRequested() {
		connect();
		// Reset so that the latest toast must come from the request that follows.
		ShadowToast.reset();
		click(R.id.buttonInfo);
		idle(0);
		assertEquals("Capture device infomation( name=Dummy scanner)", ShadowToast.getTextOfLatestToast());
		click(R.id.buttonStatus);
		idle(0);
		assertEquals("Capture device status( status=READY)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void captureShowsTheImageAtTheChosenSize() {
		connect();
		// Unlike the default radioButtonBC in the sense tests, this choice gives CAPTURING at once
		// and an image after the capture delay.
		activity.findViewById(R.id.radioButtonNC).performClick();
		((Spinner) activity.findViewById(R.id.spinnerResolution)).setSelection(1);
		click(R.id.buttonCapture);
		idle(0);
		assertEquals("Capture device status( status=CAPTURING)", ShadowToast.getTextOfLatestToast());
		// Together with the earlier idle(0), this reaches the 500 ms CAPTURE_DELAY_MS, so the
		// delayed capture runs and its image is shown.
		idle(500);
		Bitmap image = shownImage();
		assertEquals(640, image.getWidth());
		assertEquals(480, image.getHeight());
	}

	@Test
	public void cancelStopsACapture() {
		connect();
		activity.findViewById(R.id.radioButtonNC).performClick();
		click(R.id.buttonCapture);
		idle(100);
		click(R.id.buttonCancel);
		// Cancel is clicked at 100 ms, before the 500 ms delay. Running to 5100 ms shows that the
		// removed capture never fires, and the READY toast is the one that cancelCapture reports.
		idle(5000);
		assertNull(shownImage());
		assertEquals("Capture device status( status=READY)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageAndResultShowOnTheDevice() {
		connect();
		click(R.id.buttonMessage);
		idle(0);
		assertTrue(ShadowToast.showedToast("INFO: Test Message"));
		click(R.id.buttonResult);
		idle(0);
		assertTrue(ShadowToast.showedToast("Test User (1): 08:45 AM - 04:45 PM"));
	}

	@Test
	public void senseReadsTheSensorThenCapturesAboveThreshold() {
		connect();
		assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonBC)).isChecked());
		click(R.id.buttonCapture);
		idle(200);
		// The first reading comes at 200 ms and is 20, below the threshold of 50, so the text says
		// Fail.
		assertTrue(sensorText().startsWith("Finger detector\r\nFail\r\nSensor:0\r\nReading:20.0\r\nThreshold:50.0\r\nRange:0.0 - 100.0"));
		idle(400);
		// By 600 ms the readings are 20, 40 and 60. Since 60 reaches 50, the text now says Pass.
		assertTrue(sensorText().contains("Pass\r\n"));
		assertNull(shownImage());
		idle(500);
		// No image has arrived yet at 600 ms. One at the default 320 width appears at 1100 ms, one
		// capture delay after the passing reading.
		assertEquals(320, shownImage().getWidth());
	}

	@Test
	public void cancelStopsSensing() {
		connect();
		click(R.id.buttonCapture);
		idle(200);
		click(R.id.buttonCancel);
		idle(2000);
		// Cancelled at 200 ms, the reading stays at 20. Otherwise ten more periods would have
		// raised it to the cap of 100.
		assertTrue(sensorText().contains("Reading:20.0"));
		assertNull(shownImage());
	}

	@Test
	public void disconnectUnregistersSoTheServiceTakesANewClient() {
		connect();
		click(R.id.buttonDisconnect);
		idle(0);
		// One unbound connection is recorded after Disconnect.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		click(R.id.buttonStatus);
		// After disconnecting, Status is answered locally with this toast.
		assertEquals("Not Connected.", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		click(R.id.buttonConnect);
		idle(0);
		// Reconnecting without configuring again still reaches the service and receives its info.
		assertTrue(ShadowToast.showedToast("Capture device infomation( name=Dummy scanner)"));
	}

	@Test
	public void captureWithoutImageDataClearsTheImage() {
		connect();
		activity.findViewById(R.id.radioButtonNC).performClick();
		click(R.id.buttonCapture);
		idle(500);
		assertNotNull(shownImage());
		// Text data with no image is sent straight from the service. The assertion below expects
		// the shown image to be cleared.
		service.sendCapturedData(CaptureDataType.BARCODE, null, "4006381333931", null);
		idle(0);
		assertNull(shownImage());
	}

	@Test
	public void launchedByTheDeviceAppItSensesAndCaptures() {
		Activity deviceApp = Robolectric.buildActivity(Activity.class).setup().get();
		CaptureDeviceService.launchTestActivity(DummyScannerService.class, deviceApp);
		activity = Robolectric.buildActivity(CaptureDeviceServiceTest.class,
				shadowOf(deviceApp).getNextStartedActivity()).setup().get();
		click(R.id.buttonConnect);
		idle(0);
		click(R.id.buttonCapture);
		// 1200 ms covers the passing reading at 600 ms and the capture that follows it at 1100 ms.
		idle(1200);
		assertTrue(sensorText().contains("Pass\r\n"));
		assertNotNull(shownImage());
	}

	@Test
	public void fromTheLauncherTheExampleConfigurationAnswersConfig() {
		activity = Robolectric.buildActivity(CaptureDeviceServiceTest.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		((EditText) activity.findViewById(R.id.editTextId)).setText(CONFIG_ACTION);
		click(R.id.buttonConfig);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		ResolveInfo resolved = app.getPackageManager().resolveActivity(request, PackageManager.MATCH_DEFAULT_ONLY);
		// The package manager maps the typed action to DummyScannerConfigActivity.
		assertEquals(DummyScannerConfigActivity.class.getName(), resolved.activityInfo.name);
		Activity configuration = Robolectric.buildActivity(DummyScannerConfigActivity.class, new Intent(request)).setup().get();
		// It has finished after onCreate, because onCreate calls finish once it has set its
		// result.
		assertTrue(configuration.isFinishing());
		shadowOf(activity).receiveResult(request, shadowOf(configuration).getResultCode(),
				shadowOf(configuration).getResultIntent());
		click(R.id.buttonConnect);
		idle(0);
		click(R.id.buttonCapture);
		idle(1200);
		assertEquals(320, shownImage().getWidth());
	}

	@Test
	public void sensorUpdateCarriesThePrecision() {
		// An array of one, so that the anonymous listener can write to it. The value -1 cannot be
		// confused with the 1.0 that the example service sends.
		final double[] precision = { -1 };
		ExternalCaptureDevice device = new ExternalCaptureDevice(activity,
				DummyScannerService.class.getName(), app.getPackageName());
		device.setCaptureDeviceListener(new CaptureDeviceListener() {
			public void onDeviceServiceConencted() { }
			public void onDeviceServiceDisconencted() { }
			public void onDeviceStatusReceived(CaptureDeviceStatus status) { }
			public void onCaptureDataReceived(CaptureDataType type, byte[] image, String text, byte[] binary) { }
			public void onDeviceInfoReceived(String name, List<CaptureDataType> types, List<Point> sizes) { }
			public void onSensorDataReceived(int index, Range<Double> range, double p, double threshold, String message, double value) {
				precision[0] = p;
			}
		});
		device.connect();
		idle(0);
		device.sense(0);
		idle(200);
		// The first reading, at 200 ms, carries the precision 1.0 that DummyScannerService.sense
		// passes.
		assertEquals(1.0, precision[0], 0);
	}

	@Test
	public void aConfiguredClassWithoutDeviceTypesIsReported() {
		configure(Activity.class);
		// Activity has no static DeviceTypes field, and the test activity reads that field by
		// reflection, so the exception text is shown.
		assertEquals("java.lang.NoSuchFieldException: DeviceTypes", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCaptureCancelledByDisconnectDoesNotBlockCapturesAfterReconnecting() {
		final int[] captures = { 0 };
		ExternalCaptureDevice device = new ExternalCaptureDevice(activity,
				DummyScannerService.class.getName(), app.getPackageName());
		device.setCaptureDeviceListener(new CaptureDeviceListener() {
			public void onDeviceServiceConencted() { }
			public void onDeviceServiceDisconencted() { }
			public void onDeviceStatusReceived(CaptureDeviceStatus status) { }
			public void onCaptureDataReceived(CaptureDataType type, byte[] image, String text, byte[] binary) {
				captures[0]++;
			}
			public void onDeviceInfoReceived(String name, List<CaptureDataType> types, List<Point> sizes) { }
			public void onSensorDataReceived(int index, Range<Double> range, double p, double threshold, String message, double value) { }
		});
		device.connect();
		idle(0);
		device.capture(CaptureDataType.FINGERPRINT, null);
		idle(100);
		// The disconnect comes at 100 ms, while the first capture is still pending. It clears
		// mCapturing on the client side, so the capture after reconnecting is sent.
		device.disconnect();
		device.connect();
		idle(0);
		device.capture(CaptureDataType.FINGERPRINT, null);
		idle(1000);
		// DummyScannerService.capture removes its pending runnable before posting a new one. The
		// first capture therefore never fires, and the single callback counted comes from the
		// second request.
		assertEquals(1, captures[0]);
	}
}
