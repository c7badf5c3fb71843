/*
 * Shows one listing's location on a Google map and lets the user call the listing's number, send a
 * response message, or draw a driving route from their current position. onCreate reads the
 * listing from the launching Intent, fills the map and distance text, starts a response-limit
 * check, and wires the buttons. Each action first checks a runtime permission on Android M and
 * later, using request code 0 for calls, 1 for location and 2 for SMS. onRequestPermissionsResult
 * maps those codes back to the same work once the permission is granted. Network calls run in
 * AsyncTask subclasses that read and write activity fields, so a field such as senderMobile must
 * be set before the task that posts it runs.
 */
package com.sytenex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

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
import org.w3c.dom.Document;

public class Detail_Map_Page extends FragmentActivity {
    Button callButton,secondCallButton, routeButton, messageButton,replyButton;
    LinearLayout distanceLayout, callMessageLayout;
    /**
     * Static, so every instance of this activity reads and writes the same coordinates; onCreate
     * overwrites them from the Intent, and RouteTask reads them again later.
     */
    private static double latitude;
    private static double longitude;
    /**
     * Kept as text only so that onCreate can spot the "0.0" and "Unknown" values that mean no
     * usable position.
     */
    private String latitudeText;
    private String longitudeText;
    /**
     * Whole kilometres from the Intent; 0 is shown as "few meters", and any value above 100 leaves
     * the route button without a listener.
     */
    int distanceKm;
    /**
     * Dialed with a "+91" prefix and also posted as the SMS receiver number.
     */
    private String phoneNumber = null;
    private String address1 = null;
    private String locality = null;
    private String city = null;
    private String state = null;
    private String country = null;
    GoogleMap map;
    /**
     * Fetches the directions document in RouteTask.doInBackground and turns it into route points
     * in onPostExecute.
     */
    DirectionsHelper directionsHelper;
    /**
     * origin is the listing's position from the Intent; destination is the device position read
     * from LocationHelper's static fields.
     */
    LatLng origin, destination;
    /**
     * Written on the background thread by RouteTask and read on the UI thread in its
     * onPostExecute.
     */
    Document directions;
    private String adId;
    /**
     * destinationMarker stays fixed at the listing, while hereMarker is moved to the latest device
     * position before each route is drawn.
     */
    MarkerOptions hereMarker, destinationMarker;
    /**
     * senderMobile and ipAddress are filled in by the message flow and posted by SendSmsTask;
     * userEmail is reloaded from the "UserStatus" preferences by each task that posts it.
     */
    String senderMobile, userMobile,ipAddress,userEmail;
    /**
     * Loaded from the "EmailTable" preferences in onCreate and posted by SendResponseTask.
     */
    private String email;
    /**
     * Reloaded from the "SessionTable" preferences each time a call or message starts, so a login
     * done elsewhere counts on the next tap.
     */
    boolean loggedIn;
    Tracker tracker;

    /**
     * Starts RouteTask when location access is already held, or when the device is below Android
     * M, where install-time permissions apply; otherwise it asks for fine and coarse location with
     * request code 1 and returns false, and the route is then started from
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean requestLocationAndRoute() {
        int REQUEST_CODE_ASK_PERMISSIONS = 1;
        boolean routeStarted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int accessFine = ContextCompat.checkSelfPermission(Detail_Map_Page.this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (accessFine != PackageManager.PERMISSION_GRANTED) {
                // Both branches send the same request; any explanation dialog is shown only after
                // a denial, in onRequestPermissionsResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Detail_Map_Page.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(Detail_Map_Page.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    ActivityCompat.requestPermissions(Detail_Map_Page.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_CODE_ASK_PERMISSIONS);
                }
            } else {
                new RouteTask().execute();
                routeStarted = true;
            }
        } else{
            new RouteTask().execute();
            routeStarted = true;
        }
        // true only when RouteTask was started right away; false means the route waits on the
        // permission answer.
        return routeStarted;
    }

    /**
     * Dials the listing number when CALL_PHONE is held, or on devices below Android M; otherwise
     * it requests the permission with code 0 and returns false. After dialing, a logged-in user
     * gets a call response posted by CallResponseTask, while a logged-out user is sent to
     * Login_Page.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean startCall() {
        int REQUEST_CODE_ASK_PERMISSIONS = 0;
        boolean callStarted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int accessCall = ContextCompat.checkSelfPermission(Detail_Map_Page.this, Manifest.permission.CALL_PHONE);
            if (accessCall != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(Detail_Map_Page.this,
                        Manifest.permission.CALL_PHONE)) {
                    ActivityCompat.requestPermissions(Detail_Map_Page.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    ActivityCompat.requestPermissions(Detail_Map_Page.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            REQUEST_CODE_ASK_PERMISSIONS);
                }
            } else {
                // With phoneNumber "9876543210" the URI becomes "tel:+919876543210"; ACTION_CALL
                // places the call directly instead of opening the dialer.
                final String dialStoreNumber = "tel:+91" + phoneNumber;
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(dialStoreNumber));
                startActivity(callIntent);
                // The session flag is checked only after the call has started, so a logged-out
                // user still places the call and is then shown the login screen.
                SharedPreferences preferences = this
                        .getSharedPreferences("SessionTable", Context.MODE_PRIVATE);
                loggedIn = preferences.getBoolean("isLoggedIn", false);
                if (loggedIn) {
                    new CallResponseTask().execute();
                } else {
                    Intent loginIntent = new Intent(Detail_Map_Page.this, Login_Page.class);
                    loginIntent.putExtra("secretid", "2");
                    startActivity(loginIntent);
                }
                callStarted = true;
            }
        }else {
            // Same steps as the granted branch above, for devices below Android M.
            final String dialStoreNumber = "tel:+91" + phoneNumber;
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(dialStoreNumber));
            startActivity(callIntent);
            SharedPreferences preferences = this
                    .getSharedPreferences("SessionTable", Context.MODE_PRIVATE);
            loggedIn = preferences.getBoolean("isLoggedIn", false);
            if (loggedIn) {
                new CallResponseTask().execute();
            } else {
                Intent loginIntent = new Intent(Detail_Map_Page.this, Login_Page.class);
                loginIntent.putExtra("secretid", "2");
                startActivity(loginIntent);
            }
            callStarted = true;
        }
        return callStarted;
    }

    /**
     * Starts the message flow when READ_SMS is held, or on devices below Android M; otherwise it
     * requests READ_SMS with code 2 and onRequestPermissionsResult resumes the flow. A logged-out
     * user is sent to Login_Page instead.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void startMessage() {
        int MY_PERMISSIONS_REQUEST_READ_SMS = 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int accessSMS = ContextCompat.checkSelfPermission(Detail_Map_Page.this, Manifest.permission.READ_SMS);
            if (accessSMS != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(Detail_Map_Page.this,
                        Manifest.permission.READ_SMS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Detail_Map_Page.this);
                    ActivityCompat.requestPermissions(Detail_Map_Page.this,
                            new String[]{Manifest.permission.READ_SMS},
                            MY_PERMISSIONS_REQUEST_READ_SMS);
                } else {
                    ActivityCompat.requestPermissions(Detail_Map_Page.this,
                            new String[]{Manifest.permission.READ_SMS},
                            MY_PERMISSIONS_REQUEST_READ_SMS);
                }
            } else {
                // Only a logged-in user reaches SendResponseTask, which then chains into
                // SendSmsTask.
                SharedPreferences preferences = this
                        .getSharedPreferences("SessionTable", Context.MODE_PRIVATE);
                loggedIn = preferences.getBoolean("isLoggedIn", false);
                if (loggedIn) {
                    SharedPreferences profileSettings = Detail_Map_Page.this.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
                    // senderMobile and ipAddress change only when a stored profile mobile exists;
                    // with an empty "u_mobile" they keep whatever they held before, which may be
                    // null on a first run.
                    if(!profileSettings.getString("u_mobile", "").equals("")){
                        userMobile = profileSettings.getString("u_mobile", "");
                        SharedPreferences proxy = getSharedPreferences("Proxy", Context.MODE_PRIVATE);
                        ipAddress = proxy.getString("ip", "");
                        // The stored mobile must hold at least one hyphen: "91-9876543210" gives
                        // senderMobile "9876543210", while a value without a hyphen makes the
                        // second nextToken throw NoSuchElementException.
                        StringTokenizer tokensmobile1 = new StringTokenizer(userMobile, "-");
                        tokensmobile1.nextToken();
                        senderMobile = tokensmobile1.nextToken();
                    }
                    // The response post runs first, and its onPostExecute starts SendSmsTask, so
                    // the SMS request always follows it.
                    new SendResponseTask().execute();
                }else{
                    Intent loginIntent = new Intent(Detail_Map_Page.this, Login_Page.class);
                    loginIntent.putExtra("secretid", "2");
                    startActivity(loginIntent);
                }
            }
        } else {
            // Same steps as the granted branch above, for devices below Android M.
            SharedPreferences preferences = this
                    .getSharedPreferences("SessionTable", Context.MODE_PRIVATE);
            loggedIn = preferences.getBoolean("isLoggedIn", false);
            if (loggedIn) {
                SharedPreferences profileSettings = Detail_Map_Page.this.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
                if(!profileSettings.getString("u_mobile", "").equals("")){
                    userMobile = profileSettings.getString("u_mobile", "");
                    SharedPreferences proxy = getSharedPreferences("Proxy", Context.MODE_PRIVATE);
                    ipAddress = proxy.getString("ip", "");
                    StringTokenizer tokensmobile1 = new StringTokenizer(userMobile, "-");
                    tokensmobile1.nextToken();
                    senderMobile = tokensmobile1.nextToken();
                }
                new SendResponseTask().execute();
            }else{
                Intent loginIntent = new Intent(Detail_Map_Page.this, Login_Page.class);
                loginIntent.putExtra("secretid", "2");
                startActivity(loginIntent);
            }
        }
    }

    /**
     * Builds the screen from the Intent extras: it shows the distance text, places the listing
     * marker and camera, starts the response-limit check, and attaches the click handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_map_activity);

        // Sends the screen view hit once per creation; the button handlers below reuse this
        // tracker for their events.
        AppController application = (AppController) getApplication();
        tracker = application.getTracker(AppController.TrackerId.APP_TRACKER);
        tracker.setScreenName("Detail_Map_Page");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        tracker.enableAdvertisingIdCollection(true);

        // An empty string when nothing is stored, and it is posted as-is by SendResponseTask.
        SharedPreferences profileSettings = getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
        email = profileSettings.getString("email", "");

        distanceLayout = (LinearLayout) findViewById(R.id.c_r);
        callMessageLayout = (LinearLayout) findViewById(R.id.c_s_r);
        callButton = (Button) findViewById(R.id.call_button);
        secondCallButton = (Button) findViewById(R.id.call_butt);
        routeButton = (Button) findViewById(R.id.route_btn);
        messageButton = (Button) findViewById(R.id.msg);
        replyButton = (Button) findViewById(R.id.reply_button);

        // The Intent must carry these extras; reading the distance and the two position texts from
        // a null bundle or null strings would throw before the map is set up.
        Intent intent = getIntent();
        Bundle intentExtras = intent.getExtras();
        // Reads the same bundle as intentExtras, through a second getExtras call.
        latitude = intent.getExtras().getDouble("lat");
        distanceKm = intentExtras.getInt("diskm");
        adId = intentExtras.getString("ad_id");
        longitude = intent.getExtras().getDouble("long");
        phoneNumber = intentExtras.getString("number");
        address1 = intentExtras.getString("add1");
        locality = intentExtras.getString("locality");
        city = intentExtras.getString("city");
        state = intentExtras.getString("state");
        country = intentExtras.getString("country");
        latitudeText = intentExtras.getString("latitu");
        longitudeText = intentExtras.getString("longitu");
        TextView distanceText = (TextView) findViewById(R.id.title);
        // Its onPostExecute runs on the main thread, so it cannot change the layout until onCreate
        // has returned.
        new ResponseCountTask().execute();

        // Both texts must match together: "0.0"/"0.0" or "Unknown"/"Unknown" hides the distance
        // row, but a mix such as "0.0"/"Unknown" still shows a distance.
        if ((latitudeText.equals("0.0") && longitudeText.equals("0.0")) || (latitudeText.equals("Unknown") && longitudeText.equals("Unknown"))){

            distanceText.setText("");
            distanceLayout.setVisibility(View.GONE);
        }else{
            // A distance of 0 shows "few meters from you"; 7 shows "7 kms from you".
            if(distanceKm == 0){
                distanceText.setText("few meters from you");
            }else {
                distanceText.setText(distanceKm + " kms from you");
            }
        }
        // Logs a "Map Back" event and then closes only this activity.
        ImageView backButton = (ImageView) findViewById(R.id.go_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Map Page")
                        .setLabel("Map Back")
                        .build());
                finish();
            }

        });

        // Both call buttons log the same "Map Call" label and run the same permission-checked call
        // flow.
        callButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Map Page")
                        .setLabel("Map Call")
                        .build());

                startCall();

            }

        });

        secondCallButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Map Page")
                        .setLabel("Map Call")
                        .build());

                startCall();

            }

        });

        // Built from the static fields just set from the Intent, so this is the listing's
        // position.
        origin = new LatLng(latitude, longitude);

        // Whatever LocationHelper holds at this moment, which may be zero when no fix has been
        // stored; RouteTask reads it again before routing.
        destination = new LatLng(LocationHelper.latitude, LocationHelper.longitude);

        directionsHelper = new DirectionsHelper();
        // The fragment is looked up in the layout set above, and the map is used at once without
        // waiting for a ready callback.
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.fmap)).getMap();

        // Built once here. RouteTask recomputes destination and moves this marker there.
        hereMarker = new MarkerOptions().
                position(destination).title("Here you are");

        Log.i("mapvalue", origin+"***"+locality+"***"+city+"****"+country);
        Log.i("mapvalue1", origin + "***"+address1+"***"+locality+"***"+city+"****"+country);
        // With an empty address1 the title is "locality, city, country", otherwise the address
        // comes first; address1 must not be null, or isEmpty throws.
        if(address1.isEmpty()){
            destinationMarker = new MarkerOptions().
                position(origin).title(locality + ", " + city + ", " + country);

        }else{
            destinationMarker = new MarkerOptions().
                    position(origin).title(address1 + ", " + locality + ", " + city + ", " + country);

        }
        // Added before any route exists; RouteTask clears the map and adds this same marker again.
        map.addMarker(destinationMarker);

        // Centres at zoom 14 on the listing's latitude and longitude.
        CameraPosition cameraPosition1 = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))      // Sets the center of the map
                .zoom(14)                   // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition1));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(origin)      // Sets the center of the map
                .zoom(14)                   // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder

        // origin holds the same coordinates, so this animation also ends centred on the listing at
        // zoom 14.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setAllGesturesEnabled(true);

        // Above 100 km, for example 150, the distance text is cleared and the route button gets no
        // listener, so tapping it does nothing; 100 or less enables routing.
        if (distanceKm > 100) {
            distanceText.setText("");
        } else {
            routeButton.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Detail Page")
                            .setAction("Map Page")
                            .setLabel("Map Route")
                            .build());

                    requestLocationAndRoute();
                }
            });
        }

        // Message and reply run the same flow and differ only in the analytics event they send
        // first.
        messageButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Map Page")
                        .setLabel("Map Message")
                        .build());

                startMessage();
            }
        });

        replyButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Reply")
                        .build());

                startMessage();
            }
        });
    }
    /**
     * Routes each permission answer by request code, 0 for call, 1 for location and 2 for SMS,
     * each block returning after it has handled its code. When the permission is refused, an
     * explanation dialog is shown; its OK button retries the request while the system can still
     * ask, and otherwise a Settings button opens this app's details page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           final String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 comes from startCall.
        if (requestCode == 0) {
            {
                // an empty result counts as not granted
                boolean flag = grantResults.length > 0;
                // Every entry must be granted; one refusal, for example of two results, is enough
                // to treat the request as denied.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                        break;
                    }
                }

                // Repeats startCall's granted branch: dial, then post the call response or send
                // the user to login.
                if (flag) {
                    final String dialStoreNumber = "tel:+91" + phoneNumber;
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse(dialStoreNumber));
                    startActivity(callIntent);
                    SharedPreferences preferences = this
                            .getSharedPreferences("SessionTable", Context.MODE_PRIVATE);
                    loggedIn = preferences.getBoolean("isLoggedIn", false);
                     if (loggedIn) {
                         new CallResponseTask().execute();
                     }else{
                         Intent loginIntent = new Intent(Detail_Map_Page.this, Login_Page.class);
                         loginIntent.putExtra("secretid", "2");
                         startActivity(loginIntent);
                     }

                } else {
                    // true means the user refused but the system may still ask again, so OK calls
                    // startCall, which repeats the request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Detail_Map_Page.this,
                            Manifest.permission.CALL_PHONE)) {
                        //Show permission explanation dialog...
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage("Classifieds need to access your Phone Call to continue");

                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        startCall();
                                    }
                                });
                        builder.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        builder.create().show();
                    } else {
                        //Never ask again selected, or device policy prohibits the app from having that permission.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage("Classifieds need to access your Phone Call to continue");

                        String settings = "Go to Settings";
                        builder.setPositiveButton(settings,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Opens this app's system settings page so the user can
                                        // grant the permission by hand.
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package",
                                                getPackageName(), null));
                                        startActivity(intent);
                                    }
                                });
                        builder.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builder.create().show();
                    }
                }
                return;
            }
        }

        // Request code 1 comes from requestLocationAndRoute and covers both location permissions.
        if (requestCode == 1) {
            {
                // an empty result counts as not granted
                boolean flag = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                        break;
                    }
                }

                // RouteTask reads the device position from LocationHelper when it starts.
                if (flag) {
                    new RouteTask().execute();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Detail_Map_Page.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        //Show permission explanation dialog...
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        // The dialog cannot be dismissed by tapping outside it or pressing back;
                        // the user has to choose one of its buttons.
                        builder.setCancelable(false);
                        builder.setMessage("Classifieds need to access your Location to continue");

                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Calls requestLocationAndRoute again, which asks for the
                                        // permission once more.
                                        requestLocationAndRoute();
                                    }
                                });
                        builder.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builder.create().show();

                    } else {
                        //Never ask again selected, or device policy prohibits the app from having that permission.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage("Classifieds need to access your Location to continue");
                        builder.setCancelable(false);

                        String settings = "Go to Settings";
                        builder.setPositiveButton(settings,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Same settings page as in the call case, for when the
                                        // system will no longer show the location prompt.
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package",
                                                getPackageName(), null));
                                        startActivity(intent);
                                    }
                                });
                        builder.setNegativeButton("Cancel ",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builder.create().show();
                    }
                }
                return;
            }
        }

        // Request code 2 comes from startMessage.
        if (requestCode == 2) {
            {
                // an empty result counts as not granted
                boolean flag = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                        break;
                    }
                }

                // Repeats startMessage's granted branch, including the hyphen split of the stored
                // mobile.
                if (flag) {
                    SharedPreferences preferences = this
                            .getSharedPreferences("SessionTable", Context.MODE_PRIVATE);
                    loggedIn = preferences.getBoolean("isLoggedIn", false);
                    if (loggedIn) {
                        SharedPreferences profileSettings = Detail_Map_Page.this.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
                        if(!profileSettings.getString("u_mobile", "").equals("")){
                            userMobile = profileSettings.getString("u_mobile", "");
                            SharedPreferences proxy = getSharedPreferences("Proxy", Context.MODE_PRIVATE);
                            ipAddress = proxy.getString("ip", "");
                            StringTokenizer tokensmobile1 = new StringTokenizer(userMobile, "-");
                            tokensmobile1.nextToken();
                            senderMobile = tokensmobile1.nextToken();
                        }
                        new SendResponseTask().execute();
                    }else{
                        Intent loginIntent = new Intent(Detail_Map_Page.this, Login_Page.class);
                        loginIntent.putExtra("secretid", "2");
                        startActivity(loginIntent);
                    }

                } else {
                    // OK calls startMessage again, which re-checks READ_SMS and asks once more.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Detail_Map_Page.this,
                            Manifest.permission.READ_SMS)) {
                        //Show permission explanation dialog...
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage("Classifieds need to access your Sms to continue");

                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        startMessage();
                                    }
                                });
                        builder.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        builder.create().show();
                    } else {
                        //Never ask again selected, or device policy prohibits the app from having that permission.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage("Classifieds need to access your Sms to continue");

                        String settings = "Go to Settings";
                        builder.setPositiveButton(settings,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Sends the user to this app's settings page, where
                                        // READ_SMS can be granted.
                                        dialog.cancel();
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package",
                                                getPackageName(), null));
                                        startActivity(intent);
                                    }
                                });
                        builder.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builder.create().show();
                    }
                }
                return;
            }
        }

    }
    /**
     * Fetches a driving route between the two positions on a background thread and then redraws
     * the map with the route, both markers and the camera on the device position.
     */
    class RouteTask extends AsyncTask {

        /**
         * Set to "Success" once the directions fetch returns without throwing; an exception in
         * doInBackground never reaches onPostExecute.
         */
        String status = "";

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread just before the fetch, so a device position updated since
            // onCreate is used.
            origin = new LatLng(latitude, longitude);
            destination = new LatLng(LocationHelper.latitude, LocationHelper.longitude);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Blocks this background thread until the directions document is returned.
            directions = directionsHelper.getDirectionsDocument(origin, destination, "driving");
            status = "Success";
            return status;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Removes every earlier marker and line, which is why both markers are added again
            // below.
            map.clear();

            if (status.equalsIgnoreCase("Success")) {

                // Each point is joined in order into a 5-pixel blue line.
                ArrayList<LatLng> points = directionsHelper.getRoutePoints(directions);
                PolylineOptions polyLineOptions = new PolylineOptions()
                        .width(5)
                        .color(Color.parseColor("#6699ff"));

                for (int i = 0; i < points.size(); i++) {
                    polyLineOptions.add(points.get(i));
                }

                // Moves the camera to the device position at zoom 14 rather than to the listing.
                CameraPosition cameraPosition1 = new CameraPosition
                        .Builder()
                        .target(destination)      // Sets the center of the map
                        .zoom(14)                   // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder

                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition1));

                map.addPolyline(polyLineOptions);

                // position() changes the shared hereMarker object itself, so it keeps the new
                // position after this call.
                map.addMarker(hereMarker.position(destination));

                map.addMarker(destinationMarker);
            }
        }
    }

    /**
     * Posts the sender and receiver mobiles, IP and listing id as a multipart form behind a
     * non-cancelable spinner, then toasts the server's "error" field.
     */
    private class SendSmsTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the dialog content with a bare orange spinner on a transparent window.
            pd = ProgressDialog.show(Detail_Map_Page.this, null, null);
            ProgressBar pb = new ProgressBar(Detail_Map_Page.this, null,
                    android.R.attr.progressBarStyle);
            pb.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            pd.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            pd.setContentView(pb);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return postData();
        }

        /**
         * Runs on the background thread; each outcome becomes a string, so the caller never
         * receives an exception.
         */
        private String postData() {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/sms_adpost.php");
            String responseString = null;
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });
                // senderMobile and ipAddress are those last set by the message flow, and
                // phoneNumber is the listing number from the Intent.
                entity.addPart("sender_mobile", new StringBody(senderMobile));
                entity.addPart("receiver_mobile", new StringBody(phoneNumber));
                entity.addPart("ip", new StringBody(ipAddress));
                entity.addPart("ad", new StringBody(adId));

                httpPost.setEntity(entity);

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                // Only a 200 response returns the body; any other code becomes an error text,
                // which is not JSON.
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
            // The spinner is dismissed before parsing; error texts or a missing "error" key fail
            // to parse, are swallowed, and no toast appears.
            if (result != null) {
                pd.dismiss();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String messageString = jsonObj.getString("error");
                    Toast.makeText(Detail_Map_Page.this, messageString, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Posts a message response for the listing with the "EmailTable" email behind a spinner, then
     * always starts SendSmsTask.
     */
    private class SendResponseTask extends AsyncTask<String, Integer, String> {
        private ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(Detail_Map_Page.this, null, null);
            ProgressBar pb = new ProgressBar(Detail_Map_Page.this, null,
                    android.R.attr.progressBarStyle);
            pb.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            pd.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            pd.setContentView(pb);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return postData();
        }

        private String postData() {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/ci_response_live.php");
            String responseString = null;
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });
                // Uses the email loaded from "EmailTable" in onCreate; CallResponseTask uses the
                // "UserStatus" email instead.
                entity.addPart("ad_id", new StringBody(adId));
                entity.addPart("email", new StringBody(email));
                entity.addPart("response_source", new StringBody("3"));
                entity.addPart("response_type", new StringBody("1"));

                httpPost.setEntity(entity);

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

        /**
         * Starts SendSmsTask whatever the response was, including error texts, so the SMS post
         * follows every response post.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            new SendSmsTask().execute();
        }
    }

    /**
     * Posts a call response for the listing in the background with no dialog, and the server's
     * answer is not used.
     */
    private class CallResponseTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected String doInBackground(String... params) {
            return postData();
        }

        private String postData() {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/ci_response_live.php");
            String responseString = null;
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });
                entity.addPart("ad_id", new StringBody(adId));
                // Read on the background thread at post time, so it uses the latest stored email.
                SharedPreferences preferences = Detail_Map_Page.this
                        .getSharedPreferences("UserStatus", Context.MODE_PRIVATE);
                userEmail = preferences.getString("email", "");
                entity.addPart("email", new StringBody(userEmail));
                entity.addPart("response_source", new StringBody("3"));
                // Same endpoint and fields as SendResponseTask, with response_type "2" where that
                // task sends "1".
                entity.addPart("response_type", new StringBody("2"));

                httpPost.setEntity(entity);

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

        /**
         * Nothing is done with the result; success and failure look the same to the user.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    //server count max response check
    private class ResponseCountTask extends AsyncTask<String, Integer, String> {
        /**
         * ResponseCountTask posts the user's email and reads a "message" field; any value other
         * than "0" hides the call controls and shows the daily limit notice, while "0" hides the
         * please-wait row.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            return postData();
        }

        /**
         * Reloads userEmail from "UserStatus" on the background thread, as CallResponseTask does.
         */
        private String postData() {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/ci_response_count_chk.php");
            String responseString = null;
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });
                SharedPreferences preferences = Detail_Map_Page.this
                        .getSharedPreferences("UserStatus", Context.MODE_PRIVATE);
                userEmail = preferences.getString("email", "");
                entity.addPart("email", new StringBody(userEmail));

                httpPost.setEntity(entity);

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
                // Error texts from postData are not JSON, so parsing throws, the catch swallows
                // it, and the layout stays unchanged.
                if (result != null) {
                    JSONObject jsonObj = new JSONObject(result);
                    String messageString = jsonObj.getString("message");
                    Log.i("HelloMess", messageString);

                    // Only the exact text "0" counts as under the limit; "1", "5" or any other
                    // value shows the limit notice.
                    if (!messageString.equals("0")) {
                        LinearLayout callLayout = (LinearLayout) findViewById(R.id.call_linear);
                        LinearLayout routeLayout = (LinearLayout) findViewById(R.id.route);
                        callLayout.setVisibility(LinearLayout.GONE);
                        // Full width and height with weight 100, so the route row takes the space
                        // the hidden call row leaves.
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 100.0f);
                        routeLayout.setLayoutParams(param);
                        TextView responseView = (TextView) findViewById(R.id.pw_text);
                        responseView.setText("Sorry, you exceeded max response per day limit");
                        responseView.setTextColor(getResources().getColor(R.color.darkred));
                    } else {
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.c_r);
                        // Under the limit, only the please-wait row is hidden, which reveals the
                        // normal controls.
                        LinearLayout pleaseWaitLayout = (LinearLayout) findViewById(R.id.pleasewait);
                        pleaseWaitLayout.setVisibility(LinearLayout.GONE);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Paired with onStop so that Google Analytics tracks how long this activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        // Ends the analytics activity session begun in onStart.
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
