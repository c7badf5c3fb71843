/*
 * Shows a paged, location-aware list of ads for one category, with a navigation drawer, a search
 * box and buttons for selling and for setting an alert. onCreate starts analytics and calls
 * checkLocationPermission, which runs initViews either at once or later from
 * onRequestPermissionsResult with request code 1. initViews reads the location and the category
 * extras, wires the views and calls loadPage(1), which replaces listings and installs a new
 * ResultsAdapter. The scroll listener then calls loadNextPage, which appends to listings and
 * reports the insert to that adapter. Selling goes through checkCameraPermission and request code
 * 11 to openCamera, which sends users who are not logged in to the login page.
 */
package com.sytenex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytenex.POJO.Cads;
import com.sytenex.POJO.Responses;
import com.sytenex.api.ApiService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pkmmte.view.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements the drawer listener, so onNavigationItemSelected handles taps on the items of the
 * nav_view drawer.
 */
public class Non_Image_Listing extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Category id, read from the "item" extra in initViews and again on each swipe refresh; it
     * goes into every request URL and is stamped onto each returned ad.
     */
    public String categoryId = null;
    /**
     * Read from the "majorCatid" extra and passed to every ResultsAdapter this activity builds,
     * and to the alert page.
     */
    public String majorCategoryId = null;
    public String categoryName;

    Button flashButton, subAlertButton;

    ResultsAdapter adapter;
    /**
     * Static, so these profile values are shared across instances; openProfile fills them from
     * shared preferences before it opens the profile page.
     */
    public static String profileName = null;
    public static String profileEmail = null;
    public String email;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    TextView guestLabel, nameView, profileView, emailView;
    LinearLayout emptyLayout;
    SharedPreferences emailPrefs;
    ImageView defaultPhoto;
    CircularImageView profileImage;
    /**
     * Created in initViews just before loadLocation reads from it.
     */
    private LocationHelper locationSession;
    /**
     * Docs of the most recent response; each loadPage or loadNextPage callback overwrites it.
     */
    private List<Responses> responseDocs;

    boolean loggedIn;
    String photoPath;

    private ProgressDialog progressDialog;
    /**
     * Filled by loadLocation only when LocationHelper can get a location; until then they stay
     * null, and requests send 0.0 instead. city is forwarded to the alert page.
     */
    String currentLatitude, currentLongitude, city;
    /**
     * Coordinates actually sent in the last request; the same values are also copied onto each ad
     * from that response.
     */
    String requestLatitude, requestLongitude;

    /**
     * Full list on screen: loadPage clears and refills it, and loadNextPage appends to it.
     */
    private List<Responses> listings = new ArrayList<>();
    /**
     * Scratch buffer holding just the ads of one next page, so their count can be reported to the
     * adapter.
     */
    private List<Responses> pageListings = new ArrayList<>();
    Point screenSize;

    ConnectionChecker connectionChecker;
    String timestamp;
    Tracker analyticsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // Used before swipe refreshes and scroll loads to skip the request and show a toast when
        // offline.
        connectionChecker = new ConnectionChecker();

        // Obtain the shared Tracker instance.
        AppController syteNexApp = (AppController) getApplication();
        analyticsTracker = syteNexApp.getTracker(AppController.TrackerId.APP_TRACKER);

        analyticsTracker.setScreenName("Non_Image_Listing");
        // Sends one screen-view hit under the screen name set just above.
        analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
        analyticsTracker.enableAdvertisingIdCollection(true);

        // initViews runs (once location is granted) before the toolbar is set up. It can call
        // finish() when there is no network or no extras, and the rest of onCreate still runs.
        checkLocationPermission();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        View navHeader = ((NavigationView) findViewById(R.id.nav_view)).inflateHeaderView(R.layout.nav_header_listing);
        guestLabel = (TextView) navHeader.findViewById(R.id.login_label);
        profileView = (TextView) navHeader.findViewById(R.id.profile_label);
        nameView = (TextView) navHeader.findViewById(R.id.name_text);
        emailView = (TextView) navHeader.findViewById(R.id.email_text);
        defaultPhoto = (ImageView) navHeader.findViewById(R.id.default_photo);
        profileImage = (CircularImageView) navHeader.findViewById(R.id.profile_image);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Associate searchable configuration with the SearchView
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        setupSearchView(searchMenuItem, searchManager);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        // Code 1 is the one checkLocationPermission uses when it requests fine location.
        if (requestCode == 1) {
            // Ends true only when every entry is granted: for example, [GRANTED, DENIED] stops at
            // the denial with false. An empty array, as with a request that was interrupted, stays
            // false.
            boolean allGranted = false;
            for(int i=0; i<grantResults.length; i++){
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    allGranted = true;
                } else {
                    allGranted = false;
                    break;
                }
            }

            if(allGranted){
                // Once location is granted, initViews runs, which loads location and page 1.
                initViews();
            } else if(android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Non_Image_Listing.this, android.Manifest.permission.ACCESS_FINE_LOCATION)){
                // Rationale case: the user denied, but the system can still show the prompt. OK
                // goes back through checkLocationPermission, which runs initViews if access is now
                // held; Cancel leaves the list views unset.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Non_Image_Listing.this);
                builder.setCancelable(false);
                builder.setMessage("Marketly need to access your Location to continue");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        checkLocationPermission();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                // Denied with no rationale to show, which happens after "don't ask again": the
                // only way forward is this app's details screen in system settings.
                // setCancelable(false) forces the user to pick a button.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Non_Image_Listing.this);
                builder.setMessage("Marketly need to access your Location to continue");
                builder.setCancelable(false);
                builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI with this app's package name makes the settings screen
                        // open on this app.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        } else if(requestCode == 11){
            boolean allGranted = false;

            for(int i=0; i<grantResults.length; i++){
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    allGranted = true;
                } else {
                    allGranted = false;
                    break;
                }
            }

            if(allGranted){
                openCamera();
            } else if(android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Non_Image_Listing.this, android.Manifest.permission.CAMERA)){
                // Shown when the system would still ask about the camera; OK repeats the request
                // through checkCameraPermission.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Non_Image_Listing.this);
                builder.setMessage("Marketly need to access your Camera & Storage to continue");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        checkCameraPermission();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                // Same settings route as for location, but without setCancelable(false), so this
                // dialog can be dismissed by tapping outside it.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Non_Image_Listing.this);
                builder.setMessage("Marketly need to access your Camera & Storage to continue");
                builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }
    }

    private void setupSearchView(MenuItem searchMenuItem, SearchManager searchManager) {
        // The SearchView is the action view declared on the action_search menu item.
        SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(searchMenuItem);
        // Kept expanded, with the magnifier icon removed from its parent layout, so the field
        // shows as plain text input.
        searchView.setIconifiedByDefault(false);
        ImageView icon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        ((ViewGroup) icon.getParent()).removeView(icon);
        searchView.setQueryHint("Search by keywords");
        // Binds the view to the searchable configuration declared for this activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(Non_Image_Listing.this, Search_Listing.class);
                intent.putExtra("search_data", query);
                startActivity(intent);
                finish();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Each case first sends a "Menu" analytics event named after the item and then acts. Home,
        // categories and help finish this activity after starting the next one; sell and profile
        // go through checks that may finish it.
        switch (id) {
            case R.id.nav_home:
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Menu")
                        .setAction("Home")
                        .build());
                Intent homeIntent = new Intent(Non_Image_Listing.this, Category_Activity.class);
                startActivity(homeIntent);
                finish();
                break;
            case R.id.nav_sell:
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Menu")
                        .setAction("Sell")
                        .build());
                checkCameraPermission();
                break;
            case R.id.nav_categories:
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Menu")
                        .setAction("Categories")
                        .build());
                Intent categIntent = new Intent(Non_Image_Listing.this, Category_Activity1.class);
                startActivity(categIntent);
                finish();
                break;
            case R.id.nav_profile:
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Menu")
                        .setAction("My Profile")
                        .build());
                openProfile();
                break;
            case R.id.nav_rate:
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Menu")
                        .setAction("Rate Us")
                        .build());
                // Opens the store's details page for this package; the catch shows a toast when no
                // app can handle the market URI.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (Exception e) {
                    Toast.makeText(Non_Image_Listing.this, " unable to find market app", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.nav_help:
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Menu")
                        .setAction("Help")
                        .build());
                Intent helpIntent = new Intent(Non_Image_Listing.this, Help_Page.class);
                // The help page is started with "multi" set to "1".
                helpIntent.putExtra("multi", "1");
                startActivity(helpIntent);
                finish();
                break;
            case R.id.nav_contact:
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Menu")
                        .setAction("Contact Us")
                        .build());
                // Mail intent to the feedback address with a preset subject. The activity finishes
                // only if the chooser starts; otherwise a toast is shown and the screen stays.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "feedback@marketly.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for marketly app");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                    finish();
                } catch (Exception anfe) {
                    Toast.makeText(Non_Image_Listing.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // The drawer is closed for every item, even when the activity has just been told to
        // finish.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkLocationPermission() {
        boolean value = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((android.support.v4.content.ContextCompat.checkSelfPermission(Non_Image_Listing.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Non_Image_Listing.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                value = true;
                initViews();
            } else {
                value = false;
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Non_Image_Listing.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    android.support.v4.app.ActivityCompat.requestPermissions(Non_Image_Listing.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                } else {
                    android.support.v4.app.ActivityCompat.requestPermissions(Non_Image_Listing.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            }
        } else {
            value = true;
            initViews();
        }
        return value;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkCameraPermission() {
        boolean value = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((android.support.v4.content.ContextCompat.checkSelfPermission(Non_Image_Listing.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Non_Image_Listing.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                value = true;
                openCamera();
            } else {
                value = false;
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Non_Image_Listing.this, android.Manifest.permission.CAMERA)) {
                    new AlertDialog.Builder(Non_Image_Listing.this);
                    android.support.v4.app.ActivityCompat.requestPermissions(Non_Image_Listing.this, new String[]{android.Manifest.permission.CAMERA,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            11);
                } else {
                    android.support.v4.app.ActivityCompat.requestPermissions(Non_Image_Listing.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
                }
            }
        } else {
            value = true;
            openCamera();
        }
        return value;
    }

    /**
     * Reads "isLoggedIn" from "SessionTable". A logged-in user gets the photo path, name and email
     * loaded from preferences, the profile page opened and this activity finished; the drawer
     * header is still filled and made clickable. Anyone else is sent to Login_Page.
     */
    public void openProfile() {
        SharedPreferences sessionPreferences = getSharedPreferences("SessionTable", MODE_PRIVATE);
        loggedIn = sessionPreferences.getBoolean("isLoggedIn", false);

        if (loggedIn) {
            photoPath = getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_image", "");
            profileName = getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_name", "");
            profileEmail = getSharedPreferences("EmailTable", MODE_PRIVATE).getString("email", "");
            Intent intent = new Intent(this, My_Profile_Page.class);
            startActivity(intent);
            finish();
            guestLabel.setVisibility(View.GONE);
            profileView.setVisibility(View.VISIBLE);

            if (!photoPath.equalsIgnoreCase(null)) {
                defaultPhoto.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
                // Loads the stored photo path into the header image asynchronously.
                loadProfileImage(profileImage);
            }
            nameView.setText(profileName);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profilePage = new Intent(Non_Image_Listing.this, My_Profile_Page.class);
                    startActivity(profilePage);
                }
            });
            emailView.setText(profileEmail);
            emailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profilePage = new Intent(Non_Image_Listing.this, My_Profile_Page.class);
                    startActivity(profilePage);
                }
            });
        } else {
            Intent intent = new Intent(this, Login_Page.class);
            // The login page gets "secretid" "3" from here and "1" from openCamera.
            intent.putExtra("secretid", "3");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Needs the same "isLoggedIn" flag as openProfile: logged-in users go to CameraActivity with
     * request code 0, everyone else to Login_Page. Both paths finish this activity.
     */
    public void openCamera() {
        SharedPreferences sessionPreferences = getSharedPreferences("SessionTable", MODE_PRIVATE);
        loggedIn = sessionPreferences.getBoolean("isLoggedIn", false);

        if (loggedIn) {
            Intent intent = new Intent(this, CameraActivity.class);
            startActivityForResult(intent, 0);
            finish();
        } else {
            Intent intent = new Intent(Non_Image_Listing.this, Login_Page.class);
            intent.putExtra("secretid", "1");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Loads a page and replaces the whole list; it is used for the first load and for swipe
     * refresh. Only while firstLoadDone is 0 is a non-cancelable progress dialog shown. The
     * request path is relative, for example
     * "ci_listing.php?latitude=0.0&longitude=0.0&ad_category=12&page=1" for category 12 with no
     * location.
     */
    private void loadPage(int page) {
        if (firstLoadDone == 0) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading, please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // When no location was read, both fields are still null and the request sends 0.0 for
        // each.
        if ((currentLatitude == null && currentLongitude == null) || (currentLatitude == "Unknown" && currentLongitude == "Unknown")) {
            requestLatitude = "0.0";
            requestLongitude = "0.0";
        } else {
            requestLatitude = currentLatitude;
            requestLongitude = currentLongitude;
        }

        // A new Retrofit instance is built for every request.
        ApiService api = createApi();

        Call<Cads> call = api.fetchCategoryAds("ci_listing.php?latitude=" + requestLatitude + "&longitude="
                + requestLongitude + "&ad_category=" + categoryId + "&page=" + page);

        // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
        // main thread, so they can touch views directly.
        call.enqueue(new retrofit2.Callback<Cads>() {
            @Override
            public void onResponse(Call<Cads> call, Response<Cads> response) {
                try {
                    Cads adsResponse = response.body();
                    // Stops the pull-to-refresh spinner whether or not the body parses.
                    swipeRefresh.setRefreshing(false);

                    // A null body or a null response object throws here and lands in the catch
                    // below, which still clears the spinner and the dialog.
                    Responses objResponse = adsResponse.getResponse();
                    responseDocs = objResponse.getDocs();

                    // The dialog exists only for the first load; raising firstLoadDone to 1 means
                    // later refreshes neither show it nor dismiss it.
                    if (firstLoadDone == 0) {
                        progressDialog.dismiss();
                        firstLoadDone++;
                    }

                    // Cleared so a refresh replaces the list rather than adding to it.
                    listings.clear();

                    for (int i = 0; i < responseDocs.size(); i++) {
                        Responses responseObjects = responseDocs.get(i);
                        // Each ad is stamped with the coordinates and category used for this
                        // request.
                        responseObjects.setLatit(requestLatitude);
                        responseObjects.setLongit(requestLongitude);
                        responseObjects.setCat_id(categoryId);
                        listings.add(responseObjects);
                    }

                    if (listings.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);

                        // A fresh adapter is installed on every load; loadNextPage reports inserts
                        // to whichever adapter was installed last.
                        adapter = new ResultsAdapter(Non_Image_Listing.this, listings, majorCategoryId);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page hides both the list and the refresh layout and shows the
                        // no-results layout.
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    swipeRefresh.setRefreshing(false);
                    if (firstLoadDone == 0) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ignore){}
                        firstLoadDone++;
                    }
                }
            }

            @Override
            public void onFailure(Call<Cads> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                if (firstLoadDone == 0) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignore){}
                    firstLoadDone++;
                }
                call.cancel();
            }
        });
    }

    /**
     * Fetches the image at a fixed host plus photoPath as a bitmap through Ion. On success the
     * bitmap goes into the given view; on any error the default user_photo drawable is used.
     */
    private void loadProfileImage(final CircularImageView proImage) {
        String imageUrl = "https://www.images.example" + photoPath;

        com.koushikdutta.ion.builder.Builders.Any.B loadImage = com.koushikdutta.ion.Ion.with(Non_Image_Listing.this).load(imageUrl);

        loadImage.asBitmap().setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {
                if (e == null) {
                    proImage.setImageBitmap(bitmap);
                } else {
                    proImage.setImageResource(R.drawable.user_photo);
                }
            }
        });
    }

    /**
     * 0 until the first loadPage call completes in any way, then 1. It is only incremented under a
     * check for 0, so it never goes past 1.
     */
    int firstLoadDone = 0;


    /**
     * Appends one further page for the endless scroll; it shows no dialog and touches no spinner.
     * An exception before addAll, such as a null body or no adapter yet, leaves listings
     * unchanged.
     */
    private void loadNextPage(int page) {
        if ((currentLatitude == null && currentLongitude == null) || (currentLatitude == "Unknown" && currentLongitude == "Unknown")) {
            requestLatitude = "0.0";
            requestLongitude = "0.0";
        } else {
            requestLatitude = currentLatitude;
            requestLongitude = currentLongitude;
        }

        ApiService api = createApi();

        Call<Cads> call = api.fetchCategoryAds("ci_listing.php?latitude=" + requestLatitude + "&longitude=" + requestLongitude +
                "&ad_category=" + categoryId + "&page=" + page);

        call.enqueue(new retrofit2.Callback<Cads>() {
            @Override
            public void onResponse(Call<Cads> call, Response<Cads> response) {
                try {
                    Cads adsResponse = response.body();

                    Responses objResponse = adsResponse.getResponse();
                    responseDocs = objResponse.getDocs();

                    // Cleared first so the buffer holds only this page's ads and its size equals
                    // the number inserted.
                    pageListings.clear();
                    for (int i = 0; i < responseDocs.size(); i++) {
                        Responses responseObjects = responseDocs.get(i);
                        responseObjects.setLatit(requestLatitude);
                        responseObjects.setLongit(requestLongitude);
                        responseObjects.setCat_id(categoryId);
                        pageListings.add(responseObjects);
                    }

                    // curSize is read before the new page is appended. For example, with curSize
                    // 20 and 10 new ads, the call below receives 20 and 10.
                    int curSize = adapter.getItemCount();
                    // Appends to listings, the list given to the current adapter, and then reports
                    // only the new range instead of rebinding the whole list.
                    listings.addAll(pageListings);
                    adapter.notifyItemRangeInserted(curSize, pageListings.size());
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<Cads> call, Throwable t) {
                // A failed next page is dropped without a message; a later scroll can request a
                // page again.
                call.cancel();
            }
        });
    }

    /**
     * Reads the location first so loadPage has coordinates, then wires refresh, sell, scroll and
     * alert handlers. With no active network it opens NetworkActivity; with no extras it finishes.
     * Otherwise it reads the category and loads page 1.
     */
    private void initViews() {
        locationSession = new LocationHelper(this);
        loadLocation();

        emailPrefs = getSharedPreferences("EmailTable", Non_Image_Listing.MODE_PRIVATE);
        email = emailPrefs.getString("email", "");

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Intent intent = getIntent();
                // Re-reads the category extras from the launching intent before each refresh, then
                // reloads page 1 only when online.
                categoryId = intent.getExtras().getString("item");
                categoryName = intent.getExtras().getString("catname");
                majorCategoryId = intent.getExtras().getString("majorCatid");

                if (connectionChecker.isConnected(Non_Image_Listing.this)) {
                    loadPage(1);
                } else {
                    Toast.makeText(Non_Image_Listing.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_orange_light);

        SharedPreferences sessionPreferences = getSharedPreferences("SessionTable", MODE_PRIVATE);
        loggedIn = sessionPreferences.getBoolean("isLoggedIn", false);

        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        flashButton = (Button) findViewById(R.id.flash);
        subAlertButton = (Button)findViewById(R.id.sub_alert);

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Sell")
                        .setAction("Non_Image_Listing")
                        .build());
                checkCameraPermission();
            }
        });

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which sends the user to
        // NetworkActivity and closes this screen.
        NetworkInfo connected = connectivityManager.getActiveNetworkInfo();

        if (connected == null) {
            startActivity(new Intent(Non_Image_Listing.this, NetworkActivity.class));
            finish();
        } else {
            Intent intent = getIntent();
            // Without extras there is no category to load, so the activity just finishes.
            if (intent.getExtras() == null) {
                finish();
            } else {
                categoryId = intent.getExtras().getString("item");
                categoryName = intent.getExtras().getString("catname");
                majorCategoryId = intent.getExtras().getString("majorCatid");
                Log.i("HelloLog1", categoryId + "---" + categoryName + "--" + majorCategoryId);
                // Called before recyclerView and emptyLayout are looked up below. The response
                // callback cannot run until this method returns on the main thread, and by then
                // both are set.
                loadPage(1);
            }
        }



        timestamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());

        emptyLayout = (LinearLayout) findViewById(R.id.no_r_f);

        recyclerView = (RecyclerView) findViewById(R.id.recclerview);
        // Tells RecyclerView that adapter content changes do not change its own size, so it can
        // skip remeasuring.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Replaces the launching intent's action with a fixed string; later getIntent calls see
        // the changed action.
        getIntent().setAction("Already created");

        // The scroll listener tracks the layout manager's position and calls onLoadMore with a
        // page number; each call checks connectivity before fetching.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (connectionChecker.isConnected(Non_Image_Listing.this)) {
                    loadNextPage(page);
                } else {
                    Toast.makeText(Non_Image_Listing.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        subAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The alert page receives "secret" "NL" plus the category id, category name, major
                // category id and the city from loadLocation, which may be null.
                Intent intent = new Intent(Non_Image_Listing.this, Alert_Page.class);
                intent.putExtra("secret", "NL");
                intent.putExtra("item", categoryId);
                intent.putExtra("category", categoryName);
                intent.putExtra("majorCatid", majorCategoryId);
                intent.putExtra("al_city", city);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Report the activity start to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Report the activity stop to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void loadLocation() {
        // geocodeLocation runs first. The fields are overwritten only when canGetLocation is true;
        // otherwise they keep their earlier values, which are null on the first run.
        locationSession.geocodeLocation();
        if (locationSession.canGetLocation()) {
            currentLatitude = locationSession.getLatitude();
            currentLongitude = locationSession.getLongitude();
            city = locationSession.getCity();
        }
    }

    /**
     * Builds a Retrofit client with a fixed base URL and Gson conversion; the relative paths
     * passed to fetchCategoryAds are resolved against that base.
     */
    private ApiService createApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://app.marketly.example/marketly_app/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(ApiService.class);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling the superclass, closing this screen.
        this.finish();
    }

}
