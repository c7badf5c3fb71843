/*
 * Hosts the camera fragment full screen. Once a picture's URI arrives through onImageCaptured, it
 * opens the UploadServer screen with that file's path and closes itself.
 */
package com.sytenex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CameraActivity extends android.support.v7.app.AppCompatActivity {
    public static final String TAG = CameraActivity.class.getSimpleName();
    private String filePath;
    private Uri imageUri;

    /**
     * getPath takes only the path part of the URI, which for a file URI is the file system path;
     * isImage is passed through unchanged.
     */
    private void startUpload(boolean isImage) {
        filePath = imageUri.getPath();
        Intent intent = new Intent(CameraActivity.this,
                UploadServer.class);
        intent.putExtra("filePath", filePath);
        intent.putExtra("isImage", isImage);
        startActivity(intent);
    }

    public void onImageCaptured(final Uri uri) {
        Intent intent = new Intent();
        intent.setData(uri);
        // Setting and then reading back the intent's data leaves imageUri equal to uri.
        imageUri=intent.getData();
        startUpload(true);
        // Finishing right after starting the upload screen keeps the camera out of the back stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window being created.
        setTheme(R.style.squarecamera__CameraFullScreenTheme);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.squarecamera__activity_camera);
        // On recreation the fragment manager restores the existing fragment, so the fragment is
        // added only on a fresh start to avoid a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, CameraFragment.newInstance(), CameraFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
