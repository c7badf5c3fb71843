/*
 * Shows a listing's images full screen in a ViewPager, with a row of dot indicators and back,
 * call, message and reply actions. onCreate reads the item name, start page, ad id and receiver
 * mobile from the intent extras, and takes the image list, phone number and image count from
 * static fields of SearchGalleryAdapter and Search_Detail. Message and reply both start
 * SmsResponseTask, which posts the stored email and ad id. Only when its JSON reply has "error"
 * false does it chain AdPostTask, which posts sender, receiver, ip and ad id and toasts the
 * server's "error" value. A call placed with permission also fires LiveResponseTask in the
 * background, and screen views, button events and activity start/stop go to analytics.
 */
package com.sytenex;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Search_Detail_Image_Page extends Activity {
    /**
     * Ad id from the "ids" extra, posted as "ad_id" by SmsResponseTask and LiveResponseTask and as
     * "ad" by AdPostTask.
     */
    String ids;

    /**
     * Endpoint used by SmsResponseTask only; the other two tasks build their HttpPost from their
     * own fixed address.
     */
    private String postUrl = "https://www.classifieds.example/mobile_app/sms_response.php";
    /**
     * Re-read from the "SessionTable" preferences on every message or reply tap, so a login
     * finished on Login_Page counts on the next tap.
     */
    boolean loggedIn;

    Button response_button;
    /**
     * Read from the "EmailTable" preferences, and "" when nothing was saved; both SmsResponseTask
     * and LiveResponseTask post it.
     */
    String email;
    /**
     * Second '-' separated token of the stored profile mobile, posted as "sender_mobile"; assigned
     * only when that stored value is non-empty.
     */
    String senderNumber;
    /**
     * The "mobile" extra, posted by AdPostTask as "receiver_mobile".
     */
    String detailMobileNo;
    String itemName = null;
    String u_mobile;
    String ip;

    Search_Detail searchDetail = new Search_Detail();

    ViewPager pager;
    SearchImagePagerAdapter adapter;
    int position;
    /**
     * Read once, when the instance is constructed, so a later change to Search_Detail.mobileNo
     * does not reach this screen.
     */
    private String phone = Search_Detail.mobileNo;  //  variable for call functionality
    private ArrayList<String> imageUrls;

    Tracker tracker;
    /**
     * Also read at construction; it sizes the dots array and bounds both recolor loops, so it has
     * to match the number of pages in imageUrls.
     */
    private int pageCount = Search_Detail.imageCount;
    private LinearLayout countLayout;
    /**
     * Static, so it is shared by all instances, and each onCreate replaces it with a fresh array
     * for its own layout.
     */
    static TextView[] dots;

    public Search_Detail_Image_Page() {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        AppController application = (AppController) getApplication();
        tracker = application.getTracker(AppController.TrackerId.APP_TRACKER);
        tracker.setScreenName("Search_Detail_Image_Page");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);

        // MODE_PRIVATE keeps these preference files to this app; the same file names are read
        // again in the click handlers below.
        SharedPreferences sharedPreferences = getSharedPreferences("EmailTable",MODE_PRIVATE);
        email = sharedPreferences.getString("email","");

        Bundle bundle =getIntent().getExtras();
        itemName = (String)bundle.get("itemname");
        // Casting to Integer and unboxing requires the caller to put "position" as an int extra.
        position = (Integer) bundle.get("position");
        ids = (String)bundle.get("ids");
        detailMobileNo = (String)bundle.get("mobile");

        messageLayout = (LinearLayout) findViewById(R.id.my_message);
        messageButton = (Button) findViewById(R.id.msg_button);
        response_button = (Button) findViewById(R.id.reply_button);

        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(itemName);

        ImageView mBackbutton = (ImageView)findViewById(R.id.go_back);
        mBackbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Search Detail")
                        .setAction("Image Back")
                        .build());
                // Closes this screen and returns to whichever activity started it.
                finish();

            }
        });

        Button mCallbutton = (Button)findViewById(R.id.call_button);
        mCallbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Search Detail")
                        .setAction("Image Call")
                        .build());
                // For a stored number of 9876543210 this gives "tel:+919876543210"; the number is
                // used exactly as stored after the fixed prefix.
                String callNum = "tel:"+"+91"+phone;
                Intent intent_detail = new Intent(Intent.ACTION_CALL);
                intent_detail.setData(Uri.parse(callNum));
                int permissionCheck = ActivityCompat.checkSelfPermission(Search_Detail_Image_Page.this,
                        Manifest.permission.CALL_PHONE);
                // Without the permission the tap only records the analytics event; no call is
                // placed and no permission prompt is shown.
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent_detail);
                    // The live response is reported only after the dialer has been started, and
                    // its result is not shown.
                    new LiveResponseTask().execute();
                }
            }
        });

        // to initialize dots array
        countLayout = (LinearLayout) findViewById(R.id.count);
        // One bold "." per image, all starting gray; with a pageCount of 0 the row stays empty.
        dots = new TextView[pageCount];
        for (int i = 0; i < pageCount; i++) {

            dots[i] = new TextView(this);
            dots[i].setText(".");
            dots[i].setTextSize(45);
            dots[i].setTypeface(null, Typeface.BOLD);
            dots[i].setTextColor(Color.GRAY);
            countLayout.addView(dots[i]);
        }

        // Shares the static list from SearchGalleryAdapter, so the pages shown are whatever that
        // adapter last stored.
        imageUrls  = SearchGalleryAdapter.imageUrls;

        pager = (ViewPager) findViewById(R.id.gallery);

        adapter = new SearchImagePagerAdapter(this,imageUrls,position);

        pager.setAdapter(adapter);
        // Opens on the image that was tapped, not on the first one.
        pager.setCurrentItem(position);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // During a drag ViewPager reports the leftmost visible page, so while moving from
                // page 1 toward page 2 the white dot stays on 1 until the drag passes.
                for (int i = 0; i < pageCount; i++)
                    dots[i].setTextColor(Color.GRAY);

                dots[position].setTextColor(Color.WHITE);
            }

            @Override
            public void onPageSelected(int position) {

                // Fires once a page settles as current; all dots are reset to gray so that only
                // the selected index ends up white.
                for (int i = 0; i < pageCount; i++)
                    dots[i].setTextColor(Color.GRAY);

                dots[position].setTextColor(Color.WHITE);

            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Search Detail")
                        .setAction("Image Message")
                        .build());

                // Logged-in users send the response; everyone else is sent to Login_Page instead.
                SharedPreferences loginPreferences = getSharedPreferences("SessionTable", MODE_PRIVATE);
                loggedIn = loginPreferences.getBoolean("isLoggedIn", false);
                if (loggedIn) {
                    SharedPreferences sharedPreferences1 = getSharedPreferences("MeriProfile", MODE_PRIVATE);
                    // The sender number and ip are refreshed only when a profile mobile is stored;
                    // otherwise the values from an earlier tap, or null, are kept.
                    if (!sharedPreferences1.getString("u_mobile", "").equals("")) {
                        SharedPreferences sharedPreferences2 = getSharedPreferences("MeriProfile", MODE_PRIVATE);
                        u_mobile = sharedPreferences2.getString("u_mobile", "");

                        SharedPreferences ipPreferences = getSharedPreferences("Proxy", MODE_PRIVATE);
                        ip = ipPreferences.getString("ip", "");
                        // The stored value must hold at least two '-' separated tokens: for
                        // "91-9876543210" the first nextToken drops "91" and the second yields
                        // "9876543210".
                        StringTokenizer st5 = new StringTokenizer(u_mobile, "-");
                        st5.nextToken();
                        senderNumber = st5.nextToken();
                    }
                    // Runs whether or not the profile mobile was present, so AdPostTask may see
                    // senderNumber and ip from an earlier tap.
                    new SmsResponseTask().execute();
                }
                else{
                    Intent intent = new Intent(Search_Detail_Image_Page.this, Login_Page.class);
                    // Passes the "secretid" extra with the value "2" through to Login_Page
                    // unchanged.
                    intent.putExtra("secretid", "2");
                    startActivity(intent);
                }

            }
        });

        response_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged under "Detail Page" / "Reply" rather than the "Search Detail" category,
                // but the flow that follows matches the message button step for step.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Reply")
                        .build());

                SharedPreferences loginPreferences = getSharedPreferences("SessionTable", MODE_PRIVATE);
                loggedIn = loginPreferences.getBoolean("isLoggedIn", false);
                if (loggedIn) {
                    SharedPreferences sharedPreferences1 = getSharedPreferences("MeriProfile", MODE_PRIVATE);
                    if (!sharedPreferences1.getString("u_mobile", "").equals("")) {
                        SharedPreferences sharedPreferences2 = getSharedPreferences("MeriProfile", MODE_PRIVATE);
                        u_mobile = sharedPreferences2.getString("u_mobile", "");

                        SharedPreferences ipPreferences = getSharedPreferences("Proxy", MODE_PRIVATE);
                        ip = ipPreferences.getString("ip", "");
                        StringTokenizer st5 = new StringTokenizer(u_mobile, "-");
                        st5.nextToken();
                        senderNumber = st5.nextToken();
                    }
                    new SmsResponseTask().execute();
                }
                else{
                    Intent intent = new Intent(Search_Detail_Image_Page.this, Login_Page.class);
                    intent.putExtra("secretid", "2");
                    startActivity(intent);
                }
            }
        });

    }


    LinearLayout messageLayout;

    Button messageButton;

    // async task for ad response
    private class SmsResponseTask extends AsyncTask<String, Void, String> {

        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute, so it is
         * non-null whenever a result arrives.
         */
        private ProgressDialog progressDialog;
        /**
         * Runs on the worker thread and sends a multipart POST with the "email" and "ad_id" parts.
         * It returns the response body on 200, a status message otherwise, or the exception's
         * toString when the request fails.
         */
        private String sendSmsResponse() {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(postUrl);
            try {
                // The progress callback does nothing; the multipart entity is used only to carry
                // the string parts.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long progress) {


                            }
                        });
                StringBody emailBody = new StringBody(email);
                StringBody adIdBody = new StringBody(ids);

                entity.addPart("email", emailBody);
                entity.addPart("ad_id", adIdBody);

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity responseEntity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                final String responseString;
                // A 500 reply becomes "Error occurred! Http Status Code: 500", which is not JSON,
                // so onPostExecute fails to parse it and does not chain AdPostTask.
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(responseEntity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }
                return responseString;
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return sendSmsResponse();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                // The dialog is dismissed before parsing, so it closes even when the reply is not
                // JSON or lacks "error".
                progressDialog.dismiss();

                try {
                    JSONObject jsonMsg = new JSONObject(result);
                    // org.json accepts a boolean or the strings "true"/"false" here; any other
                    // value, or a missing key, throws into the empty catch.
                    boolean error = jsonMsg.getBoolean("error");
                    if (!error) {
                       // The second request starts only after this task's dialog is gone, so the
                       // two dialogs never overlap.
                       new AdPostTask().execute();
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog at once, then swaps its content for a spinner tinted with a fixed
            // color on a transparent window background.
            progressDialog = ProgressDialog.show(Search_Detail_Image_Page.this, null, null);
            ProgressBar progressBar = new ProgressBar(Search_Detail_Image_Page.this, null,
                    android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            // Not cancelable, so the user cannot dismiss the spinner before the request returns.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private class AdPostTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        /**
         * Posts the sender and receiver numbers, the ip and the ad id as a multipart form to its
         * own endpoint, and maps the status and any failure to a string the same way
         * SmsResponseTask does.
         */
        private String sendSmsAd() {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/sms_adpost.php");
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long progress) {


                            }
                        });

                StringBody senderNoBody = new StringBody(senderNumber);
                StringBody receiverNoBody = new StringBody(detailMobileNo);
                StringBody adIdBody = new StringBody(ids);
                // new StringBody(ip) is built from the ip field that the tap handler last read
                // from the "Proxy" preferences.
                StringBody ipBody = new StringBody(ip);   // to pass user's ip

                // "ad" carries ids and "ip" carries the stored ip.
                entity.addPart("sender_mobile", senderNoBody);
                entity.addPart("receiver_mobile", receiverNoBody);
                entity.addPart("ip", ipBody);
                entity.addPart("ad", adIdBody);
                httpPost.setEntity(entity);
                // Blocks until the server answers; this runs only inside doInBackground, never on
                // the UI thread.
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity responseEntity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                final String responseString;
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(responseEntity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }
                return responseString;
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return sendSmsAd();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                // Dismissed before the JSON is read, so the spinner closes even when nothing is
                // shown afterward.
                progressDialog.dismiss();
                try {
                    JSONObject jsonMsg = new JSONObject(result);
                    // getString returns the "error" value as text whatever its JSON type, and that
                    // text is what the user sees in the toast.
                    String errorMsg = jsonMsg.getString("error");
                    // A reply that is not JSON, or lacks "error", ends in the empty catch, and the
                    // user gets no message.
                    Toast.makeText(Search_Detail_Image_Page.this, errorMsg, Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(Search_Detail_Image_Page.this, null, null);
            ProgressBar progressBar = new ProgressBar(Search_Detail_Image_Page.this, null,
                    android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private class LiveResponseTask extends AsyncTask<String, Void, String> {

        /**
         * Sends the same "email" and "ad_id" parts as SmsResponseTask, but to a separate endpoint,
         * with no dialog, and its status or exception text is returned just the same.
         */
        private String sendLiveResponse() {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/response_live.php");
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long progress) {
                            }
                        });
                StringBody emailBody = new StringBody(email);
                StringBody adIdBody = new StringBody(ids);

                entity.addPart("email", emailBody);
                entity.addPart("ad_id", adIdBody);


                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity responseEntity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                final String responseString;
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(responseEntity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }
                return responseString;
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return sendLiveResponse();
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is discarded, so a failed live response is never shown to the user.
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics counts the time this screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


}
