/*
 * Shows the signed-in user's profile from values saved in SharedPreferences, then fetches
 * per-section counts from the server and builds four labelled tabs backed by a ViewPager. The
 * number part of the stored mobile is the key for both the counts request and the tab adapter.
 * Buttons lead to the edit screen, back to the category screen, or into a camera flow gated by
 * runtime permissions and the login flag. Deactivation clears local login state first, then posts
 * a deactivate request in the background. Google Analytics gets a screen view, click events and
 * start/stop reports.
 */
package com.sytenex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pkmmte.view.CircularImageView;

import java.net.HttpURLConnection;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class My_Profile_Page extends AppCompatActivity
{
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Number part of the stored "<code>-<number>" mobile; stays null if that value has no second
     * token.
     */
    String mobileDigits;
    /**
     * Static, so these values live at class level rather than per instance; each onCreate
     * overwrites them from the "MeriProfile" preferences, using "" when a key is missing.
     */
    public static String userName = null, userImage = null, userMobile = null, mobile = null;
    public String fullImageUrl;
    String pendingValue = null, email = null;
    boolean loggedIn;

    ImageView userPicView;

    Tracker tracker;
    /**
     * Raw counts from the server JSON, and the tab suffixes built from them: "" for a count of
     * "0", otherwise the count in parentheses.
     */
    String liveAdsCount, recommendAdsCount, alertsCount, responseCount;
    String liveAdsLabel, recommendAdsLabel, alertsLabel, responseLabel;

    CircularImageView profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_activity);
        profileImage = (CircularImageView) findViewById(R.id.imgNetwork6);

        // The tracker comes from the application object, so the Application class in use must be
        // AppController or this cast fails.
        AppController application = (AppController) getApplication();
        tracker = application.getTracker(AppController.TrackerId.APP_TRACKER);

        tracker.setScreenName("My_Profile_Page");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        // Enable ad-event GoogleAnalytics features
        tracker.enableAdvertisingIdCollection(true);

        getIntent().getExtras();

        email = getSharedPreferences("EmailTable", MODE_PRIVATE)
                .getString("email", "");

        userName = getSharedPreferences("MeriProfile", MODE_PRIVATE)
                .getString("u_name", "");

        userMobile = getSharedPreferences("MeriProfile", MODE_PRIVATE)
                .getString("u_mobile", "");

        mobile = getSharedPreferences("MeriProfile", MODE_PRIVATE)
                .getString("smobile", "");


        userImage = getSharedPreferences("MeriProfile", MODE_PRIVATE)
                .getString("u_image", "");

        fullImageUrl = getSharedPreferences("MeriProfile", MODE_PRIVATE)
                .getString("u_fullimage", "");

        // The stored mobile is "<code>-<number>"; keep only the number part
        try
        {
            // Example: "44-12345" gives tokens "44" and "12345", so mobileDigits becomes "12345";
            // with no "-" the second nextToken throws, the exception is swallowed and mobileDigits
            // stays null.
            StringTokenizer tokenizer = new StringTokenizer(userMobile, "-");
            tokenizer.nextToken();
            mobileDigits = tokenizer.nextToken();
        }
        catch (Exception e) {}

        TextView userNameField = (TextView) findViewById(R.id.user_name);
        TextView userMobileField = (TextView) findViewById(R.id.user_mno);
        userNameField.setText(userName);

        userPicView = (ImageView) findViewById(R.id.user_pic);

        // When this branch runs, the plain picture view is hidden and the circular view starts an
        // asynchronous load of fullImageUrl.
        if (!userImage.equalsIgnoreCase(null))
        {
            userPicView.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
            loadProfileImage(profileImage);
        }
        userMobileField.setText(userMobile);

        ImageView backImage = (ImageView) findViewById(R.id.back_01);
        backImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Profile")
                        .setAction("Profile Back")
                        .build());
                startActivity(new Intent(My_Profile_Page.this, Category_Activity.class));
                finish();
            }
        });

        ImageView deactivateImage = (ImageView) findViewById(R.id.deactivate);
        deactivateImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Asks for confirmation first; only the positive button clears the session and
                // contacts the server.
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(My_Profile_Page.this);
                deleteDialog.setTitle("Deactivate Profile");
                deleteDialog.setMessage("All your live listings will also be removed. Are you sure?");

                deleteDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Removing "user" and committing synchronously happens before the session
                        // flag is cleared, so local profile state is gone before the screen
                        // changes.
                        SharedPreferences userProfileTable = getSharedPreferences("ProfileTable", MODE_PRIVATE);
                        final SharedPreferences.Editor editor = userProfileTable.edit();
                        editor.remove("user");
                        editor.commit();

                        SessionManager sessionManager = new SessionManager(My_Profile_Page.this);
                        sessionManager.setLoggedIn(false);

                        Toast myToast = Toast.makeText(My_Profile_Page.this, "Account deactivated. Sign in again to re-activate", Toast.LENGTH_LONG);
                        myToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        myToast.show();
                        Intent homeIntent = new Intent(My_Profile_Page.this, Category_Activity.class);
                        startActivity(homeIntent);
                        finish();

                        // Started after finish(); finishing the activity does not cancel an
                        // AsyncTask, so the deactivate post still runs and its response is not
                        // used.
                        new DeactivateTask().execute();

                    }
                });

                deleteDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

                deleteDialog.show();
            }
        });

        /*************************************************************
         * START To redirect edit profile page on click of edit image
         *             and GoogleAnalytics event
         *************************************************************/
        ImageView edit01Image = (ImageView) findViewById(R.id.edit01);
        edit01Image.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Post event
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Profile")
                        .setAction("Profile Edit")
                        .build());

                // Passes the current name, thumbnail value and full image URL so the edit screen
                // opens with them; the profile image click below starts the same intent.
                Intent profileEditIntent = new Intent(My_Profile_Page.this, Edit_Profile_Page.class);
                profileEditIntent.putExtra("userName", userName);
                profileEditIntent.putExtra("user_Image", userImage);
                profileEditIntent.putExtra("user_fullImage", fullImageUrl);

                startActivity(profileEditIntent);
            }
        });
        /*************************************************************
         * END To redirect edit profile page on click of edit image
         * and GoogleAnalytics event
         **************************************************************/

        profileImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Post event
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Profile")
                        .setAction("Profile Image")
                        .build());
                Intent profileEditIntent = new Intent(My_Profile_Page.this, Edit_Profile_Page.class);
                profileEditIntent.putExtra("userName", userName);
                profileEditIntent.putExtra("user_Image", userImage);
                profileEditIntent.putExtra("user_fullImage", fullImageUrl);

                startActivity(profileEditIntent);
            }
        });

        ImageView flashImage = (ImageView) findViewById(R.id.flash);
        flashImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Sell")
                        .setAction("My_Profile_Page")
                        .build());

                // The camera flow only starts after the permission check, which may finish later
                // in onRequestPermissionsResult.
                requestCameraPermission();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Tabs are not added here; they appear only once the counts request returns and parses.
        new CountsTask().execute();
    }

    /**
     * Runs fetchCounts off the main thread, then builds the tabs and pager on the main thread from
     * the JSON result.
     */
    private class CountsTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            return fetchCounts();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                // Read the counts from the JSON response
                JSONObject countObject = new JSONObject(result);
                // getString throws if any of the four keys is missing, which skips all tab setup
                // and shows the error toast instead.
                liveAdsCount = countObject.getString("live_ads_count");
                recommendAdsCount = countObject.getString("recommend_ads_count");
                alertsCount = countObject.getString("alerts_count");
                responseCount = countObject.getString("response_count");

                // matches is a whole-string regex test, so only exactly "0" drops the suffix; "00"
                // would still get "(00)".
                if (liveAdsCount.matches("0"))
                {
                    liveAdsLabel = "";
                }
                else
                {
                    liveAdsLabel = "(" + liveAdsCount + ")";
                }

                if (recommendAdsCount.matches("0"))
                {
                    recommendAdsLabel = "";
                }
                else
                {
                    recommendAdsLabel = "(" + recommendAdsCount + ")";
                }

                if (alertsCount.matches("0"))
                {
                    alertsLabel = "";
                }
                else
                {
                    alertsLabel = "(" + alertsCount + ")";
                }

                if (responseCount.matches("0"))
                {
                    responseLabel = "";
                }
                else
                {
                    responseLabel = "(" + responseCount + ")";
                }

                // Tab order here must line up with the page order of TabPagerAdapter, which is
                // created with the resulting tab count of 4.
                tabLayout.addTab(tabLayout.newTab().setText("Live ads " + liveAdsLabel));
                tabLayout.addTab(tabLayout.newTab().setText("My Leads " + recommendAdsLabel));
                tabLayout.addTab(tabLayout.newTab().setText("My Alerts " + alertsLabel));
                tabLayout.addTab(tabLayout.newTab().setText("My Responses " + responseLabel));
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#e3901a"));

                viewPager = (ViewPager) findViewById(R.id.pager);
                // The adapter receives mobileDigits and email, so the pages key their content on
                // the same number used for the counts request.
                TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), mobileDigits, email);
                viewPager.setAdapter(adapter);
                // This listener moves the tab indicator when the user swipes; the tab listener
                // below moves the pager when a tab is tapped.
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
                {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab)
                    {
                        viewPager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {}

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {}
                });
            }
            catch (Exception e)
            {
                // Reached when the result is not JSON, such as the error strings from fetchCounts,
                // or when a key is missing; the screen is then left without tabs.
                Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the response body on HTTP 200, otherwise a text error message or the exception text;
     * the caller treats all of these as JSON.
     */
    private String fetchCounts()
    {
        String result;

        try
        {
            HttpClient httpclient = new DefaultHttpClient();

            // Set up your endpoint url
            HttpPost httppost = new HttpPost("https://www.marketly.example/marketly_app/ci_my_profile_counts_v18.php");

            // The progress callback is empty, so upload progress is not reported.
            ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener()
            {
                @Override
                public void onProgress(long progress)
                {
                }
            });

            // Sends mobileDigits as the "mobile" field; if it is null the StringBody construction
            // is expected to throw and the exception text is returned.
            multipartEntity.addPart("mobile", new StringBody(mobileDigits));

            // Set up your multipart entity.
            httppost.setEntity(multipartEntity);

            // Finally, verify the result.
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();

            int status = response.getStatusLine().getStatusCode();
            if (status == HttpURLConnection.HTTP_OK)
            {
                // pull content stream from response
                result = EntityUtils.toString(resEntity);
            }
            else
            {
                // Example: a 500 reply gives "Error occurred! Http Status Code: 500", which then
                // fails JSON parsing in onPostExecute.
                result = "Error occurred! Http Status Code: " + status;
            }
        }
        catch (Exception e)
        {
            result = e.toString();
        }

        return result;
    }

    /**
     * Loads fullImageUrl asynchronously with Ion; the callback runs when the download finishes or
     * fails.
     */
    private void loadProfileImage(CircularImageView profileImage)
    {
        com.koushikdutta.ion.Ion.with(this).load(fullImageUrl)
                .asBitmap()
                .setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>()
                {
                    @Override
                    public void onCompleted(Exception e, Bitmap bitmap)
                    {
                        // On any load error the default user_photo drawable is shown instead of
                        // leaving the view empty.
                        if (e == null)
                        {
                            profileImage.setImageBitmap(bitmap);
                        }
                        else
                        {
                            profileImage.setImageResource(R.drawable.user_photo);
                        }
                    }
                });
    }

    /**
     * Reads the login flag from "SessionTable" each time, so a deactivation or logout elsewhere is
     * seen on the next tap.
     */
    public void openCameraOrLogin()
    {
        loggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                .getBoolean("isLoggedIn", false);

        if (loggedIn)
        {
            // Request code 11 tags the camera result for this activity.
            startActivityForResult(new Intent(My_Profile_Page.this, CameraActivity.class), 11);
        }
        else
        {
            // Users who are not logged in go to the login screen instead of the camera.
            Intent loginIntent = new Intent(My_Profile_Page.this, Login_Page.class);
            loginIntent.putExtra("secretid", "1");
            startActivity(loginIntent);
        }
    }

    /***********************************************************
     *   START Custom method to request Camera permission
     * on Android Marshmollow
     ***********************************************************/
    @TargetApi(19)
    public boolean requestCameraPermission()
    {
        // Returns true when the camera flow was started at once, false when a permission request
        // was issued instead.
        boolean Camerapermission = true;
        // Runtime permissions apply from Marshmallow on; older versions grant them at install, so
        // the flow starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int writePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Both camera and write storage must already be granted; otherwise all three camera
            // and storage permissions are requested together under request code 0.
            if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED && writePermissionCheck == PackageManager.PERMISSION_GRANTED)
            {
                openCameraOrLogin();
            }
            else
            {
                Camerapermission = false;

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }
                else
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }
            }
        }
        else
        {
            openCameraOrLogin();
        }
        return Camerapermission;
    }
    /**********************************************************
     *   END Custom method to request Camera permission
     *               on Android Marshmollow
     **********************************************************/

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes this activity, then the category screen is started
        // explicitly.
        super.onBackPressed();
        startActivity(new Intent(My_Profile_Page.this, Category_Activity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu item is reported as handled without any action.
        return true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with reportActivityStop in onStop so Analytics sees when this screen is visible.
        GoogleAnalytics.getInstance(My_Profile_Page.this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(My_Profile_Page.this).reportActivityStop(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0, used by requestCameraPermission, is handled; other codes fall
        // through with no action.
        switch (requestCode)
        {
            case 0:
                // If request is cancelled, the result arrays are empty.
                boolean hasPermission = false;
                // hasPermission ends true only if the array is non-empty and every entry is
                // granted; one denial stops the loop with false, and an empty array, as on
                // cancellation, leaves it false.
                for(int grantResult : grantResults)
                {
                    if (grantResult == PackageManager.PERMISSION_GRANTED)
                    {
                        hasPermission = true;
                    }
                    else
                    {
                        hasPermission = false;
                        break;
                    }
                }

                if (hasPermission)
                {
                    openCameraOrLogin();
                }
                else
                {
                    // After a denial this returns true when the user can still be asked, and false
                    // after choosing not to be asked again, which is why the else branch sends the
                    // user to the app settings screen.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                    {
                        android.support.v7.app.AlertDialog.Builder permissionDialog = new android.support.v7.app.AlertDialog.Builder(this);
                        permissionDialog.setMessage("Marketly need to access your Camera & Storage to continue");
                        permissionDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.cancel();
                                // Re-runs the whole check, so a successful grant ends in
                                // openCameraOrLogin through this callback again.
                                requestCameraPermission();
                            }
                        });
                        permissionDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.cancel();
                            }
                        });
                        permissionDialog.show();
                    }
                    else
                    {
                        android.support.v7.app.AlertDialog.Builder permissionDialog = new android.support.v7.app.AlertDialog.Builder(this);
                        permissionDialog.setMessage("Marketly need to access your Camera & Storage to continue");
                        permissionDialog.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.cancel();
                                Intent myAppSettings = new Intent();
                                // Opens this app's system settings page, identified by its package
                                // name, where permissions can be granted by hand.
                                myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(myAppSettings);
                            }
                        });
                        permissionDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.cancel();
                            }
                        });
                        permissionDialog.show();
                    }
                }
                return;
            }
        }
        /*******************************************
         * START Background task to deactivate account
         *******************************************/
        private class DeactivateTask extends AsyncTask<String, Void, String>
        {
            /**
             * Runs postDeactivation off the main thread; the result string reaches onPostExecute
             * but nothing is done with it.
             */
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params)
            {
                return postDeactivation();
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
            }
        }

        /**
         * Posts the "smobile" value with a "deactivate" flag to the profile edit endpoint and
         * returns the body, an HTTP error message or the exception text.
         */
        private String postDeactivation()
        {
            String responseStr;

            HttpClient httpclient = new DefaultHttpClient();

            // Set up your endpoint url
            HttpPost httppost = new HttpPost("https://www.marketly.example/marketly_app/ci_profile_edit.php");

            try
            {
                ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener()
                {
                    @Override
                    public void onProgress(long progress)
                    {
                    }
                });

                // Uses mobile from "smobile", not mobileDigits as the counts request does.
                multipartEntity.addPart("mobile", new StringBody(mobile));
                multipartEntity.addPart("deactivate", new StringBody("deactivate"));

                // Set up your multipart entity.
                httppost.setEntity(multipartEntity);

                // Finally, verify the responseStr.
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();

                // Only HTTP 200 returns the server body; any other status becomes a message with
                // the code.
                int status = response.getStatusLine().getStatusCode();
                if (status == HttpURLConnection.HTTP_OK)
                {
                    // pull content stream from response
                    responseStr = EntityUtils.toString(resEntity);
                }
                else
                {
                    responseStr = "Error occurred! Http Status Code: " + status;
                }
            }
            catch (Exception e)
            {
                responseStr = e.toString();
            }

            return responseStr;
        }
        /********************************************
         * END Background task to deactivate account
         ********************************************/


}
