/*
 * Shows the back camera's preview and passes its frames to a barcode detector, finishing as soon
 * as a frame yields a barcode. The camera starts only when two conditions hold: the preview
 * surface exists (surfaceReady, set by the SurfaceHolder callbacks) and the camera permission is
 * granted. Both surfaceCreated and onRequestPermissionsResult call startCamera, and the call made
 * before both conditions hold returns early. The activity is its own detector processor, so
 * detections arrive in receiveDetections. The camera is stopped when the surface goes away and
 * released in onDestroy.
 */
package com.jalravex.inventorybarcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Full-screen camera preview that returns the first barcode found under "Barcode" with
 * CommonStatusCodes.SUCCESS. Extra "AutoFocus" turns on the camera's auto focus.
 */
public class BarcodeCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Detector.Processor<Barcode> {
    /**
     * Request code matched in onRequestPermissionsResult to tell this camera request apart from
     * any other request.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private SurfaceView preview;
    private CameraSource cameraSource;
    /**
     * True only between surfaceCreated and surfaceDestroyed, because CameraSource.start needs a
     * live surface to draw into.
     */
    private boolean surfaceReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);

        BarcodeDetector detector = new BarcodeDetector.Builder(this).build();
        // Makes detection results for each frame arrive in receiveDetections on this activity.
        detector.setProcessor(this);
        if (!detector.isOperational()) {
            // The detector's native part comes with Google Play services and may still be loading.
            Log.w("BarcodeCapture", "Barcode detector is not operational yet");
        }
        // Asks for 15 frames per second from the back camera; auto focus stays off when the caller
        // leaves out the extra.
        cameraSource = new CameraSource.Builder(this, detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(getIntent().getBooleanExtra("AutoFocus", false))
                .build();

        // Without the permission this only asks for it, and the camera then starts from
        // onRequestPermissionsResult. With the permission already granted, surfaceCreated starts
        // the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array, as with an interrupted request, is handled like a denial: the
        // activity closes without setting a result.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            finish();
        }
    }

    /** Starts the preview once both the surface and the camera permission are there. */
    private void startCamera() {
        // Returns quietly when either condition is missing; the later of surfaceCreated and the
        // permission result calls this again.
        if (!surfaceReady || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            cameraSource.start(preview.getHolder());
        } catch (IOException | RuntimeException e) {
            Log.e("BarcodeCapture", "Unable to start the camera", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Stops frame delivery while there is no surface; a later surfaceCreated starts it again.
        cameraSource.stop();
    }

    /** Called on the detector's thread with what it found in a frame. */
    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> barcodes = detections.getDetectedItems();
        // isFinishing keeps later frames, which can still arrive after finish(), from replacing
        // the first result.
        if (barcodes.size() > 0 && !isFinishing()) {
            Intent data = new Intent();
            // When a frame holds several barcodes, the one at index 0 of the array is returned.
            data.putExtra("Barcode", barcodes.valueAt(0));
            setResult(CommonStatusCodes.SUCCESS, data);
            finish();
        }
    }

    @Override
    public void release() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the camera and the detector it feeds, so the CameraSource cannot be started again
        // afterwards.
        cameraSource.release();
    }
}
