/*
 * A SurfaceView that ties a given Camera to its own surface through SurfaceHolder callbacks.
 * surfaceCreated attaches the display. surfaceChanged restarts the preview with a 90-degree
 * display rotation, the frame callback and one autofocus request. The camera and both callbacks
 * are fixed at construction, and every callback returns early for a null camera.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pritalia.Logger;

import java.io.IOException;

/**
 * Shows the camera preview in portrait, hands every frame to the preview callback and starts
 * autofocus once the surface is ready. A null camera (none available) leaves it empty.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final Logger logger = Logger.getLogger(CameraPreview.class);

    private final Camera mCamera;
    private final PreviewCallback previewCallback;
    private final AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, PreviewCallback previewCb, AutoFocusCallback autoFocusCb) {
        super(context);
        mCamera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;
        // Without this registration none of the surface callbacks below would be called.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // Only logged; surfaceChanged sets the display again before starting the preview.
            logger.e("Error setting camera preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) {
            return;
        }
        // the preview is restarted on the new surface
        try {
            // The preview has to be stopped before it can be pointed at the changed surface; the
            // exception is swallowed when it was never started.
            mCamera.stopPreview();
        } catch (Exception e) {
            // not started yet
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            // Autofocus is requested once for each surface change, and its outcome goes to
            // autoFocusCallback.
            mCamera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            logger.e("Error starting camera preview", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // the fragment releases the camera
    }
}
