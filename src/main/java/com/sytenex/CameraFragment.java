package com.sytenex;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;

/**
 * The camera screen of CameraActivity: a live preview and a capture button. The photo is cropped
 * square and saved by ImageUtils, and its Uri goes to CameraActivity.onImageCaptured.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback, Camera.PictureCallback {

    public static final String TAG = CameraFragment.class.getSimpleName();
    // The back camera's sensor is mounted at 90 degrees to a phone held upright.
    private static final int ORIENTATION = 90;

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private boolean surfaceReady;
    private Button captureButton;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.squarecamera__fragment_camera, container, false);
        surfaceHolder = ((SurfaceView) view.findViewById(R.id.camera_preview_view)).getHolder();
        surfaceHolder.addCallback(this);
        captureButton = (Button) view.findViewById(R.id.capture_image_button);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    // One picture at a time: takePicture throws while another is being taken.
                    captureButton.setEnabled(false);
                    camera.takePicture(null, null, CameraFragment.this);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // The camera is in use by another app.
        }
        if (camera == null) {
            Toast.makeText(getActivity(), "Camera is not available", Toast.LENGTH_SHORT).show();
            return;
        }
        camera.setDisplayOrientation(ORIENTATION);
        // The surface outlives a pause when nothing covers the window; then no surfaceCreated comes.
        if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Toast.makeText(getActivity(), "Camera preview failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        Uri uri = null;
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(getActivity(), data);
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(ORIENTATION);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            uri = ImageUtils.saveBitmap(getActivity(), bitmap);
        }
        if (uri == null) {
            Toast.makeText(getActivity(), "Photo could not be saved", Toast.LENGTH_SHORT).show();
            // The preview stops with each picture; restart it for another try.
            captureButton.setEnabled(true);
            cam.startPreview();
            return;
        }
        ((CameraActivity) getActivity()).onImageCaptured(uri);
    }
}
