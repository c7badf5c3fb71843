/*
 * Runs a keyword search screen: it reads the keyword from the launching intent, fetches pages of
 * listings from a web service over Retrofit and shows them in a RecyclerView, appending more pages
 * as the user scrolls. The first page comes from loadPage, and later pages from loadNextPage
 * through the scroll listener set up in onCreate; both share the results list, the adapter and the
 * coordinates that checkLocationPermission and restoreLocation fill in. A navigation drawer, a
 * search box in the action bar, and camera and location permission flows route the user to other
 * screens, and each user action sends a Google Analytics event.
 */
package com.sytenex;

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
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Search_Listing extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    /**
     * Assigned in onCreate only after the first loadPage call has been queued; the response
     * handler still finds it set, because Retrofit delivers callbacks on the main thread, which
     * cannot run them until onCreate returns.
     */
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;
    Button flashButton,subAlertButton;
    /**
     * Taken from the "search_data" extra in onCreate and again on pull-to-refresh, then sent as
     * the keyword query parameter and stamped on every returned row.
     */
    String searchKeyword = null;
    boolean isLoggedIn;
    /**
     * Public static and filled by openProfile from stored preferences, so it can be read without
     * an instance of this activity.
     */
    public static String userName = null;
    public static String userEmail = null;
    TextView nameView,emailView,guestLabel,profileLabel;
    CircularImageView avatarView;
    String photoPath;
    Tracker analyticsTracker;
    ImageView defaultAvatar,menuIcon;
    /**
     * Loaded from a string-array resource in onCreate; containsSpamWord compares the keyword
     * against each entry.
     */
    String[] spamWords;
    LinearLayout noResultLayout;
    String lastRefreshTime;
    /**
     * latitude, longitude and city come from the location helper and may stay null; latitudeParam
     * and longitudeParam are the values actually sent, with "0.0" used when no location is known.
     */
    String city,latitude,longitude,latitudeParam,longitudeParam;
    private LocationHelper locationTracker;
    Point screenSize;
    ConnectionChecker connectionChecker;
    LinearLayoutManager layoutManager;
    /**
     * Rows shown by the adapter; loadPage clears and refills it, and loadNextPage appends to it.
     */
    private List<Responses> results =  new ArrayList<>();
    /**
     * Scratch list for one extra page, cleared on every call so that only the newest page is
     * appended to results.
     */
    private List<Responses> moreResults = new ArrayList<>();
    AdGridAdapter adapter;
    /**
     * Zero until the first response or failure arrives; it gates the blocking progress dialog so
     * that only the first load shows it and pull-to-refresh loads do not.
     */
    int loadCount = 0;

    /**
     * Loads a page and replaces everything on screen, building a fresh adapter over results; used
     * for the first load and for pull-to-refresh, both with offset 1.
     */
    private void loadPage(int offset) {
        // Only the first load blocks the screen with a non-cancelable dialog; every callback path
        // below dismisses it while loadCount is still 0, so it cannot stay up.
        if(loadCount == 0) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Searching, please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // When both coordinates are null, or both are the "Unknown" string, the request sends 0.0
        // for latitude and longitude instead of a missing location.
        if (latitude == null && longitude == null || latitude == "Unknown" && longitude == "Unknown") {
            latitudeParam = "0.0";
            longitudeParam = "0.0";
        } else {
            latitudeParam = latitude;
            longitudeParam = longitude;
        }

        ApiService service = createApiService();
        // Coordinates, keyword and page number are concatenated into one relative URL, which is
        // resolved against the base URL in createApiService.
        Call<List<Responses>> responseCall = service.fetchResponses("ci_listing_new.php?latitude=" + latitudeParam + "&longitude=" + longitudeParam +"&keyword="+searchKeyword + "&page=" + offset);
        // enqueue runs the request in the background and calls back on the main thread, so the
        // handlers can touch views directly.
        responseCall.enqueue(new Callback<List<Responses>>() {
            @Override
            public void onResponse(Call<List<Responses>> call, Response<List<Responses>> response1) {
                // Any exception in the handler, such as a missing body, lands in the outer catch,
                // which only stops the refresh spinner and dismisses the first-load dialog.
                try {
                    List<Responses> newResponses = response1.body();
                    swipeRefreshLayout.setRefreshing(false);
                    if(loadCount == 0) {
                        progressDialog.dismiss();
                        loadCount++;
                    }
                    // Clearing first keeps a refresh from stacking a second copy of page 1 on top
                    // of the old rows.
                    results.clear();
                    for(int i = 0; i < newResponses.size(); i++) {
                        // The per-row try skips only the row whose message check throws, so one
                        // bad row does not drop the rest of the page.
                        try {
                            // The service signals an empty search with a row whose message is "No
                            // result found"; that row hides the list and shows the no-result
                            // layout instead of being added.
                            if(newResponses.get(i).getMessage().equals("No result found")) {
                                swipeRefreshLayout.setVisibility(View.GONE);
                                ((LinearLayout) findViewById(R.id.no_r_f)).setVisibility(View.VISIBLE);
                            } else {
                                Responses response = newResponses.get(i);
                                response.setLatit(latitudeParam);
                                response.setLongit(longitudeParam);
                                response.setKey(searchKeyword);
                                results.add(response);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // A new adapter is built on every full load, so loadNextPage always appends
                    // through the adapter made for the latest page 1.
                    adapter = new AdGridAdapter(Search_Listing.this,results);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    if(loadCount == 0) {
                        progressDialog.dismiss();
                        loadCount++;
                    }
                }
            }

            // On a network failure the spinner and first-load dialog are cleared as on success,
            // but the list keeps whatever it showed before.
            @Override
            public void onFailure(Call<List<Responses>> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                if(loadCount == 0) {
                    progressDialog.dismiss();
                    loadCount++;
                }
                call.cancel();
            }
        });
    }

    /**
     * Turns the action-bar item into an expanded search box without its magnifier icon and handles
     * the submitted query.
     */
    private void setupSearchView(MenuItem searchItem, SearchManager searchManager) {
        SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(searchItem);
        // With iconified-by-default off, the box is shown expanded rather than collapsed to an
        // icon.
        searchView.setIconifiedByDefault(false);
        ImageView searchIcon = (ImageView)searchView.findViewById(R.id.search_mag_icon);
        // The magnifier is removed through its parent view, since SearchView offers no call to
        // hide that icon.
        ViewGroup linearLayout = (ViewGroup) searchIcon.getParent();
        linearLayout.removeView(searchIcon);
        searchView.setQueryHint("Search by keywords");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Strips every character in the punctuation and currency class before the query is
                // used; for example "tv!@" becomes "tv", and "!!!" becomes empty, which gets the
                // warning toast below.
                query = query.replaceAll("[!\"#$%&'()₹€£*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "");
                if(query.isEmpty()){
                    Toast toast = Toast.makeText(Search_Listing.this, "Please type valid keyword", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
                else {
                    // A valid query starts a fresh instance of this activity with the new keyword
                    // and finishes the current one, so every search goes through onCreate again.
                    Intent intent = new Intent(Search_Listing.this, Search_Listing.class);
                    intent.putExtra("search_data", query);
                    startActivity(intent);
                    finish();
                }
                // Returning true marks the submit as handled, so SearchView does not also fire its
                // own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }

        });
    }

    /**
     * Fetches the stored profile photo path from the image host as a bitmap with Ion and puts it
     * in the given avatar view.
     */
    private void loadProfileImage(final CircularImageView avatar){

        String photoUrl = "https://img.bazaarly.example"+photoPath;
        com.koushikdutta.ion.Ion.with(this).load(photoUrl).asBitmap().setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {


            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {

                // A failed download leaves the default user drawable in place of the photo.
                if (e == null) {

                    avatar.setImageBitmap(bitmap);

                }else{

                    avatar.setImageResource(R.drawable.user_photo);
                }
            }
        });
    }

    /**
     * Fetches one more page for endless scrolling and appends its rows to the list already shown,
     * unlike loadPage, which replaces it.
     */
    private void loadNextPage(int offset) {
        if (latitude == null && longitude == null || latitude == "Unknown" && longitude == "Unknown") {
            latitudeParam = "0.0";
            longitudeParam = "0.0";
        } else {
            latitudeParam = latitude;
            longitudeParam = longitude;
        }

        ApiService service = createApiService();
        Call<List<Responses>> responseCall = service.fetchResponses("ci_listing_new.php?latitude="+latitudeParam+"&longitude="+longitudeParam +"&keyword="+searchKeyword+"&page=" + offset);
        responseCall.enqueue(new Callback<List<Responses>>() {
            @Override
            public void onResponse(Call<List<Responses>> call, Response<List<Responses>> response1) {
                try {
                    List<Responses> newResponses = response1.body();
                    // Unlike loadPage, the "No result found" row is skipped here without touching
                    // the views, because running out of later pages is not an empty search.
                    moreResults.clear();
                    for(int i = 0; i < newResponses.size(); i++) {
                        if(newResponses.get(i).getMessage().equals("No result found")) {
                            // skip
                        } else {
                            Responses response = newResponses.get(i);
                            response.setLatit(latitudeParam);
                            response.setLongit(longitudeParam);
                            response.setKey(searchKeyword);
                            moreResults.add(response);
                        }
                    }

                    // The size is read before the append, so oldSize is the index of the first new
                    // row. For example, 20 shown plus 10 new gives 20 and 10.
                    int oldSize = adapter.getItemCount();
                    // Any exception in this handler, such as a missing body or no adapter yet, is
                    // swallowed and the list is left as it was.
                    results.addAll(moreResults);
                    adapter.notifyItemRangeInserted(oldSize,moreResults.size());
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<List<Responses>> call, Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * Asks the helper to resolve the location, then copies latitude, longitude and city only when
     * it reports that a location is available; otherwise the fields keep earlier values, null on
     * first run, which loadPage turns into 0.0.
     */
    private void restoreLocation(){
        locationTracker.geocodeLocation();
        if (locationTracker.canGetLocation()) {
            latitude = locationTracker.getLatitude();
            longitude = locationTracker.getLongitude();
            city = locationTracker.getCity();
        }
    }

    /**
     * Builds a new Retrofit client on every call; Gson turns the JSON array in each response into
     * the List of Responses the callbacks read.
     */
    private ApiService createApiService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.bazaarly.example/bazaarly_app/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }

    /**
     * Returns true only when location access is already available; otherwise it asks for fine and
     * coarse location with request code 1, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    @TargetApi(19)
    public boolean checkLocationPermission() {
        boolean granted = false;

        // Runtime permissions exist only from Android M on; on older versions they are granted at
        // install, so the else branch goes straight to reading the location.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Both the rationale branch and the plain branch send the same request, so what the
            // user sees depends only on the system dialog.
            if(android.support.v4.content.ContextCompat.checkSelfPermission(Search_Listing.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED){
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Search_Listing.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Search_Listing.this);
                    android.support.v4.app.ActivityCompat.requestPermissions(Search_Listing.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                } else {
                    // No explanation needed, we can request the permission.
                    android.support.v4.app.ActivityCompat.requestPermissions(Search_Listing.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            }
            else{
                // Creating the helper here and in case 1 of onRequestPermissionsResult is what
                // gives restoreLocation a tracker to read.
                locationTracker = new LocationHelper(Search_Listing.this);
                restoreLocation();
                granted = true;
            }
        }
        else{
            locationTracker = new LocationHelper(Search_Listing.this);
            restoreLocation();
            granted = true;
        }

        return granted;
    }

    /**
     * Same pattern as checkLocationPermission, but for camera and both storage permissions with
     * request code 0; when already granted it goes straight on to openCamera.
     */
    @TargetApi(19)
    public boolean checkCameraPermission() {
        boolean granted = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if(android.support.v4.content.ContextCompat.checkSelfPermission(Search_Listing.this, android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED){
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Search_Listing.this, android.Manifest.permission.CAMERA)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Search_Listing.this);
                    android.support.v4.app.ActivityCompat.requestPermissions(Search_Listing.this, new String[]{android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                } else {
                    // No explanation needed, we can request the permission.
                    android.support.v4.app.ActivityCompat.requestPermissions(Search_Listing.this, new String[]{android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }
            }
            else{
               openCamera();
                granted = true;
            }
        }
        else{
            openCamera();
            granted = true;
        }

        return granted;
    }

    /**
     * Tests each trimmed entry with String.matches, so the keyword is used as a regular expression
     * that must match the whole entry; for example the keyword "abc" hits only an entry that is
     * exactly "abc" after trimming.
     */
    public boolean containsSpamWord(){
        boolean isSpam = false;
        for(String word: spamWords){
            if(word.trim().matches(searchKeyword)){
                isSpam = true;
                break;
            }
        }

        return isSpam;
    }

    /**
     * Each branch logs a Menu analytics event before acting; Home, Categories and Help replace
     * this screen by finishing it, while Sell, Profile and Rate keep it on the back stack.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Compares against resource ids with an if-chain; an id not listed here does nothing but
        // still returns true.
        if (id == R.id.nav_home) {
            // Handle the Home action
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Home")
                    .build());
            Intent intent = new Intent(Search_Listing.this,Category_Activity.class);
            startActivity(intent);
            finish();
        }
        else if (id == R.id.nav_sell) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Sell")
                    .build());
            checkCameraPermission();
        }
        else if (id == R.id.nav_categories) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Categories")
                    .build());
            Intent intent = new Intent(Search_Listing.this,Category_Activity1.class);
            startActivity(intent);
            finish();
        }
        else if (id == R.id.nav_profile) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("My Profile")
                    .build());
            openProfile();
        }
        else if (id == R.id.nav_rate) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Rate Us")
                    .build());
            // The market: scheme opens the store listing for this package; with no app able to
            // handle it, startActivity throws and a toast is shown.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (Exception e) {
                Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.nav_help) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Help")
                    .build());
            Intent intent = new Intent(Search_Listing.this,Help_Page.class);
            intent.putExtra("multi","1");
            startActivity(intent);
            finish();
        }
        else if (id == R.id.nav_contact) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Contact Us")
                    .build());
            // ACTION_SENDTO with a mailto: URI limits the chooser to email apps; the screen
            // finishes only once the chooser has started.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "feedback@bazaarly.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for bazaarly app");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                finish();
            } catch (Exception ex) {
                Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        }

        // Returning true tells NavigationView to show the tapped item as selected.
        return true;
    }

    /**
     * Reads the login flag from the "SessionTable" preferences; logged-in users get the profile
     * page and an updated drawer header, while others go to the login page.
     */
    public void openProfile(){
        SharedPreferences loginPreferences = getSharedPreferences("SessionTable", MODE_PRIVATE);
        isLoggedIn = loginPreferences.getBoolean("isLoggedIn", false);


        if(isLoggedIn) {
            // Name and photo path come from "MeriProfile" and the email from "EmailTable"; missing
            // keys read as empty strings.
            photoPath = getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_image", "");
            userName = getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_name", "");
            userEmail = getSharedPreferences("EmailTable", MODE_PRIVATE).getString("email", "");

            // The profile page is started before the drawer header is filled in, so the header
            // shows the user details when the user comes back to this screen.
            Intent intent = new Intent(Search_Listing.this, My_Profile_Page.class);
            startActivity(intent);
            guestLabel.setVisibility(View.GONE);
            profileLabel.setVisibility(View.VISIBLE);
            if(!photoPath.equalsIgnoreCase(null)) {
                defaultAvatar.setVisibility(View.GONE);
                avatarView.setVisibility(View.VISIBLE);
                loadProfileImage(avatarView);
            }
            nameView.setText(userName);
            // The name and email in the header both open the profile page again.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Search_Listing.this, My_Profile_Page.class);
                    startActivity(intent);
                }
            });
            emailView.setText(userEmail);
            emailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Search_Listing.this, My_Profile_Page.class);
                    startActivity(intent);
                }
            });
        }
        else{
            // The "secretid" extra differs by caller: "3" here, "1" from openCamera.
            Intent intent = new Intent(Search_Listing.this, Login_Page.class);
            intent.putExtra("secretid", "3");
            startActivity(intent);
        }
    }

    /**
     * Only logged-in users reach the camera screen, started for a result with request code 11;
     * others are sent to the login page.
     */
    public void openCamera(){
        SharedPreferences loginPreferences = getSharedPreferences("SessionTable", MODE_PRIVATE);
        isLoggedIn = loginPreferences.getBoolean("isLoggedIn", false);

        if(isLoggedIn) {
            startActivityForResult(new Intent(Search_Listing.this,CameraActivity.class),11);
        }
        else{
            Intent intent = new Intent(Search_Listing.this, Login_Page.class);
            intent.putExtra("secretid", "1");
            startActivity(intent);
        }
    }

    /**
     * Back always goes to the category screen and closes this one, rather than returning to
     * whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Search_Listing.this, Category_Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sets up views, analytics and listeners, then decides whether to search: no network opens the
     * network screen, missing extras fall back to the category screen, and a keyword shorter than
     * three characters or on the spam list shows the no-result layout.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        // Called first so that, when location is already allowed, the coordinates are set before
        // loadPage builds its URL; if permission is still pending, the first search goes out with
        // 0.0.
        checkLocationPermission();

        // Get tracker.
        analyticsTracker = ((AppController) getApplication()).getTracker(AppController.TrackerId.APP_TRACKER);

        // Set screen name.
        analyticsTracker.setScreenName("Search_Listing");

        // Send a screen view.
        analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
        // Lets the tracker attach the advertising id to the hits it sends.
        analyticsTracker.enableAdvertisingIdCollection(true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The home-as-up arrow is handled by the toolbar's navigation listener below, which opens
        // the category screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // The drawer header is inflated in code, and its views are kept so openProfile can swap
        // the guest label for the user details.
        View navHeader = ((NavigationView) findViewById(R.id.nav_view)).inflateHeaderView(R.layout.nav_header_listing);
        guestLabel = (TextView) navHeader.findViewById(R.id.login_label);
        profileLabel = (TextView) navHeader.findViewById(R.id.profile_label);
        nameView = (TextView) navHeader.findViewById(R.id.name_text);
        emailView = (TextView) navHeader.findViewById(R.id.email_text);
        defaultAvatar = (ImageView) navHeader.findViewById(R.id.default_photo);
        avatarView = (CircularImageView) navHeader.findViewById(R.id.profile_image);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Search_Listing.this, Category_Activity.class);
                startActivity(intent);
                finish();
            }
        });

        // This layout replaces the list whenever a search cannot run or returns nothing.
        noResultLayout = (LinearLayout) findViewById(R.id.no_r_f);
        // The spam list is loaded before the keyword is checked further down, since
        // containsSpamWord loops over it.
        spamWords = getResources().getStringArray(R.array.spam_words);
        menuIcon = (ImageView) findViewById(R.id.name);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Search_Listing.this, Category_Activity.class);
                startActivity(intent);
                finish();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh re-reads the keyword from the launching intent, applies the
        // three-character minimum and reloads page 1 when a connection is available.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Intent intent = getIntent();
                // Read from the intent again rather than reusing the field, so a refresh always
                // searches the keyword this screen was launched with.
                searchKeyword = intent.getExtras().getString("search_data");
                if (searchKeyword.length() < 3) {
                    swipeRefreshLayout.setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.no_r_f)).setVisibility(View.VISIBLE);
                } else {
                    boolean conn = ConnectionChecker.isConnected(Search_Listing.this);
                    if (conn) {
                        loadPage(1);
                    } else {
                        // Without a connection the spinner must be stopped here, because no
                        // callback will run to stop it.
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(Search_Listing.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light);

        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        flashButton = (Button) findViewById(R.id.flash);
        subAlertButton = (Button)findViewById(R.id.sub_alert);

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Sell")
                        .setAction("Search_Listing")
                        .build());
                checkCameraPermission();
            }
        });

        // A null active network means no connection at all; in that case this screen is replaced
        // by the network screen before any request is made.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        if (netInfo == null) {
            Intent intent = new Intent(Search_Listing.this,NetworkActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = getIntent();
            // Reached when the activity is launched without extras; with no keyword to search it
            // hands over to the category screen.
            if (intent.getExtras() == null) {
                Intent intent2 = new Intent(Search_Listing.this, Category_Activity.class);
                startActivity(intent2);
                finish();
            } else {
                searchKeyword = intent.getExtras().getString("search_data");
                // Keywords under three characters are not sent; for example "tv" (length 2) goes
                // straight to the no-result layout.
                if (searchKeyword.length() < 3) {
                    swipeRefreshLayout.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                } else if (containsSpamWord()) {
                    swipeRefreshLayout.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                } else {
                    // The only load started from onCreate; its response arrives after onCreate
                    // returns, by which time the RecyclerView and its layout manager below are
                    // set.
                    loadPage(1);
                }
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        lastRefreshTime = sdf.format(new Date());

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(Search_Listing.this);
        recyclerView.setLayoutManager(layoutManager);

        getIntent().setAction("Already created");

        // The scroll listener decides when the user nears the end and which page to ask for, and
        // passes that page number through as loadNextPage's page parameter.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                boolean conn = ConnectionChecker.isConnected(Search_Listing.this);
                if (conn) {
                    loadNextPage(page);
                } else {
                    Toast.makeText(Search_Listing.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Hands the keyword and the resolved city (null if no location was read) to the alert
        // screen, with "SL" as the "secret" extra.
        subAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Search_Listing.this, Alert_Page.class);
                intent.putExtra("secret","SL");
                intent.putExtra("search_keyword",searchKeyword);
                intent.putExtra("al_city",city);
                startActivity(intent);
            }
        });
    }

    /**
     * Inflates the action-bar menu and turns its search item into the search box; returning true
     * makes the menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        setupSearchView(myActionMenuItem, searchManager);
        return true;
    }

    /**
     * Receives the answers to the two requests made above: code 0 is camera and storage from
     * checkCameraPermission, code 1 is location from checkLocationPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The loop leaves allGranted true only when the array has at least one entry and every
            // entry is granted; for example [GRANTED, DENIED] gives false, and an empty array from
            // a cancelled request also gives false.
            case 0: {
                // If request is cancelled, the result arrays are empty.
                boolean allGranted = false;

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        allGranted = true;
                    } else {
                        allGranted = false;
                        break;
                    }
                }

                // On success the user goes straight on to the camera; on denial one of two dialogs
                // is shown.
                if (allGranted) {
                    // permission was granted, yay!
                    openCamera();
                } else {
                    // permission denied, boo!

                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Search_Listing.this,
                            android.Manifest.permission.CAMERA)) {

                        // The rationale flag is true after a plain denial, so OK asks again
                        // through checkCameraPermission.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Search_Listing.this);
                        builder.setMessage("Bazaarly need to access your Camera & Storage to continue");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                checkCameraPermission();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {
                        // The rationale flag is false after a denial when the user has chosen not
                        // to be asked again, so the request would not reappear; this dialog opens
                        // the app's settings page instead.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Search_Listing.this);
                        builder.setMessage("Bazaarly need to access your Camera & Storage to continue");
                        builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent=new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                }
                return;
            }

            // Same flow as case 0 for location, but on success it builds the location helper and
            // reads the coordinates instead of opening the camera.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                boolean allGranted = false;

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        allGranted = true;
                    } else {
                        allGranted = false;
                        break;
                    }
                }

                // Coordinates read here are used only by searches started afterwards, such as a
                // refresh or the next page, not by a request already sent.
                if (allGranted) {
                    // permission was granted, yay!
                    locationTracker = new LocationHelper(Search_Listing.this);
                    restoreLocation();
                } else {
                    // permission denied, boo!

                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Search_Listing.this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Search_Listing.this);
                        // Both location dialogs are non-cancelable, so the user must pick a
                        // button; the camera dialogs above can be dismissed by tapping outside.
                        builder.setCancelable(false);
                        builder.setMessage("Bazaarly need to access your Location to continue");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                checkLocationPermission();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Search_Listing.this);
                        builder.setMessage("Bazaarly need to access your Location to continue");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent=new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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

    /**
     * Reports this activity's start to Google Analytics; it is paired with the stop report in
     * onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Reports the stop to Google Analytics so the screen session ends as the activity leaves the
     * foreground.
     */
    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
