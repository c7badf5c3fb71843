/*
 * Shows an ad's images full screen in a swipeable pager with one dot per image, and lets the user
 * call or text the advertiser. onCreate reads the ad's details from the launching intent and the
 * signed-in email from shared preferences. The phone number, image count and image URLs come from
 * static fields of DetailPage and DetailGalleryPagerAdapter, so those must be filled before this
 * screen opens. A tap on the call or SMS button starts the phone or messaging app and then runs a
 * background task that posts the email and ad id to the server. The server's reply is not shown to
 * the user.
 */
package com.sytenex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FullScreen extends Activity {

    ViewPager imagePager;
    int position;
    ImageAdapter pagerAdapter;
    DetailPage detailPage = new DetailPage();
    String itemName = null;
    String adId;
    String email;
    String userName;
    String userImage;
    String title;
    String tempImage;
    LinearLayout messageLayout;
    Button messageButton;
    String smsNumber;
    private ArrayList<String> imageList;
    private LinearLayout countLayout;
    /**
     * Copied from DetailPage when the activity object is built, before onCreate runs, so a later
     * change to DetailPage.mobileNo does not reach this instance.
     */
    private String mobile = DetailPage.mobileNo;
    /**
     * Sets how many dots are drawn. Like mobile, it is copied from DetailPage.imageCount when the
     * object is constructed.
     */
    private int dotCount = DetailPage.imageCount;

    /**
     * Opens the messaging app addressed to mobile with +91 in front and an empty body. The server
     * report starts only after startActivity returns, so if no app accepts the intent, the
     * exception skips the report and a toast is shown instead.
     */
    protected void sendSms() {
        smsNumber = "+91" + mobile;

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("smsto:"));
        sendIntent.setType("vnd.android-dir/mms-sms");

        sendIntent.putExtra("address", smsNumber);
        sendIntent.putExtra("sms_body", "");

        try {
            startActivity(sendIntent);
            new SmsResponseTask().execute();
        } catch (Exception e) {
            Toast.makeText(this, "SMS faild, please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager_fullscreen);
// Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        Tracker mTracker = application.getTracker(AppController.TrackerId.APP_TRACKER);
        mTracker.setScreenName("FullScreen");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        mTracker.enableAdvertisingIdCollection(true);
        // The email comes from the EmailTable preferences. When it is absent it is the empty
        // string, and the report tasks still post it.
        SharedPreferences sharedPref_user_status = getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
        email = sharedPref_user_status.getString("email", "");

        Bundle extras = getIntent().getExtras();
        itemName = (String) extras.get("itemname");
        adId = (String) extras.get("ids");
        userName = (String) extras.get("userName");
        title = (String) extras.get("title");
        tempImage = (String) extras.get("temp_image");
        userImage = (String) extras.get("userImage");
        // The cast unboxes the extra, so the launching intent must carry position as an Integer.
        // It chooses the first page shown and is also passed to the adapter.
        position = (Integer) extras.get("position");

        messageLayout = (LinearLayout) findViewById(R.id.my_message);
        messageButton = (Button) findViewById(R.id.msg_button);
        TextView txtitemName = (TextView) findViewById(R.id.title);
        txtitemName.setText(itemName);
        ImageView goBack = (ImageView) findViewById(R.id.go_back);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button callButton = (Button) findViewById(R.id.call_button);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number gets the same +91 prefix as in sendSms. ACTION_CALL dials at once
                // with no confirm step, which is why the CALL_PHONE check below is needed.
                String telUri = "tel:+91" + mobile;
                Intent dialIntent = new Intent(Intent.ACTION_CALL);
                dialIntent.setData(Uri.parse(telUri));
                int callPermissionCheck = ActivityCompat.checkSelfPermission(FullScreen.this, Manifest.permission.CALL_PHONE);
                // Both the call and its server report happen only when CALL_PHONE is already
                // granted; otherwise the tap asks for it, and the next tap calls.
                if (callPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                    startActivity(dialIntent);
                    new CallResponseTask().execute();
                } else {
                    ActivityCompat.requestPermissions(FullScreen.this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                }
            }
        });
        countLayout = (LinearLayout) findViewById(R.id.count);
        // One bold gray dot per image is added to the count layout in order, so dot i stands for
        // page i when dotCount matches the number of pages.
        dotViews = new TextView[dotCount];
        for (int i = 0; i < dotCount; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setText(".");
            dotViews[i].setTextSize(45);
            dotViews[i].setTypeface(null, Typeface.BOLD);
            dotViews[i].setTextColor(Color.GRAY);
            countLayout.addView(dotViews[i]);
        }
        // The image list is the static list held by DetailGalleryPagerAdapter, shared rather than
        // passed through the intent.
        imageList = DetailGalleryPagerAdapter.imageUrls;
        for (int i = 0; i < dotCount; i++) {
        }
        imagePager = (ViewPager) findViewById(R.id.gallery);
        pagerAdapter = new ImageAdapter(this, imageList, position);
        imagePager.setAdapter(pagerAdapter);
        // The pager jumps to position before the listener is added, so no dot is lit until the
        // first scroll or page change.
        imagePager.setCurrentItem(position);

        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // reset all dots to gray
                for (int i = 0; i < dotCount; i++) {
                    dotViews[i].setTextColor(Color.GRAY);
                }

                // highlight the current dot
                dotViews[position].setTextColor(Color.WHITE);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // reset all dots to gray
                for (int i = 0; i < dotCount; i++) {
                    dotViews[i].setTextColor(Color.GRAY);
                }

                // highlight the selected dot
                dotViews[position].setTextColor(Color.WHITE);
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSms();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics activity tracking starts and stops with the visible lifecycle, pairing with
        // the screen hit sent in onCreate.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Reports a placed call. doInBackground goes through runRequestTask to fetchCallResponse, and
     * onPostExecute goes through deliverResult, which only calls the base method, so nothing is
     * done with the reply.
     */
    private class CallResponseTask extends AsyncTask<String, String, String> {

        /**
         * Posts email and ad_id as multipart form fields. It returns the body on status 200, a
         * message with the status code for any other status, or the exception's text if building
         * or sending fails.
         */
        private String fetchCallResponse() {
            HttpClient conn = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.listings.example/mobile_app/ci_response_live.php");
            String result = "";

            try {
                // The listener ignores progress, so the entity here only carries the two form
                // fields.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {

                    @Override
                    public void onProgress(long progress) {

                    }
                });
                entity.addPart("email", new StringBody(email));
                entity.addPart("ad_id", new StringBody(adId));
                httpPost.setEntity(entity);
                HttpResponse response = conn.execute(httpPost);
                HttpEntity resEntity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    result = EntityUtils.toString(resEntity);
                } else {
                    result = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (Exception e) {
                result = e.toString();
            }
            return result;
        }

        @Override
        protected String doInBackground(String... urls) {
            // The urls argument is not used: execute() is called with no arguments, and the
            // request data comes from the outer activity's email and adId fields.
            return runRequestTask(urls);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        protected String runRequestTask(String... params) {
            return fetchCallResponse();
        }

        protected void deliverResult(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Handles the request and result like CallResponseTask but posts to a different endpoint, and
     * is started after the messaging app opens.
     */
    private class SmsResponseTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            return runRequestTask(urls);
        }

        private String fetchSmsResponse() {
            HttpClient conn = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.listings.example/mobile_app/ci_sms_response.php");
            String result = "";

            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {

                    @Override
                    public void onProgress(long progress) {

                    }
                });
                entity.addPart("email", new StringBody(email));
                entity.addPart("ad_id", new StringBody(adId));
                httpPost.setEntity(entity);
                HttpResponse response = conn.execute(httpPost);
                HttpEntity resEntity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    result = EntityUtils.toString(resEntity);
                } else {
                    result = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (Exception e) {
                result = e.toString();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        protected String runRequestTask(String... params) {
            return fetchSmsResponse();
        }

        protected void deliverResult(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Static, so every FullScreen instance shares the array. Each onCreate replaces it with views
     * from its own layout, and the page listeners read whichever array is current.
     */
    static TextView[] dotViews;
}
