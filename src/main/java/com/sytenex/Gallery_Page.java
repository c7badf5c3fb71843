/*
 * Lets the user pick several images and uploads them to the server one at a time as JPEGs,
 * chaining one background task per image. onCreate sends an analytics hit, reads the email and
 * saved mobile number, and opens the picker at once. onActivityResult appends the chosen paths and
 * starts the first upload. Each finished upload parses the JSON reply, keeps the ad id the server
 * returns, and then starts the next image, stops with a message, or opens Post_Ad_Page once every
 * image is sent. uploadIndex and adId carry state from one upload to the next.
 */
package com.sytenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/*
this is the Gallery for advert 


*/
public class Gallery_Page extends Activity {
    public static final String TAG = Gallery_Page.class.getSimpleName();
    String uMobileRaw;
    String mobile;
    /**
     * Null until an upload reply carries ad_id. After that it is sent with every later upload.
     */
    String adId;
    String email;
    public ArrayList<String> selectedImagePaths = new ArrayList<String>();
    /**
     * Index into selectedImagePaths of the image being uploaded. It advances by one after each
     * parsed reply and is never reset, so a second pick resumes after the images already handled.
     */
    int uploadIndex = 0;

    /*
    opens the gallery to pick images from the device
    */
    public void pickImages() {
        // Request code 300 ties the picker's reply to the check in onActivityResult.
        Intent gallery = new Intent("luminous.ACTION_MULTIPLE_PICK");
        startActivityForResult(gallery, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with request code 300 is handled; a cancelled pick does nothing
        // here.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            try {
                String[] allPath = data.getStringArrayExtra("all_path");
                // A null intent or a missing all_path extra throws here, and the catch turns it
                // into the generic toast.
                ArrayList<String> fileList = new ArrayList<String>(Arrays.asList(allPath));
                for (int ctr = 0; ctr < fileList.size(); ctr++) {
                    selectedImagePaths.add(fileList.get(ctr).toString());
                }
                // The index and file name are passed as strings because AsyncTask params share one
                // type. For uploadIndex 2 the image is sent as gallery2.jpg.
                new ImageUploadTask().execute("" + uploadIndex, "gallery" + uploadIndex + ".jpg");
            } catch (Exception e) {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		/*Fetching the user email id  and mobile number*/
        AppController application = (AppController) getApplication();
        Tracker mTracker = application.getTracker(AppController.TrackerId.APP_TRACKER);
        mTracker.setScreenName("Gallery Page");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        mTracker.enableAdvertisingIdCollection(true);
        SharedPreferences sharedPref_user_status = getSharedPreferences("UserStatus", Context.MODE_PRIVATE);
        email = sharedPref_user_status.getString("email", "");

        SharedPreferences sharedPref_u_mobile = getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
        uMobileRaw = sharedPref_u_mobile.getString("u_mobile", "");
        // The saved number must have at least two hyphen-separated parts; the first is discarded
        // and the second kept, so ab-123 gives 123. With fewer parts, nextToken throws in
        // onCreate.
        StringTokenizer stringTokenizer = new StringTokenizer(uMobileRaw, "-");
        stringTokenizer.nextToken();
        mobile = stringTokenizer.nextToken();
        pickImages();    //this method is used for picking images from gallery from device  
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private class ImageUploadTask extends AsyncTask<String, String, String> {
        /**
         * Shown in onPreExecute and dismissed in deliverResult, so each image gets its own
         * non-cancelable spinner.
         */
        ProgressDialog progressDialog;

        /**
         * Decodes the file at the given index and recompresses it as JPEG at quality 70. It posts
         * the image with the mobile number and, once known, the ad id, and returns the reply body
         * unparsed.
         */
        private String uploadImage(String indexText, String imageFile) {
            int index = Integer.parseInt(indexText);
            String result = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://www.listings.example/mobile_app/ci_image.php");
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // decodeFile returns null for a file it cannot decode. The compress call then
                // throws, and the upload yields null.
                Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePaths.get(index));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                ByteArrayBody byteArrayBody = new ByteArrayBody(baos.toByteArray(), "image/jpeg", imageFile);
                multipartEntity.addPart("image", byteArrayBody);
                if (adId != null) {
                    multipartEntity.addPart("ad", new StringBody(adId));
                }
                multipartEntity.addPart("mobile", new StringBody(mobile));
                httpPost.setEntity(multipartEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                // Any exception leaves result null; deliverResult then tells the user, and no
                // further image is uploaded.
                result = EntityUtils.toString(httpEntity);
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected String doInBackground(String... strings) {
            return runUploadTask(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog's window gets a transparent background and holds a tinted spinner, so
            // only the spinner shows.
            progressDialog = ProgressDialog.show(Gallery_Page.this, null, null);
            ProgressBar progressBar = new ProgressBar(Gallery_Page.this, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * The index is parsed and turned back into text before uploadImage parses it again.
         */
        protected String runUploadTask(String... params) {
            int index = Integer.parseInt(params[0]);
            String imageFile = params[1];
            return uploadImage(String.valueOf(index), imageFile);
        }

        protected void deliverResult(String result) {
            super.onPostExecute(result);
            // The dialog closes on every reply, a failed upload's included.
            progressDialog.dismiss();
            try {
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    // error is read as a boolean and compared as text. A missing or non-boolean
                    // error key throws, and the catch reports it.
                    String error = String.valueOf(jsonObject.getBoolean("error"));
                    // ad_id replaces adId only when present and not JSON null, so a later reply
                    // without it keeps the earlier id.
                    if (!jsonObject.isNull("ad_id")) {
                        adId = jsonObject.getString("ad_id");
                    }
                    // A missing Img_count or Img_Name throws, and the catch below ends the chain
                    // without moving on and tells the user.
                    String imgCount = jsonObject.getString("Img_count");
                    String imgName = jsonObject.getString("Img_Name");

                    // uploadIndex advances before the error check, so after a refused image a
                    // later pick starts past it.
                    uploadIndex++;
                    if (error.equals("true")) {
                        // The server refused the image: the chain ends here.
                        Toast.makeText(Gallery_Page.this, "Image not uploaded", Toast.LENGTH_LONG).show();
                    } else if (uploadIndex < selectedImagePaths.size()) {
                        new ImageUploadTask().execute("" + uploadIndex, "gallery" + uploadIndex + ".jpg");
                    } else {
                        Toast toast = Toast.makeText(Gallery_Page.this, "Image uploaded", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        // Only the final reply's image name and count are handed on, together with
                        // the ad id.
                        Intent intent = new Intent(Gallery_Page.this, Post_Ad_Page.class);
                        intent.putExtra("imag_name", imgName);
                        intent.putExtra("ad_id", adId);
                        intent.putExtra("count", imgCount);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toast.makeText(Gallery_Page.this, "Image not uploaded", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(Gallery_Page.this, "Image not uploaded", Toast.LENGTH_LONG).show();
            }
        }
    }
}
