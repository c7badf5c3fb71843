/*
 * onCreate takes the current name and photo URL from intent extras and the mobile number from
 * MeriProfile, then fills the form, loading the photo in the background with Ion. The camera
 * button first checks the runtime camera permission; onRequestPermissionsResult starts the camera
 * once the permission is granted. onActivityResult writes the chosen picture to a cache file and
 * keeps its path in imagePath. Save checks the name, and ProfileEditTask posts the form off the
 * main thread, then reads the JSON reply on the main thread. While imagePath is null, only the
 * mobile number and name are sent.
 */
package com.sytenex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Edits the signed-in user's name and photo. The photo comes from the camera (request 100) or the
 * gallery (request 200) and is copied to a file that is sent with the name to ci_profile_edit.php;
 * the reply's name and image paths are stored in MeriProfile and My_Profile_Page opens again.
 */
public class Edit_Profile_Page extends AppCompatActivity {

    EditText nameInput;
    ImageView profilePic;
    Button cameraButton, galleryButton, saveButton;
    /**
     * The three values passed in by the opening screen; only the name and full image URL are used.
     */
    String userName, userImage, fullImageUrl;
    /**
     * name is read from the field on each Save tap, just before the task starts, and the
     * background post reads it.
     */
    String mobile, name;
    /**
     * Null until a photo has been written to a file; it then holds that file's path, and each
     * later pick replaces it.
     */
    String imagePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_page);

        userName = getIntent().getStringExtra("userName");
        userImage = getIntent().getStringExtra("user_Image");
        fullImageUrl = getIntent().getStringExtra("user_fullImage");
        // A missing number becomes an empty string, which is still sent as the mobile field.
        mobile = getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("smobile", "");

        nameInput = (EditText) findViewById(R.id.edit_profile_name);
        profilePic = (ImageView) findViewById(R.id.edit_profile_pic);
        cameraButton = (Button) findViewById(R.id.edit_profile_camera);
        galleryButton = (Button) findViewById(R.id.edit_profile_gallery);
        saveButton = (Button) findViewById(R.id.edit_profile_save);

        nameInput.setText(userName);
        // With no URL, the placeholder is shown at once and nothing is fetched.
        if (fullImageUrl != null && !fullImageUrl.isEmpty()) {
            Ion.with(this)
                    .load(fullImageUrl)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // Ion passes a null exception on success; on any load error the
                            // placeholder stays.
                            if (e == null) {
                                profilePic.setImageBitmap(result);
                            } else {
                                profilePic.setImageResource(R.drawable.user_photo);
                            }
                        }
                    });
        } else {
            profilePic.setImageResource(R.drawable.user_photo);
        }

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is the code onRequestPermissionsResult checks for.
                if (ContextCompat.checkSelfPermission(Edit_Profile_Page.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    ActivityCompat.requestPermissions(Edit_Profile_Page.this, new String[]{Manifest.permission.CAMERA}, 0);
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks from the device's image store; request code 200 marks the gallery branch
                // of onActivityResult.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, 200);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = nameInput.getText().toString().trim();
                // The text is trimmed first, so a name of only spaces counts as empty and nothing
                // is sent.
                if (name.isEmpty()) {
                    Toast.makeText(Edit_Profile_Page.this, "Please enter your name", Toast.LENGTH_LONG).show();
                } else {
                    // An AsyncTask runs only once, so every tap creates a new task.
                    new ProfileEditTask().execute();
                }
            }
        });
    }

    private void startCamera() {
        // Without an output file the camera returns a bitmap in the "data" extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            // grantResults can be empty when the request is interrupted; that case is treated like
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                Toast.makeText(Edit_Profile_Page.this, "Camera permission is needed to take a photo", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here and leaves imagePath and the shown picture as they were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            // The timestamp gives each pick its own file in the app's cache directory, so an
            // earlier photo is never overwritten while its path is kept.
            File photoFile = new File(getCacheDir(), "profile_" + System.currentTimeMillis() + ".jpg");
            if (requestCode == 100) {
                // With no output file, the camera hands back only a small bitmap, which is written
                // out as JPEG at quality 100.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                OutputStream out = new FileOutputStream(photoFile);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } else if (requestCode == 200) {
                Uri pickedUri = data.getData();
                // The picked content Uri is copied byte for byte into the file in 8 KB chunks.
                InputStream in = getContentResolver().openInputStream(pickedUri);
                OutputStream out = new FileOutputStream(photoFile);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
            } else {
                // Any other request code writes nothing and leaves imagePath unchanged.
                return;
            }
            // Reached only after the file is fully written, so a failed copy, caught below, keeps
            // the old path.
            imagePath = photoFile.getAbsolutePath();
            profilePic.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        } catch (Exception e) {
            Toast.makeText(Edit_Profile_Page.this, "Sorry! Failed to get the photo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes no parameters; the post reads mobile, name and imagePath from the activity.
     */
    private class ProfileEditTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog's content is swapped for a spinner tinted with the app's orange on a
            // transparent window. The dialog cannot be cancelled, so the user waits for the reply.
            progressDialog = ProgressDialog.show(Edit_Profile_Page.this, null, null);
            ProgressBar view = new ProgressBar(Edit_Profile_Page.this, null, android.R.attr.progressBarStyle);
            view.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(view);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return post();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                // A non-200 reply or an exception yields plain text, not JSON, so this throws and
                // the failure toast below is shown. For example, status 500 gives "Error occurred!
                // Http Status Code: 500".
                JSONObject jsonResponse = new JSONObject(result);
                if (jsonResponse.getString("error").equals("false")) {
                    SharedPreferences.Editor profile = getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).edit();
                    profile.putString("u_name", jsonResponse.getString("name"));
                    // Image keys missing from the reply are stored as empty strings, which this
                    // screen treats as having no photo.
                    profile.putString("u_image", jsonResponse.optString("u_image", ""));
                    profile.putString("u_fullimage", jsonResponse.optString("u_fullimage", ""));
                    // commit writes synchronously, so the values are saved before My_Profile_Page
                    // starts and reads them.
                    profile.commit();

                    Toast toast = Toast.makeText(Edit_Profile_Page.this, "Profile updated", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();

                    // My_Profile_Page reads MeriProfile in onCreate, so the one below is replaced.
                    Intent profileIntent = new Intent(Edit_Profile_Page.this, My_Profile_Page.class);
                    profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(profileIntent);
                    // The edit screen is closed as well, so back does not return to it.
                    finish();
                } else {
                    Toast.makeText(Edit_Profile_Page.this, "Profile not updated, please try again", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(Edit_Profile_Page.this, "Profile not updated, please try again", Toast.LENGTH_LONG).show();
            }
        }

        private String post() {
            String httpResponse;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://www.marketly.example/marketly_app/ci_profile_edit.php");
                // The progress callback is empty; the entity is used as a plain multipart body.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long bytesWritten) {
                    }
                });
                entity.addPart("mobile", new StringBody(mobile));
                entity.addPart("name", new StringBody(name));
                // The image part is added only after a photo was picked.
                if (imagePath != null) {
                    entity.addPart("image", new FileBody(new File(imagePath)));
                }
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 reply passes its body on; any other status becomes a message string.
                if (statusCode == 200) {
                    httpResponse = EntityUtils.toString(r_entity);
                } else {
                    httpResponse = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (Exception ex) {
                // Network and encoding failures also become text, which onPostExecute fails to
                // parse as JSON.
                httpResponse = ex.toString();
            }
            return httpResponse;
        }
    }
}
