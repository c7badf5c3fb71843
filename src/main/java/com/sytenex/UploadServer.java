/*
 * Uploads one image file, named by the "filePath" intent extra, to a remote script as a multipart
 * POST together with the user's mobile number, and then opens the ad-posting screen with the ad
 * id, image name and image count the server returns. onCreate reads stored preferences and starts
 * the background task right away. The task shows a blocking spinner, posts on a worker thread and
 * parses the JSON reply on the UI thread. A failed upload ends in a "File not uploaded!" toast and
 * leaves this screen open.
 */
package com.sytenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadServer extends Activity {

    private static final String TAG = UploadServer.class.getSimpleName();

    private String userId;
    public String email;
    private String proxyIp;
    private LocationHelper gpsTracker;
    public String fullMobile, mobileNumber;
    boolean locationEnabled;
    public String fileName;
    public String adId;
    private String filePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gpsTracker = new LocationHelper(UploadServer.this);
        locationEnabled = gpsTracker.canGetLocation();
        Intent intent = getIntent();
        filePath = intent.getStringExtra("filePath");

        // fileName is the text after the last "/", so "/sdcard/a/b.jpg" gives "b.jpg" and a path
        // with no slash is kept whole; the extra must be present, since a null filePath throws
        // here.
        String[] pathParts = filePath.split("/");
        fileName = pathParts[pathParts.length - 1];

        // Each getString falls back to "" when the preference file or key does not exist.
        SharedPreferences proxyPrefs = getSharedPreferences("Proxy", Context.MODE_PRIVATE);
        proxyIp = proxyPrefs.getString("ip", "");

        SharedPreferences userPrefs = getSharedPreferences("UserRecords", Context.MODE_PRIVATE);
        userId = userPrefs.getString("userid", "");

        SharedPreferences emailPrefs = getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
        email = emailPrefs.getString("email", "");

        SharedPreferences profilePrefs = getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
        fullMobile = profilePrefs.getString("u_mobile", "");
        // u_mobile must contain a "-": the part before the first dash is dropped and the next part
        // kept, so "12-3456" yields "3456". Without a dash the second nextToken throws
        // NoSuchElementException and onCreate fails.
        StringTokenizer tokens = new StringTokenizer(fullMobile, "-");
        tokens.nextToken();// skip the part before the dash
        mobileNumber = tokens.nextToken();// this will contain the desired number

        // The upload starts whether or not location is available; the location check only decides
        // whether a reminder toast is also shown.
        if (locationEnabled) {
            new UploadTask().execute(new String[0]);
        } else {
            // Do upload without location..
            new UploadTask().execute(new String[0]);
            Toast.makeText(UploadServer.this, "Please Enable your location first..", Toast.LENGTH_SHORT).show();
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

    /**
     * Declared with raw types, so the typed methods below are reached only through the
     * Object-based overrides at the end, which cast the arguments and the result.
     */
    private class UploadTask extends AsyncTask {

        ProgressDialog progressDialog;

        /**
         * Returns the reply body on HTTP 200, a readable error line for other status codes, and
         * the exception text when building or sending the request throws; neither error string is
         * JSON, so both end in handleResponse's catch.
         */
        private String postImage(String filePath) {
            String accessUrl = "https://www.classifieds.example/classifieds_app/image.php";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(accessUrl);
            String responseBody = null;
            try {
                // The progress callback has an empty body, so byte counts reported while the
                // entity is written are discarded.
                ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {
                    }
                });
                File uploadingFile = new File(filePath);
                FileBody fileBody = new FileBody(uploadingFile);
                multipartEntity.addPart("image", fileBody);
                // The form fields are "image" for the file and "mobile" for the number parsed in
                // onCreate, which is already set before the task starts.
                multipartEntity.addPart("mobile", new StringBody(mobileNumber));

                httpPost.setEntity(multipartEntity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity responseEntity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    responseBody = EntityUtils.toString(responseEntity);
                } else {
                    responseBody = "Error occurred! Http Status Code: "
                            + statusCode;
                }
            } catch (Exception e) {
                responseBody = e.toString();
            }

            return responseBody;
        }

        protected String doInBackground(String... params) {
            return postImage(filePath);
        }

        /**
         * Any non-JSON text, or a reply lacking one of the four keys read before the error flag,
         * lands in the catch, which says the file was not uploaded.
         */
        protected void handleResponse(String response) {
            super.onPostExecute(response);
            if (response != null) {
                // The spinner is dismissed only for a non-null response; a null one leaves the
                // non-cancelable dialog on screen.
                progressDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    adId = jObj.getString("ad_id");
                    String imgCount = jObj.getString("Img_count");
                    String imgName = jObj.getString("Img_Name");
                    if (!error) {
                        Toast toast = Toast.makeText(UploadServer.this,"Image uploaded",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        // On success the reply values go to Post_Ad_Page under the keys
                        // "imag_name", "ad_id" and "count", and finish removes this screen from
                        // the back stack.
                        Intent intent = new Intent(UploadServer.this, Post_Ad_Page.class);
                        intent.putExtra("imag_name",imgName);
                        intent.putExtra("ad_id", adId);
                        intent.putExtra("count", imgCount);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(UploadServer.this, "File not uploaded!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(UploadServer.this, "File not uploaded!", Toast.LENGTH_LONG).show();
                }
            }
        }

        protected void updateProgress(Integer... progress) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // ProgressDialog.show is static, so calling it through the field, still null at this
            // point, does not throw; the returned dialog is then restyled below.
            progressDialog = progressDialog.show(UploadServer.this, null,null);
            ProgressBar progressBar = new ProgressBar(UploadServer.this,null,android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"),
                    android.graphics.PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Replacing the content with a bare ProgressBar on a transparent window leaves only
            // the tinted spinner visible, and setCancelable(false) stops Back from closing it
            // before the reply arrives.
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // onCreate executes the task with a String[], so this cast succeeds; the array itself
            // goes unused because postImage reads the outer filePath field.
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);

        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // The values are cast to Integer[] and handed to updateProgress, whose body is empty.
            updateProgress((Integer[]) values);
        }
    }
}
