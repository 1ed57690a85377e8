/*
 * onResume opens the camera and places a CameraPreview, which sends each frame to previewCb and
 * each autofocus result to autoFocusCB; onPause gives the camera back. previewCb scans each frame
 * with the zbar scanner set up in onCreate, and on the first non-empty symbol it sets RESULT_OK
 * with that value and finishes. autoFocusCB posts doAutoFocus again one second later, so focusing
 * repeats while the preview runs. The previewing flag, which all three share, stops scanning and
 * focusing once a code is found or the camera is released.
 */
package com.pritalia.ui.fragment.goldenTicket;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.ui.widget.CameraPreview;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import java.util.Iterator;

/**
 * Scans a golden ticket's bar code with the camera and returns its digits in the extra "value".
 * Closing the screen without a code returns no data.
 */
public class GoldenTicketScannerActivity extends Activity {

	private static final Logger logger = Logger.getLogger(GoldenTicketScannerActivity.class);

	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;
	private ImageScanner scanner;
	private boolean previewing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goldenticket_scanner);

		autoFocusHandler = new Handler();
		scanner = new ImageScanner();
		// A density of 3 makes the scanner check one line in three in each direction.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
	}

	/**
	 * The camera is taken each time the screen comes back, since it is given back on pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() with no argument opens the first back-facing camera and returns null
			// when there is none, hence the check below.
			mCamera = Camera.open();
		} catch (Exception e) {
			logger.e("Error trying to open camera : " + e);
		}
		if (mCamera == null) {
			// No result has been set, so the screen closes with no data.
			finish();
			return;
		}
		// Set again because releaseCamera cleared it on the last pause.
		previewing = true;
		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		FrameLayout container = (FrameLayout) findViewById(R.id.goldenticket_camera_preview);
		// Drops the preview of an earlier resume before adding the new one.
		container.removeAllViews();
		container.addView(mPreview);
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			previewing = false;
			// Frames stop arriving before the camera is released.
			mCamera.setPreviewCallback(null);
			mPreview.getHolder().removeCallback(mPreview);
			mCamera.release();
			mCamera = null;
		}
	}

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (mCamera != null && previewing) {
				mCamera.autoFocus(autoFocusCB);
			}
		}
	};

	private PreviewCallback previewCb = new PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (previewing) {
				Size size = camera.getParameters().getPreviewSize();
				// "Y800" is an 8-bit grey image; the scanner reads the first width × height bytes
				// of the preview data, its luminance plane.
				Image barcode = new Image(size.width, size.height, "Y800");
				barcode.setData(data);
				if (scanner.scanImage(barcode) != 0) {
					Iterator<Symbol> symbols = scanner.getResults().iterator();
					while (symbols.hasNext()) {
						String value = symbols.next().getData();
						if (value != null && value.length() > 0) {
							logger.d("golden ticket = " + value);
							// Cleared at once, so frames that arrive before finish takes effect
							// give no second result.
							previewing = false;
							setResult(RESULT_OK, new Intent().putExtra("value", value));
							finish();
							return;
						}
					}
				}
			}
		}
	};

	private AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Focusing runs again every 1000 ms; doAutoFocus does nothing once the camera is gone
			// or scanning has stopped.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};
}
