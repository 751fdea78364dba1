package com.pelnenor.ncheck.example;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.widget.Toast;

import com.pelnenor.ncheck.device.CaptureDataType;
import com.pelnenor.ncheck.device.CaptureDeviceStatus;
import com.pelnenor.ncheck.device.DisplayMessageType;
import com.pelnenor.ncheck.sdk.CaptureDeviceService;

/**
 * Example of the service a device app supplies: a plain stand-in scanner with no hardware behind
 * it. A capture answers after a short delay with a generated image of the asked size (ridges
 * around the centre); sensing sends a reading that rises by 20 each period up to 100, against a
 * threshold of 50, until it is cancelled. Messages and results, which a real device would show on
 * its display, show as toasts.
 */
public class DummyScannerService extends CaptureDeviceService {

	/** Declared here again, because the test activity reads it with getDeclaredField. */
	public static CaptureDataType[] DeviceTypes = { CaptureDataType.FINGERPRINT, CaptureDataType.SENSOR };

	private static final Point[] IMAGE_SIZES = { new Point(320, 240), new Point(640, 480) };
	private static final long CAPTURE_DELAY_MS = 500;
	private static final long SENSE_PERIOD_MS = 200;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable pendingCapture;
	private Runnable sensing;

	@Override
	public String getName() {
		return "Dummy scanner";
	}

	@Override
	public CaptureDataType[] getCaptureTypes() {
		return DeviceTypes;
	}

	@Override
	public Point[] getImageSizes() {
		return IMAGE_SIZES;
	}

	@Override
	public void start() {
		statusChanged(CaptureDeviceStatus.READY);
	}

	@Override
	public void stop() {
		cancelCapture(null);
		cancelSense(0);
		statusChanged(CaptureDeviceStatus.NOT_READY);
	}

	@Override
	public boolean capture(final CaptureDataType dataType, Point imageSize) {
		final Point size = imageSize != null ? imageSize : IMAGE_SIZES[0];
		handler.removeCallbacks(pendingCapture);
		pendingCapture = () -> {
			pendingCapture = null;
			statusChanged(CaptureDeviceStatus.READY);
			sendCapturedData(dataType, image(size.x, size.y), null, null);
		};
		statusChanged(CaptureDeviceStatus.CAPTURING);
		handler.postDelayed(pendingCapture, CAPTURE_DELAY_MS);
		return true;
	}

	@Override
	public void cancelCapture(CaptureDataType dataType) {
		if (pendingCapture != null) {
			handler.removeCallbacks(pendingCapture);
			pendingCapture = null;
			statusChanged(CaptureDeviceStatus.READY);
		}
	}

	@Override
	public boolean sense(final int sensorIndex) {
		cancelSense(sensorIndex);
		sensing = new Runnable() {
			private double reading;

			@Override
			public void run() {
				reading = Math.min(100, reading + 20);
				sendSensorDataUpdate(sensorIndex, new Range<>(0.0, 100.0), 1.0, 50.0, "Finger detector", reading);
				handler.postDelayed(this, SENSE_PERIOD_MS);
			}
		};
		handler.postDelayed(sensing, SENSE_PERIOD_MS);
		return true;
	}

	@Override
	public void cancelSense(int sensorIndex) {
		handler.removeCallbacks(sensing);
		sensing = null;
	}

	@Override
	public void showMessage(DisplayMessageType messageType, String message) {
		Toast.makeText(this, messageType + ": " + message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showResults(String name, int type, String clockIn, String clockOut) {
		Toast.makeText(this, name + " (" + type + "): " + clockIn + " - " + clockOut, Toast.LENGTH_SHORT).show();
	}

	/** A grey image of concentric ridges, as a finger scanner's stand-in picture. */
	private static Bitmap image(int width, int height) {
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int v = (int) (127.5 + 127.5 * Math.sin(Math.hypot(x - width / 2, y - height / 2) / 2));
				pixels[y * width + x] = Color.rgb(v, v, v);
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
