/*
 * Shows a user's profile: name, number and picture come from intent extras, then two tabs list the
 * user's live and rejected ads, each labelled with a count fetched from a server. Location
 * permission gates the flow. Once it is granted, or on systems without runtime permissions, the
 * code creates the location helper, reads coordinates into String fields and requests the live-ad
 * count; that request's success handler requests the rejected count, whose success handler builds
 * the tabs and the pager adapter from both counts and the coordinates. A denied permission raises
 * a dialog that either asks again or opens the app's settings, and screen views plus start and
 * stop are reported to Google Analytics.
 */
package com.sytenex;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pkmmte.view.CircularImageView;

import org.json.JSONObject;

public class User_Profile_Page extends android.support.v7.app.AppCompatActivity {
    CircularImageView profileImage;
    /**
     * Static, so these hold the profile most recently opened by any instance and are overwritten
     * by each onCreate.
     */
    public static String userName = null;
    public static String userImage = null;
    public static String contactNumber = null;
    String email = null;
    TabLayout tabLayout;
    /**
     * Set by the two count callbacks; each suffix becomes "" for a count of "0" or "(n)"
     * otherwise, and is appended to its tab title.
     */
    String liveAdCount, rejectedAdCount;
    String liveAdSuffix, rejectedAdSuffix;
    private LocationHelper gpsTracker;
    Tracker tracker;

    /**
     * Loads userImage as a URL through Ion in the background; on any load error the view shows the
     * bundled user_photo drawable instead of staying empty.
     */
    private void loadProfileImage(final CircularImageView imageView) {
        com.koushikdutta.ion.builder.Builders.Any.B builder = com.koushikdutta.ion.Ion.with(this).load(userImage);
        builder.asBitmap().setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {
                if (e == null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.user_photo);
                }
            }
        });
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_activity);

        AppController application = (AppController) getApplication();
        tracker = application.getTracker(AppController.TrackerId.APP_TRACKER);
        // The screen name is set before the app-view hit is sent so that the hit is recorded under
        // "User_Profile_Page".
        tracker.setScreenName("User_Profile_Page");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);

        // extras is dereferenced without a check, so this screen has to be started with an intent
        // that carries extras.
        Bundle extras = getIntent().getExtras();
        profileImage = (CircularImageView) findViewById(R.id.imgNetwork5);
        final ImageView userImg = (ImageView) findViewById(R.id.user_pic);
        email = extras.getString("userEmail");
        userName = extras.getString("userName");
        userImage = extras.getString("userImage");
        contactNumber = extras.getString("contact_no");

        try {
            // equalsIgnoreCase(null) is false for any String, so the network image replaces the
            // placeholder whenever userImage is non-null; a null userImage throws
            // NullPointerException, which the empty catch absorbs, leaving the placeholder
            // visible.
            if (!(userImage.equalsIgnoreCase(null))) {
                userImg.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
                loadProfileImage(profileImage);
            }
        } catch (Exception e) {

        }

        TextView profileName = (TextView) findViewById(R.id.user_name);
        TextView user_mno = (TextView) findViewById(R.id.user_mno);

        profileName.setText(userName);
        // The number is shown behind a fixed "+91-" prefix; string concatenation turns a missing
        // contact_no into "+91-null".
        user_mno.setText("+91-" + contactNumber);

        ImageView backImage = (ImageView) findViewById(R.id.back_01);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("My Profile").setAction("Profile Back").build());
                finish();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Everything after this depends on the permission outcome: either this call reads location
        // and starts the first count request directly, or the work resumes later in
        // onRequestPermissionsResult under request code 1.
        requestLocationPermission();

    }

    /**
     * gpsTracker must already be assigned, and each caller creates a new LocationHelper just
     * before calling this. When the helper cannot get a location, latitude and longitude keep
     * their previous values, which are null on first use.
     */
    private void readLocation() {

        gpsTracker.geocodeLocation();
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
        }
    }

    public String latitude, longitude;
    public String safeLatitude, safeLongitude;

    /**
     * First of two chained requests: the rejected count is only requested after this reply parses,
     * so a network error or a reply without "count" stops the chain and no tabs are added. Volley
     * errors are only logged, while parse errors show a toast.
     */
    private void fetchLiveAdCount() {
        // Uri.encode escapes the email so characters such as "+" or "&" do not break the query
        // string.
        String url = "https://www.classifieds.example/classifieds_app/user_ad_count_4_others.php?" + "email=" + Uri.encode(email);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            liveAdCount = response.getString("count");
                            // matches tests the whole string as a regex, so only the exact text
                            // "0" hides the count; "00" would still show "(00)".
                            if (liveAdCount.matches("0")) {
                                liveAdSuffix = "";
                            } else {
                                liveAdSuffix = "(" + liveAdCount + ")";
                            }
                            fetchRejectedAdCount();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(),
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Home_Page", "Error: " + error.getMessage());
            }
        });

        AppController appDelObj = AppController.getInstance();

        if (appDelObj == null) {

        }

        // The request joins the app-wide Volley queue held by AppController under the tag
        // "tag_json_arry".
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "tag_json_arry");
    }

    /**
     * Second step of the chain; its success handler is the only place the tabs, pager and adapter
     * are set up, so they appear only after both replies have arrived.
     */
    private void fetchRejectedAdCount() {
        String url = "https://www.classifieds.example/classifieds_app/user_ad_count_4_others.php?" + "email=" + Uri.encode(email) + "&status=rejected";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            rejectedAdCount = response.getString("count");
                            if (rejectedAdCount.matches("0")) {
                                rejectedAdSuffix = "";
                            } else {
                                rejectedAdSuffix = "(" + rejectedAdCount + ")";
                            }

                            // With counts "3" and "0" the tabs read "Live ads (3)" and "Rejected
                            // ads ", the trailing space staying because the suffix is empty.
                            tabLayout.addTab(tabLayout.newTab().setText("Live ads " + liveAdSuffix));
                            tabLayout.addTab(tabLayout.newTab().setText("Rejected ads " + rejectedAdSuffix));

                            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#e3901a"));

                            // When both coordinates are null the adapter receives "0.0" for each;
                            // otherwise the current values are passed on unless the "Unknown" test
                            // below matches.
                            if (latitude != null || longitude != null) {
                                if (latitude == "Unknown" && longitude == "Unknown") {
                                    safeLatitude = "0.0";
                                    safeLongitude = "0.0";
                                } else {
                                    safeLatitude = latitude;
                                    safeLongitude = longitude;
                                }
                            } else {
                                safeLatitude = "0.0";
                                safeLongitude = "0.0";
                            }

                            final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
                            // The adapter gets the current tab count, two after the additions
                            // above on a fresh layout, along with the email and the resolved
                            // coordinates.
                            final ProfileTabsAdapter adapter = new ProfileTabsAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), email, safeLatitude, safeLongitude);
                            viewPager.setAdapter(adapter);
                            // The two listeners keep pager and tabs in step both ways: swiping a
                            // page moves the tab indicator, and tapping a tab moves the pager.
                            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    viewPager.setCurrentItem(tab.getPosition());
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {

                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {

                                }
                            });

                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(),
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Home_Page", "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        AppController appDelObj = AppController.getInstance();

        if (appDelObj == null) {
        }

        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "tag_json_arry");
    }

    /**
     * Returns true only when location is already usable and the load has started. False means a
     * request for fine and coarse location under request code 1 is pending, and its outcome
     * arrives in onRequestPermissionsResult. The rationale and non-rationale branches issue the
     * same request.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean requestLocationPermission() {
        // Below Android 6.0 permissions are granted at install time, so the load proceeds without
        // a runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                } else {
                    // No explanation needed, we can request the permission.
                    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                }
            } else {
                gpsTracker = new LocationHelper(this);
                readLocation();
                fetchLiveAdCount();
                return true;
            }
        } else {
            gpsTracker = new LocationHelper(this);
            readLocation();
            fetchLiveAdCount();
            return true;
        }
        return false;
    }

    /**
     * Follows the same pattern for camera plus external storage read and write under request code
     * 0, but only CAMERA is checked. It returns true when that is granted or on pre-6.0 systems,
     * without starting any further work.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.CAMERA)) {
                    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            0);
                } else {
                    // No explanation needed, we can request the permission.
                    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            0);
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Returns true for every item, so each menu selection counts as handled and nothing else
        // runs.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The cases match the request codes passed to requestPermissions: 0 for camera and
        // storage, 1 for location.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                boolean permitted = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permitted = false;
                        break;
                    }
                }

                if (permitted) {
                    // nothing more to do once granted
                } else {
                    // permission denied

                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        // shouldShowRequestPermissionRationale is true after a plain denial, so OK
                        // simply asks again; it is false once the user has chosen not to be asked
                        // again, and the other branch then points to the system settings instead.
                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage("AdMarket need to access your Camera & Storage to continue");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                requestCameraPermission();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {
                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage("AdMarket need to access your Camera to continue");
                        // Opens this app's details page in system settings, addressed by its
                        // package name, where the permission can be switched on by hand.
                        builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }


                }
                return;
            }
            case 1: {

                // If request is cancelled, the result arrays are empty.
                boolean granted = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }

                if (granted) {
                    // A grant resumes the same three steps requestLocationPermission runs when the
                    // permission is already held, so the counts and tabs still load.
                    gpsTracker = new LocationHelper(this);
                    readLocation();
                    fetchLiveAdCount();
                } else {
                    // permission denied

                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        // Not cancelable, so the user must choose a button: OK calls
                        // requestLocationPermission again, which leads back into this handler,
                        // while Cancel leaves the screen without tabs.
                        builder.setCancelable(false);
                        builder.setMessage("AdMarket need to access your Location to continue");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                requestLocationPermission();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {
                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage("AdMarket need to access your Location to continue");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                }
                return;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics records when this screen becomes
        // visible and when it stops being visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
