/*
 * Signs a user in over two rounds. The submit button checks the typed name and a ten-digit mobile,
 * then starts Otp_Section for a result. When that result carries "error" = "false", RegisterTask
 * posts name, mobile and the stored email as a multipart form and reads a JSON reply. If the
 * reply's "error" is "false", saveLogin writes the session flag and four preference files, a toast
 * is shown, and goOn picks the next screen from secretId. The name, mobile and email fields carry
 * the values from the click through to the background post and to saveLogin.
 */
package com.sytenex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sign in with name and mobile. The mobile is verified by Otp_Section; the server then creates or
 * updates the user and the login is stored where the other screens read it. What follows depends
 * on the "secretid" extra: "1" opens the camera (Sell), "3" My_Profile_Page, "2" returns to the
 * calling screen.
 */
public class Login_Page extends AppCompatActivity {

    /**
     * Request code that ties onActivityResult to the Otp_Section launch; results arriving with any
     * other request code are ignored.
     */
    private static final int OTP_REQUEST = 1;

    EditText nameInput, mobileInput;
    Button submitButton;
    /**
     * Raw "secretid" extra, null when the caller sets none; goOn then only closes this screen.
     */
    String secretId;
    /**
     * email is set in onCreate, name and mobile on each valid submit; RegisterTask and saveLogin
     * read them later, so they hold the values the OTP was requested for.
     */
    String name, mobile, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);

        secretId = getIntent().getStringExtra("secretid");
        // Email saved earlier under EmailTable, or "" when none is stored; that empty string is
        // then posted and stored as it is.
        email = getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email", "");

        nameInput = (EditText) findViewById(R.id.login_name);
        mobileInput = (EditText) findViewById(R.id.login_mobile);
        submitButton = (Button) findViewById(R.id.login_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the ends are trimmed: " 9876543210 " passes as 9876543210, while "98765
                // 43210" keeps its inner space and fails the ten-digit pattern.
                name = nameInput.getText().toString().trim();
                mobile = mobileInput.getText().toString().trim();
                // The name is checked before the mobile, so each tap shows at most one toast.
                if (name.isEmpty()) {
                    Toast.makeText(Login_Page.this, "Please enter your name", Toast.LENGTH_LONG).show();
                } else if (!mobile.matches("[0-9]{10}")) {
                    Toast.makeText(Login_Page.this, "Please enter a valid 10 digit mobile number", Toast.LENGTH_LONG).show();
                } else {
                    Intent otpIntent = new Intent(Login_Page.this, Otp_Section.class);
                    otpIntent.putExtra("mobile", mobile);
                    otpIntent.putExtra("email", email);
                    // Nothing reaches the server here; the post waits for Otp_Section's answer in
                    // onActivityResult.
                    startActivityForResult(otpIntent, OTP_REQUEST);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Otp_Section answers with its own result code and "error" = "false" once the mobile is
        // verified.
        if (requestCode == OTP_REQUEST && data != null) {
            // A missing "error" extra gives null, which does not equal "false", so it counts as
            // unverified; a null data intent never gets here and shows nothing at all.
            if ("false".equals(data.getStringExtra("error"))) {
                new RegisterTask().execute();
            } else {
                Toast.makeText(Login_Page.this, "Mobile number not verified", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs the server post off the main thread. Its String parameters are unused, because the
     * request is built from the activity's name, mobile and email fields.
     */
    private class RegisterTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(Login_Page.this, null, null);
            // A tinted spinner replaces the dialog's default content, drawn over a transparent
            // window background.
            ProgressBar view = new ProgressBar(Login_Page.this, null, android.R.attr.progressBarStyle);
            view.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(view);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it, whatever the
            // reply.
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
            // Dismissed before parsing, so the success path and every failure path all clear it.
            progressDialog.dismiss();
            try {
                // result is either a JSON body or one of post()'s plain strings, such as "Error
                // occurred! Http Status Code: 500"; such text is not JSON, so this throws and the
                // catch shows the same failure toast as an "error" other than "false".
                JSONObject jsonResponse = new JSONObject(result);
                if (jsonResponse.getString("error").equals("false")) {
                    saveLogin(jsonResponse);
                    Toast toast = Toast.makeText(Login_Page.this, "Signed in successfully", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    // Runs after saveLogin, so the next screen finds the stored login.
                    goOn();
                } else {
                    Toast.makeText(Login_Page.this, "Sign in failed, please try again", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(Login_Page.this, "Sign in failed, please try again", Toast.LENGTH_LONG).show();
            }
        }

        private String post() {
            String httpResponse;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://www.marketly.example/marketly_app/ci_profile_edit.php");
                // The progress listener does nothing; the entity here only carries the three text
                // parts.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long bytesWritten) {
                    }
                });
                entity.addPart("mobile", new StringBody(mobile));
                entity.addPart("email", new StringBody(email));
                entity.addPart("name", new StringBody(name));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 body is read; any other status becomes an error string, which later
                // fails JSON parsing.
                if (statusCode == 200) {
                    httpResponse = EntityUtils.toString(r_entity);
                } else {
                    httpResponse = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (Exception ex) {
                // Network and reading failures become their toString text rather than being
                // thrown, so onPostExecute gets a string to parse instead of an exception.
                httpResponse = ex.toString();
            }
            return httpResponse;
        }
    }

    /**
     * Stores the login where the other screens read it. u_mobile is kept as "+91-<digits>",
     * the form the screens split on "-"; smobile holds the digits.
     */
    private void saveLogin(JSONObject jsonResponse) throws Exception {
        // The session is marked signed in first. Each file is then written with commit(), which
        // writes synchronously, so the data is stored before goOn starts the next screen.
        new SessionManager(Login_Page.this).setLoggedIn(true);

        SharedPreferences.Editor profile = getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).edit();
        // The stored name is the server's "name", not the typed one; getString throws when the key
        // is missing, and that ends in the failure toast.
        profile.putString("u_name", jsonResponse.getString("name"));
        // For example, mobile 9876543210 is stored as "+91-9876543210".
        profile.putString("u_mobile", "+91-" + mobile);
        profile.putString("smobile", mobile);
        // optString lets the u_image, u_fullimage and ip keys be absent from the reply; each
        // missing one is stored as "".
        profile.putString("u_image", jsonResponse.optString("u_image", ""));
        profile.putString("u_fullimage", jsonResponse.optString("u_fullimage", ""));
        profile.commit();

        SharedPreferences.Editor profileTable = getSharedPreferences("ProfileTable", Context.MODE_PRIVATE).edit();
        profileTable.putString("user", jsonResponse.getString("name"));
        profileTable.putString("email", email);
        profileTable.commit();

        SharedPreferences.Editor userRecords = getSharedPreferences("UserRecords", Context.MODE_PRIVATE).edit();
        // user_id is required: a reply without it throws here.
        userRecords.putString("userid", jsonResponse.getString("user_id"));
        userRecords.commit();

        SharedPreferences.Editor proxy = getSharedPreferences("Proxy", Context.MODE_PRIVATE).edit();
        proxy.putString("ip", jsonResponse.optString("ip", ""));
        proxy.commit();
    }

    private void goOn() {
        // "1" opens CameraActivity and "3" opens My_Profile_Page; any other value, null included,
        // only closes this screen.
        if ("1".equals(secretId)) {
            startActivity(new Intent(Login_Page.this, CameraActivity.class));
        } else if ("3".equals(secretId)) {
            startActivity(new Intent(Login_Page.this, My_Profile_Page.class));
        }
        // Runs on every branch, so this screen never stays on the back stack after a successful
        // sign-in.
        finish();
    }
}
