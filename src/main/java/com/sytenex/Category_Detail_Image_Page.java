/*
 * Shows an ad's images full screen in a swipeable pager with a row of dot indicators, and offers
 * call, message and reply actions for the ad. onCreate reads the ad id, title, start page and
 * receiver mobile from the launching intent, starts ResponseCountTask to check the user's daily
 * response count, and wires the buttons. Message and reply each post a response record, then chain
 * into SendSmsTask. The tasks take no parameters and read activity fields (adId, email, ip,
 * mobileSuffix, receiverMobile), so those fields must be set before each task starts. Clicks and
 * the screen view are reported to Google Analytics.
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
import android.util.Log;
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

/**
 * Every network call runs in a non-static inner AsyncTask, which keeps an implicit reference to
 * this activity and touches its views from onPostExecute on the main thread.
 */
public class Category_Detail_Image_Page extends Activity {

    ViewPager viewPager;
    CategoryImagePagerAdapter2 pagerAdapter;
    private LinearLayout countLayout;
    /**
     * Static, so one array is shared by all instances of this activity and is replaced by each
     * onCreate; the page listener indexes it directly by page position.
     */
    static TextView[] dotIndicators;
    /**
     * Set only in the constructor, so the dot count stays fixed for the life of the activity even
     * if the pager holds a different number of pages.
     */
    private int imageCount;
    /**
     * Dialed by the call button after the "+91" prefix is added.
     */
    private String phoneNumber;
    /**
     * Taken from the static CategoryImagePagerAdapter.imageUrls rather than from the intent.
     */
    private ArrayList<String> imageUrls;
    /**
     * Start page from the intent; the pager listeners use their own position parameter, not this
     * field.
     */
    int position;
    Tracker tracker;
    Category_Detail categoryDetail = new Category_Detail();
    String itemName = null;
    LinearLayout messageLayout;
    String adId;
    TextView statusText;
    /**
     * Full profile mobile including its prefix; only the part after the first dash is sent,
     * through mobileSuffix.
     */
    String senderMobile;
    Button messageButton;
    Button replyButton;
    String email;
    String receiverMobile;
    String mobileSuffix;
    String ip;
    /**
     * Re-read from SessionTable on every message or reply click, so a login made on Login_Page
     * counts on the next click.
     */
    boolean isLoggedIn;
    int pageIndex=0;

    /**
     * Copies the phone number and image count once, at construction, from the Category_Detail held
     * in categoryDetail; changes to that object afterwards do not reach these two fields.
     */
    public Category_Detail_Image_Page() {
        super();
        phoneNumber=categoryDetail.mobileNo;
        imageCount=categoryDetail.imageCount;

    }

    /**
     * Closes the activity the same way as the on-screen back arrow, except that no analytics event
     * is sent.
     */
    @Override
    public void onBackPressed() {
        Category_Detail_Image_Page.this.finish();
    }

    /**
     * setContentView must run before any findViewById below. The intent extras must hold itemname,
     * position, ids and mobile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        AppController application = (AppController) getApplication();
        tracker = application.getTracker(AppController.TrackerId.APP_TRACKER);
        tracker.setScreenName("Category_Detail_Image_Page");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);
        Bundle extras = getIntent().getExtras();
        itemName= (String) extras.get("itemname");
        // The cast unboxes the extra, so position must be present as an Integer or this line
        // throws.
        position = (Integer) extras.get("position");
        adId=(String)extras.get("ids");
        receiverMobile=(String) extras.get("mobile");
        messageLayout=(LinearLayout) findViewById(R.id.my_message);
        messageButton=(Button)findViewById(R.id.msg_button);
        replyButton=(Button)findViewById(R.id.reply_button);
        // Started before statusText is assigned below; this works because onPostExecute is posted
        // to the main thread and cannot run until onCreate has returned.
        new ResponseCountTask().execute();

        TextView title=(TextView)findViewById(R.id.title);
        title.setText(itemName);

        ImageView goBack=(ImageView)findViewById(R.id.go_back);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Category Detail")
                        .setAction("Image Back")
                        .build());
                Category_Detail_Image_Page.this.finish();
            }
        });

        Button callButton=(Button)findViewById(R.id.call_button);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Category Detail")
                        .setAction("Image Call")
                        .build());
                // Example: a stored number 9876543210 is dialed as tel:+919876543210.
                String phoneno="tel:+91"+phoneNumber;
                Intent call=new Intent(Intent.ACTION_CALL);
                call.setData(Uri.parse(phoneno));
                // ACTION_CALL is only started when CALL_PHONE is already granted; otherwise the
                // click does nothing beyond the analytics event, and no permission request is made
                // here.
                if(ActivityCompat.checkSelfPermission(Category_Detail_Image_Page.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                    startActivity(call);
                    // Records the call response on the server right after the dialer is launched;
                    // its result is not used.
                    new AdLiveResponseTask().execute();
                }
            }

        });
       statusText=(TextView)findViewById(R.id.pw_text);

        countLayout=(LinearLayout)findViewById(R.id.count);
        // One dot per image; with imageCount 0 the row stays empty.
        dotIndicators=new TextView[imageCount];

        // Each dot is a bold gray "." at text size 45, appended in page order, so dot i stands for
        // page i.
        for(int i=0;i<imageCount;i++){
            dotIndicators[i]=new TextView(this);
            dotIndicators[i].setText(".");
            dotIndicators[i].setTextSize(45);
            dotIndicators[i].setTypeface(null, Typeface.BOLD);
            dotIndicators[i].setTextColor(Color.GRAY);
            countLayout.addView(dotIndicators[i]);
        }

        // The pager and the dots are sized from different sources, so every page index the pager
        // reports must be below imageCount.
        imageUrls = CategoryImagePagerAdapter.imageUrls;
        viewPager = (ViewPager) findViewById(R.id.gallery);
        pagerAdapter = new CategoryImagePagerAdapter2(this, imageUrls, position);
        viewPager.setAdapter(pagerAdapter);
        // The change listener is attached after this call, so no dot is highlighted for the start
        // page until the first scroll or selection callback arrives.
        viewPager.setCurrentItem(position);

        // onPageScrolled and onPageSelected share one body: every dot turns gray, then the dot at the
        // given position turns white. Exactly one dot is highlighted after each call.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels){
                // ViewPager passes the left-most visible page here, so while dragging from page 2
                // toward page 3 dot 2 stays white until page 3 becomes the left page.
                for(int i=0;i<imageCount;i++)
                    dotIndicators[i].setTextColor(Color.GRAY);
                dotIndicators[position].setTextColor(Color.WHITE);
            }
            @Override
            public void onPageSelected(int position) {
                for(int i=0;i<imageCount;i++)
                    dotIndicators[i].setTextColor(Color.GRAY);
                dotIndicators[position].setTextColor(Color.WHITE);
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Category Detail")
                        .setAction("Image Message")
                        .build());
                // Login state comes from SessionTable; a user who is not logged in is sent to
                // Login_Page instead of messaging.
                SharedPreferences sessionTable=getSharedPreferences("SessionTable",MODE_PRIVATE);
                isLoggedIn =sessionTable.getBoolean("isLoggedIn",false);
                if(isLoggedIn){
                    SharedPreferences sharedPreferences=getSharedPreferences("MeriProfile",MODE_PRIVATE);
                    String mobile=sharedPreferences.getString("u_mobile","");
                    // An empty u_mobile skips this block, so senderMobile, ip and mobileSuffix
                    // keep their earlier values, yet MessageLiveTask still runs.
                    if(!mobile.equals(""))
                    {
                        senderMobile=sharedPreferences.getString("u_mobile","");
                        SharedPreferences spProxy=getSharedPreferences("Proxy",MODE_PRIVATE);
                        ip=spProxy.getString("ip","");
                        // Keeps the second dash-separated token: "91-9876543210" gives
                        // mobileSuffix "9876543210". The value needs at least one dash, since the
                        // second nextToken call throws NoSuchElementException otherwise.
                        StringTokenizer st = new StringTokenizer(senderMobile, "-");
                        st.nextToken();
                        mobileSuffix=st.nextToken();
                    }
                    // MessageLiveTask posts the message response and then starts SendSmsTask from
                    // its onPostExecute.
                    new MessageLiveTask().execute();
                }
                else {
                    Intent i = new Intent(Category_Detail_Image_Page.this, Login_Page.class);
                    // Passes secretid "2" to Login_Page, as the reply handler below does.
                    i.putExtra("secretid", "2");
                    startActivity(i);
                }
            }
        }

        );

        // Follows the same login and profile steps as the message button but starts ReplyLiveTask,
        // which records a reply-type response before the SMS request.
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Reply")
                        .build());
                SharedPreferences sessionTable=getSharedPreferences("SessionTable",MODE_PRIVATE);
                isLoggedIn =sessionTable.getBoolean("isLoggedIn",false);
                if(isLoggedIn){
                    SharedPreferences sharedPreferences=getSharedPreferences("MeriProfile",MODE_PRIVATE);
                    String mobile=sharedPreferences.getString("u_mobile","");
                    if(!mobile.equals(""))
                    {
                        senderMobile=sharedPreferences.getString("u_mobile","");
                        SharedPreferences spProxy=getSharedPreferences("Proxy",MODE_PRIVATE);
                        ip=spProxy.getString("ip","");
                        // Same split as for messages: only the text after the first dash becomes
                        // mobileSuffix, and a value with no dash makes nextToken throw.
                        StringTokenizer st = new StringTokenizer(senderMobile, "-");
                        st.nextToken();
                        mobileSuffix=st.nextToken();
                    }
                    new ReplyLiveTask().execute();
                }
                else {
                    Intent i = new Intent(Category_Detail_Image_Page.this, Login_Page.class);
                    i.putExtra("secretid", "2");
                    startActivity(i);
                }
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so that Google Analytics can track the visible
        // time of this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    /**
     * Asks the server whether the user has responses left today and switches the wait panel
     * accordingly; it also stores the UserStatus email in the shared email field.
     */
    private class ResponseCountTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return sendRequest();
        }

        /**
         * Sends a multipart POST whose only field is email. Returns the body for status 200, a
         * text naming the code for any other status, and the exception's text on failure, so
         * callers can receive a string that is not JSON.
         */
        private String sendRequest() {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.listings.example/mobile_app/ci_response_count_chk.php");
            String responseString = null;
            try {

                // The progress listener ignores the upload counts; the entity serves only as a
                // multipart body.
                ProgressMultipartEntity reqEntity1 = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {

                            }
                        }
                );
                SharedPreferences sharedPreferences = getSharedPreferences("UserStatus", MODE_PRIVATE);
                // Writes the shared email field that MessageLiveTask later sends without reading
                // preferences itself.
                email = sharedPreferences.getString("email", "");
                reqEntity1.addPart("email", new StringBody(email));
                httpPost.setEntity(reqEntity1);
                // Making server call
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (Exception e) {

                responseString = e.toString();
            }
            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Error strings from sendRequest are not JSON, so JSONObject throws, the empty
                // catch swallows it, and the screen keeps its wait panel unchanged.
                if (result != null) {
                    JSONObject jsonObj = new JSONObject(result);
                    String message = jsonObj.getString("message");

                    // Any message other than "0" counts as over the limit: statusText shows the
                    // notice in dark red and the wait panel stays visible. Only "0" hides the
                    // pleasewait layout.
                    if (!(message.equals("0"))) {
                        statusText.setText("Sorry, you exceeded max response per day limit");
                        statusText.setTextColor(getResources().getColor(R.color.darkred));

                    } else {
                        LinearLayout cr = (LinearLayout) findViewById(R.id.c_r);
                        LinearLayout hideLayout = (LinearLayout) findViewById(R.id.pleasewait);
                        hideLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Records a call response for this ad. The call, message and reply tasks post to the same
     * endpoint with response_source "3". They differ only in response_type: "2" here, "3" for
     * message, "1" for reply, as on Category_Detail.
     */
    private class AdLiveResponseTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            return sendRequest();
        }

        /**
         * Builds the call response with ad_id, email, response_source and response_type, reading
         * email fresh from UserStatus and storing it in the shared field.
         */
        private String sendRequest() {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.listings.example/mobile_app/ci_response_live.php");
            String responseString = null;
            try {

                ProgressMultipartEntity reqEntity1 = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long num) {

                            }
                        }
                );
                reqEntity1.addPart("ad_id", new StringBody(adId));
                SharedPreferences sharedPreferences = getSharedPreferences("UserStatus", MODE_PRIVATE);
                email = sharedPreferences.getString("email", "");
                reqEntity1.addPart("email", new StringBody(email));
                reqEntity1.addPart("response_source", new StringBody("3"));
                reqEntity1.addPart("response_type", new StringBody("2"));
                httpPost.setEntity(reqEntity1);
                // Making server call
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (Exception e) {

                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Records a message response, then chains into SendSmsTask whatever the server returned.
     */
    private class MessageLiveTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a non-cancelable dialog whose only content is an orange spinner on a
            // transparent window, blocking input until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(Category_Detail_Image_Page.this, null, null);
            ProgressBar progressBar = new ProgressBar(Category_Detail_Image_Page.this, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return sendRequest();
        }

        private String sendRequest() {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.listings.example/mobile_app/ci_response_live.php");
            String responseString = null;
            try {

                ProgressMultipartEntity reqEntity1 = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        }
                );
                reqEntity1.addPart("ad_id", new StringBody(adId));
                // Uses the email field as last set by another task; this task never reads
                // UserStatus, so the value depends on an earlier ResponseCountTask, call or reply
                // having reached its email line.
                reqEntity1.addPart("email", new StringBody(email));
                Log.i("HelloEmail", email);
                reqEntity1.addPart("response_source", new StringBody("3"));
                reqEntity1.addPart("response_type", new StringBody("3"));
                httpPost.setEntity(reqEntity1);
                // Making server call
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (Exception e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before SendSmsTask opens its own, so the two spinners are
            // not shown at once.
            progressDialog.dismiss();
            // The SMS request starts even when the response post failed, since result is not
            // checked.
            new SendSmsTask().execute();
        }
    }

    /**
     * Records a reply response (response_type "1") and then chains into SendSmsTask like
     * MessageLiveTask.
     */
    private class ReplyLiveTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(Category_Detail_Image_Page.this, null, null);
            ProgressBar progressBar = new ProgressBar(Category_Detail_Image_Page.this, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return sendRequest();
        }

        private String sendRequest() {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.listings.example/mobile_app/ci_response_live.php");
            String responseString = null;
            try {

                ProgressMultipartEntity reqEntity1 = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {

                            }
                        }
                );
                // Unlike MessageLiveTask, this task refreshes the shared email field from
                // UserStatus before posting.
                SharedPreferences sharedPreferences = getSharedPreferences("UserStatus", MODE_PRIVATE);
                email = sharedPreferences.getString("email", "");
                reqEntity1.addPart("ad_id", new StringBody(adId));
                reqEntity1.addPart("email", new StringBody(email));
                reqEntity1.addPart("response_source", new StringBody("3"));
                reqEntity1.addPart("response_type", new StringBody("1"));
                httpPost.setEntity(reqEntity1);
                // Making server call
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (Exception e) {

                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // SendSmsTask reads mobileSuffix and ip as set by the reply click handler.
            new SendSmsTask().execute();
        }
    }

    /**
     * Sends the SMS request for this ad and shows the server's error field as a toast.
     */
    private class SendSmsTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(Category_Detail_Image_Page.this, null, null);
            ProgressBar progressBar = new ProgressBar(Category_Detail_Image_Page.this, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"),
                    PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return sendRequest();
        }

        private String sendRequest() {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.listings.example/mobile_app/sms_adpost.php");
            String responseString = null;
            try {

                ProgressMultipartEntity reqEntity1 = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long num) {
                            }
                        }
                );
                // sender_mobile is the suffix after the profile mobile's first dash,
                // receiver_mobile comes from the intent's mobile extra, ip from the Proxy
                // preferences, and ad is the ad id from the intent.
                reqEntity1.addPart("sender_mobile", new StringBody(mobileSuffix));
                reqEntity1.addPart("receiver_mobile", new StringBody(receiverMobile));
                reqEntity1.addPart("ip", new StringBody(ip));
                reqEntity1.addPart("ad", new StringBody(adId));
                httpPost.setEntity(reqEntity1);
                // Making server call
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (Exception e) {

                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed only for a non-null result; a null result leaves the
            // non-cancelable spinner on screen.
            if (result != null) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // The toast shows the error value whatever the outcome. A body without an
                    // error key, or a non-JSON error string, throws into the empty catch, so no
                    // toast appears.
                    String errorMessage = jsonObj.getString("error");
                    Toast.makeText(Category_Detail_Image_Page.this, errorMessage, Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                }
            }
        }
    }
}
