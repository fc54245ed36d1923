/*
 * Opens the camera while the screen is in front, shows its preview on the SurfaceView and tries to
 * decode a QR code from every preview frame. onResume opens the camera and onPause releases it, so
 * the two calls always come as a pair. The first frame that decodes ends the activity.
 */
package com.prisalor.layout.views.scanning;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prisalor.layout.R;

import java.io.IOException;

/**
 * Scans QR codes in the camera's preview frames. The first code read ends the activity with
 * RESULT_OK and its text under SCAN_RESULT.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
	private static final String SCAN_RESULT = "SCAN_RESULT";

	/**
	 * Opened in onResume and set to null in onPause.
	 */
	private Camera camera;
	private SurfaceView previewView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(previewView.getHolder());
		} catch (IOException e) {
			// A failure is only logged; the callback is still registered and the preview still
			// started below.
			Log.e("CaptureActivity", "No preview display", e);
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is cleared before release so that no frame reaches this activity once the
		// camera is gone.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame, and false means the image is not mirrored. Only the
		// luminance plane is read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			// Each frame builds a new reader; a frame with no readable code throws
			// ReaderException.
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra(SCAN_RESULT, result.getText());
			// The decoded text goes back to the caller under the "SCAN_RESULT" key.
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame: keep scanning
		}
	}
}
