/*
 * Runs a phone-number check: on start it asks the server for the expected SMS sender and the
 * user's block status, and posts the mobile and email to request a one-time code. After a fixed
 * two-second loading delay it shows the entry form with a 30-second resend countdown. The code can
 * be typed and confirmed with the button, or filled in by an SMS receiver that is registered only
 * while the screen is resumed. Both routes store it in otp and run VerifyOtpTask. Every exit sets
 * resultCode with an "error" extra: "false" after a verified code or a non-zero sender-id
 * RESPONSE, "true" on back press.
 */
package com.sytenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Otp_Section extends Activity{
    /**
     * Passed to setResult on every exit path in this screen, so callers tell outcomes apart by the
     * "error" extra, not by this value.
     */
    public static int resultCode = 969;
    public EditText otpInput;
    public Button verifyButton;
    public String mobile;
    /**
     * Code to verify, set by the button handler or the SMS receiver just before VerifyOtpTask
     * starts, then read on the background thread in its post().
     */
    public String otp;
    public String email;
    public ImageView loadingImage;
    public BroadcastReceiver smsReceiver;
    public String smsOtp;
    boolean timerFinished = false;
    public TextView resendText, numberText, timerText;
    public LinearLayout loadingLayout, clipboardLayout;
    private static final String TAG = Otp_Section.class.getSimpleName();
    CountDownTimer cTimer;
    String userEmail,blockMessage;
    String storedEmail, storedBlock;
    int responseCount,i,blockCount;
    /**
     * Filled by fetchSenderId; the SMS receiver matches sender addresses against it, and until the
     * response arrives it is null, so an SMS received earlier ends in the receiver's catch and is
     * dropped.
     */
    String senderId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);
        loadingImage = (ImageView) findViewById(R.id.loading);
        loadingLayout = (LinearLayout) findViewById(R.id.loadinglayout);
        clipboardLayout = (LinearLayout) findViewById(R.id.clipboard);
        numberText = (TextView) findViewById(R.id.nu_id1);
        otpInput = (EditText) findViewById(R.id.misscallnum);
        verifyButton = (Button) findViewById(R.id.verifywithclipboard);
        timerText = (TextView) findViewById(R.id.timer);
        resendText = (TextView) findViewById(R.id.rotp);
        // Spins the loading image for as long as loadingLayout is visible; the repeat count keeps
        // it going past one cycle.
        final Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(rotateAnim);

        // Queued asynchronously; its result only matters once an SMS arrives, so it does not need
        // mobile or email to be read first.
        fetchSenderId();
        Intent intent = getIntent();
        // getExtras() must be non-null, so the launching intent has to carry extras; a missing
        // "mobile" or "email" key leaves that field null.
        String mobileAvailable = intent.getExtras().getString("mobile");
        if(mobileAvailable!=null){
            mobile = intent.getExtras().getString("mobile");
        }

        String emailAvailable = intent.getExtras().getString("email");
        if(emailAvailable!=null){
            email = intent.getExtras().getString("email");
        }

        // Sent without an otp part, which is what makes this a request for a new code rather than
        // a verification on the same endpoint; its reply is discarded.
        new SendOtpTask().execute();
        // Must run after mobile and email are read above, because both are placed into its query
        // string.
        checkBlockStatus();
        // A fixed two-second delay whose ticks do nothing; the form is revealed on time whether or
        // not the send request has finished.
        cTimer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);
                clipboardLayout.setVisibility(View.VISIBLE);
                numberText.setText(mobile);
                // Starts the 30-second countdown, at the end of which the resend link replaces the
                // timer text.
                startResendTimer();
                timerFinished = true;
            }
        };
        cTimer.start();
        verifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Trimmed so a code typed with spaces still matches; an empty field only shows a
                // toast and sends nothing.
                otp = otpInput.getText().toString().trim();
                if (otp.isEmpty()){
                    Toast.makeText(Otp_Section.this, "Please enter OTP", Toast.LENGTH_LONG).show();
                } else{
                    new VerifyOtpTask().execute();
                }
            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Requests a fresh code and resets the screen to the loading state: form and
                // resend link hidden, timer text shown, then the same two-second reveal as in
                // onCreate.
                new SendOtpTask().execute();
                loadingLayout.setVisibility(View.VISIBLE);
                clipboardLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.GONE);
                timerText.setVisibility(View.VISIBLE);
                cTimer = new CountDownTimer(2000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        loadingLayout.setVisibility(View.GONE);
                        clipboardLayout.setVisibility(View.VISIBLE);
                        numberText.setText(mobile);
                        startResendTimer();
                        timerFinished = true;
                    }
                };
                cTimer.start();
            }
        });
    }


    /**
     * Reads a JSON array; each object's SENDERID, with the "SENDERID:" prefix removed, overwrites
     * senderId, so the last element wins. Any RESPONSE other than "0" ends the screen with error
     * "false". Element parse errors and network errors are ignored, leaving senderId unchanged.
     */
    private void fetchSenderId(){
        JsonArrayRequest fetchSenderId = new JsonArrayRequest(
                "https://www.classifieds.example/mobile_app/dyamamic_otp.php?app=CLASSIFIEDS",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        responseCount = response.length();
                        for (i = 0; i < responseCount; i++) {
                            try {
                                JSONObject object = (JSONObject) response.get(i);

                                senderId =  object.getString("SENDERID");
                                // Example: "SENDERID:ABCDEF" becomes "ABCDEF"; a value without the
                                // prefix is kept as is.
                                senderId = senderId.replace("SENDERID:","");
                                String status = object.getString("RESPONSE");
                                if(!status.equals("0")){
                                    Intent intent = new Intent();
                                    intent.putExtra("error","false");
                                    setResult(resultCode,intent);
                                    finish();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(fetchSenderId,"tag_json_arry");
        AppController.getInstance().getRequestQueue().getCache().remove(String.valueOf(fetchSenderId));
    }
    /**
     * Each call starts a new 30-second timer that is not stored, so it cannot be cancelled. Each
     * tick shows whole seconds left without padding: 29500 ms gives "00:29", 8400 ms gives "00:8".
     */
    public void startResendTimer(){
        new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                timerText.setText("00:"+millisUntilFinished / 1000);
            }
            public void onFinish() {
                timerText.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Email and mobile are concatenated into the query without encoding. For each returned object,
     * user_email and message are saved in the "UserStatus" preferences under "email" and "block",
     * so later elements overwrite earlier ones. The saved values are then read back into
     * storedEmail and storedBlock.
     */
    private void checkBlockStatus(){
        JsonArrayRequest req = new JsonArrayRequest("https://www.classifieds.example/mobile_app/check_block.php?email="+email+"&mobile="+mobile,
                new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.i("testurl","https://www.classifieds.example/mobile_app/check_block.php?email="+email+"&mobile="+mobile);
                    blockCount = response.length();
                    for ( i = 0; i<blockCount; i++){
                        try {
                            JSONObject object = (JSONObject) response.get(i);
                            userEmail = object.getString("user_email");
                            blockMessage = object.getString("message");
                            final SharedPreferences mPrefs = getSharedPreferences("UserStatus", MODE_PRIVATE);
                            SharedPreferences.Editor editor = mPrefs.edit();
                            // Two editors on the same preferences, each committed separately;
                            // "email" and "block" therefore land in two writes.
                            SharedPreferences.Editor block = mPrefs.edit();
                            block.putString("email", userEmail);
                            editor.putString("block", blockMessage);
                            editor.commit();
                            block.commit();
                            storedEmail = getSharedPreferences("UserStatus", MODE_PRIVATE).getString("email", "");
                            storedBlock = getSharedPreferences("UserStatus", MODE_PRIVATE).getString("block", "");
                        } catch (Exception e) {

                        }
                    }

                }
            },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        AppController.getInstance().addToRequestQueue(req, "tag_json_arry");
        AppController.getInstance().getRequestQueue().getCache().remove(String.valueOf(req));
    }

    /**
     * Posts mobile and email as multipart fields to request a code; onPostExecute only calls
     * super, so whatever post() returns is not used.
     */
    private class SendOtpTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... uri) {
            return post();
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
        /**
         * Never throws: returns the body on HTTP 200, otherwise a message with the status code, or
         * the exception's text if the request fails.
         */
        private String post() {
            String httpResponse;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/app_otp.php");

                ProgressMultipartEntity.ProgressListener progressListener = new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long downloaded) {
                    }
                };
                ProgressMultipartEntity entity = new ProgressMultipartEntity(progressListener);
                entity.addPart("mobile", new StringBody(mobile));
                entity.addPart("email", new StringBody(email));

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    httpResponse = EntityUtils.toString(r_entity);
                } else {
                    httpResponse = "Error occurred! Http Status Code: "
                            + statusCode;
                }
            } catch (Exception ex) {
                httpResponse = ex.toString();
            }
            return httpResponse;
        }
    }


    /**
     * Shows a spinner dialog that cannot be cancelled, posts mobile, email and otp, and reads the
     * reply as JSON with a boolean "error" field.
     */
    private class VerifyOtpTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(Otp_Section.this, null, null);
            ProgressBar view = new ProgressBar(Otp_Section.this, null, android.R.attr.progressBarStyle);
            // Tints the spinner and makes the dialog window transparent, so only the spinner is
            // visible over the screen.
            view.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(view);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... uri) {
            return post();
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // post() always returns a string, so this branch runs every time and the dialog is
            // dismissed before parsing.
            if (result != null){
                progressDialog.dismiss();
                try {
                    // A non-JSON reply, such as post()'s status or exception text, throws here and
                    // is swallowed by the catch below, leaving no dialog and no toast.
                    JSONObject jsonResponse = new JSONObject(result);
                    Boolean error =  jsonResponse.getBoolean("error");
                    String errorMsg = String.valueOf(error);
                    Log.i("HelloER", errorMsg );
                    if (!error) {
                        Toast toast = Toast.makeText(Otp_Section.this, "Mobile verified successfully", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        Intent intent = new Intent();
                        // Always "false" in this branch, matching the extra set when fetchSenderId
                        // ends the screen.
                        intent.putExtra("error",errorMsg);
                        setResult(resultCode,intent);
                        finish();
                    } else {
                        Toast.makeText(Otp_Section.this, "Please enter correct otp", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e){

                }
            }
        }

        private String post() {
            String httpResponse;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/app_otp.php");
                ProgressMultipartEntity.ProgressListener progressListener = new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long downloaded) {
                    }
                };
                ProgressMultipartEntity entity = new ProgressMultipartEntity(progressListener);
                entity.addPart("mobile", new StringBody(mobile));
                entity.addPart("email", new StringBody(email));
                // Without otp the body matches SendOtpTask's, so the server would see a code
                // request rather than a verification.
                if (otp != null){
                    entity.addPart("otp", new StringBody(otp));
                }
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    httpResponse = EntityUtils.toString(r_entity);
                } else {
                    httpResponse = "Error occurred! Http Status Code: "
                            + statusCode;
                }
            } catch (Exception ex) {
                httpResponse = ex.toString();
            }
            return httpResponse;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // "true" tells the caller the number was not verified.
        intent.putExtra("error","true");
        setResult(resultCode,intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, which builds a fresh receiver each time, so
        // SMS messages are only handled while the screen is in the foreground.
        unregisterReceiver(smsReceiver);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Decodes each PDU in the "pdus" extra. A message whose sender contains senderId has its
        // code extracted, written into the field and verified straight away. The first PDU from
        // any other sender returns, skipping the rest.
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                try{
                    if(extras != null){
                        Object[] smsextras = (Object[]) extras.get("pdus");
                        for(int i =0; i < smsextras.length; i++){
                            SmsMessage smsMsg = SmsMessage.createFromPdu((byte[]) smsextras[i]);
                            String strMsgBody = smsMsg.getDisplayMessageBody();
                            String strMsgSrc = smsMsg.getDisplayOriginatingAddress();
                            // Case-insensitive substring match, for example sender "AB-XYZ"
                            // matches id "xyz".
                            if (strMsgSrc.toLowerCase().contains(senderId.toLowerCase())){
                                smsOtp = extractOtp(strMsgBody);
                                if(smsOtp != null){
                                    otpInput.setText(smsOtp);
                                    otp = otpInput.getText().toString().trim();
                                    // Starts once per matching PDU, so a message split into
                                    // several PDUs can start more than one verification.
                                    new VerifyOtpTask().execute();
                                }
                            } else{
                                return;
                            }
                        }
                    }
                }catch(Exception e){

                }
            }
            // Takes the first six characters of a message that contains a colon
            private String extractOtp(String sms) {
                // Example: "123456: is your code" gives "123456". A message shorter than six
                // characters that has a colon, such as "12:ab", throws in substring, and onReceive
                // catches it.
                int colonIndex = sms.indexOf(":");
                return colonIndex != -1 ? sms.substring(0, 6) : null;
            }
        };
        // Only broadcasters holding BROADCAST_SMS can reach this receiver, which limits delivery
        // to SMS_RECEIVED sent by holders of that permission.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"),
                "android.permission.BROADCAST_SMS", null);
    }
}
