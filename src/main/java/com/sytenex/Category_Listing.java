/*
 * Shows the ads of one category as a scrolling list, fetched page by page from a web API with the
 * device location and the category id taken from the launching intent. onCreate checks the
 * network, tries to read the location, then calls loadListings(1), which replaces the list and
 * adapter. Scrolling later calls loadMoreListings, which appends to the same listItems through
 * listAdapter, so the first load must finish before appends can work. Both loaders share
 * searchLatitude, searchLongitude and categoryId, and stamp them onto every item. The activity
 * also runs a navigation drawer with a profile header, a keyword search box, and permission
 * prompts for location (request code 1) and camera (request code 2).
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
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Category_Listing extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set from the intent extra "item" in onCreate and on each refresh, and sent as ad_category
     * and stamped onto every loaded item.
     */
    public String categoryId = null;
    Button sellButton;
    Button alertButton;
    Point screenSize;
    /**
     * Re-read from the "SessionTable" preferences by onCreate, showProfile and openCamera, so it
     * reflects the session at the time of each call.
     */
    boolean isLoggedIn;
    TextView loginLabel;
    LinearLayoutManager layoutManager;
    AdItemAdapter listAdapter;
    TextView nameText;
    TextView profileLabel;
    TextView emailText;
    ImageView defaultPhoto;
    ImageView categoryIcon;
    /**
     * Relative image path from the "MeriProfile" preferences, appended to the image host by
     * loadProfilePhoto.
     */
    String photoPath;
    CircularImageView profileImage;
    ConnectionChecker networkUtil;
    String latitude;
    String longitude;
    String city;
    /**
     * Coordinates actually sent with the last request: either the location values or "0.0" when
     * none were read.
     */
    String searchLatitude;
    String searchLongitude;
    Tracker analyticsTracker;
    public static String userName = null;
    public static String userEmail = null;
    public String categoryName;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * Holds the docs of the most recent response, from either loader.
     */
    private List<Responses> responses;
    /**
     * The list the adapter displays. loadListings clears and refills it, and loadMoreListings
     * appends to it.
     */
    private List<Responses> listItems = new ArrayList<>();
    /**
     * Scratch buffer for one appended page. It is cleared before each use so only that page's
     * items are added and counted.
     */
    private List<Responses> newItems = new ArrayList<>();
    private LocationHelper locationHelper;
    private ProgressDialog loadingDialog;
    /**
     * Zero until the first load completes or fails; while zero, loadListings shows the blocking
     * progress dialog and its callbacks dismiss it and increment the counter.
     */
    int loadingCount = 0;

    /**
     * Loads the given page and replaces the displayed list with it. A blocking progress dialog
     * appears only on the first load, and the swipe spinner is stopped on every outcome.
     */
    private void loadListings(int pageCount) {

        if (loadingCount == 0) {

            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Loading, please wait...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();


        }
        // With no location read, both coordinates fall back to "0.0", so the request is still
        // sent, just without a real position.
        if ((latitude == null && longitude == null) || ((latitude == "Unknown" && longitude == "Unknown"))) {
            searchLatitude = "0.0";
            searchLongitude = "0.0";

        } else {
            searchLatitude = latitude;
            searchLongitude = longitude;
        }

        ApiService service = getApiService();
        // The path is relative to the base URL in getApiService. For page 1 with no location it
        // carries latitude=0.0&longitude=0.0&ad_category=<categoryId>&page=1.
        Call<Cads> call = service.fetchCategoryAds("ci_listing.php?latitude=" + searchLatitude + "&longitude=" + searchLongitude + "&ad_category=" + categoryId + "&page=" + pageCount);
        call.enqueue(new Callback<Cads>() {
            @Override
            public void onFailure(Call<Cads> call, Throwable t) {
                // On a network failure the spinner is stopped and the first-load dialog is closed,
                // so the screen is never left blocked.
                swipeRefresh.setRefreshing(false);
                if (loadingCount == 0) {
                    loadingDialog.dismiss();
                    loadingCount++;
                }


                call.cancel();
            }

            @Override
            public void onResponse(Call<Cads> call, Response<Cads> response) {
                try {
                    Cads jsonResponse = response.body();     //populated object
                    swipeRefresh.setRefreshing(false);
                    // A missing body or response object makes these calls throw, and the catch
                    // below then stops the spinner and closes the dialog in the same way as
                    // onFailure.
                    Responses responseObj = jsonResponse.getResponse();
                    if (loadingCount == 0) {
                        loadingDialog.dismiss();
                        loadingCount++;
                    }
                    // numFound arrives as a string, so it is compared to "0". In that case the
                    // no-results layout is shown and the current list is left untouched.
                    if (responseObj.getNumFound().equals("0")) {
                        LinearLayout errorLayout = (LinearLayout) findViewById(R.id.no_r_f);
                        errorLayout.setVisibility(View.VISIBLE);

                    } else {
                        responses = responseObj.getDocs();
                        // Clearing first makes a refresh replace the list rather than add to it.
                        // Each item is tagged with the coordinates and category used, so the
                        // adapter's rows carry them.
                        listItems.clear();
                        for (int i = 0; i < responses.size(); i++) {
                            Responses item = responses.get(i);
                            item.setLatit(searchLatitude);
                            item.setLongit(searchLongitude);
                            item.setCat_id(categoryId);
                            listItems.add(item);
                        }

                        // A new adapter is created on every full load, and loadMoreListings later
                        // appends through this same instance.
                        listAdapter = new AdItemAdapter(Category_Listing.this, listItems);
                        recyclerView.setAdapter(listAdapter);
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    swipeRefresh.setRefreshing(false);
                    if (loadingCount == 0) {
                        loadingDialog.dismiss();
                        loadingCount++;
                    }
                }
            }
        });

    }

    /**
     * Turns the toolbar's search action into an always-expanded field without the magnifier icon,
     * and sends a submitted keyword to Search_Listing.
     */
    private void setupSearchView(MenuItem searchItem, SearchManager searchManager) {
        SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(searchItem);
        searchView.setIconifiedByDefault(false);
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        ViewGroup linearLayoutSearchView = (ViewGroup) searchIcon.getParent();
        // Removing the icon from its parent layout hides the magnifier beside the query field.
        linearLayoutSearchView.removeView(searchIcon);
        searchView.setQueryHint("Search by keywords");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Strips the listed punctuation and currency symbols but keeps letters, digits and
                // spaces. For example, the query tv, 32" becomes tv 32, while !!! becomes empty
                // and triggers the toast instead.
                String search = query.replaceAll("[!\"#$%&'()₹€£*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "");
                if (search.isEmpty()) {
                    Toast toast = Toast.makeText(Category_Listing.this, "Please type valid keyword", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();

                } else {
                    Intent listing = new Intent(Category_Listing.this, Search_Listing.class);
                    listing.putExtra("search_data", search);
                    startActivity(listing);
                    // Finishing means the search results replace this screen rather than stacking
                    // on top of it.
                    finish();
                }


                // Returning true marks the submit as handled, so SearchView does not also launch
                // its own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return true;
            }
        });
    }

    /**
     * Downloads the profile image asynchronously with Ion and puts it into the given view.
     */
    private void loadProfilePhoto(final CircularImageView imageview) {
        // photoPath is appended directly to the host, so it is expected to begin with a path
        // separator.
        final String imgTag = "https://img.listpoint.example" + photoPath;

        com.koushikdutta.ion.builder.Builders.Any.B photoRequest = com.koushikdutta.ion.Ion.with(this)
                .load(imgTag);
        photoRequest.asBitmap().setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {

                // Any download or decode error shows the bundled user_photo drawable instead.
                if (e == null) {
                    imageview.setImageBitmap(result);
                } else {

                    imageview.setImageResource(R.drawable.user_photo);
                }
            }
        });
    }

    /**
     * Fetches the given page and appends its items below the current list. Failures and parse
     * errors are dropped silently, with no dialog or spinner involved.
     */
    private void loadMoreListings(int pageCount) {
        // Uses the same location fallback as loadListings, so every page of one list is normally
        // requested with the same coordinates.
        if ((latitude == null && longitude == null) || ((latitude == "Unknown" && longitude == "Unknown"))) {
            searchLatitude = "0.0";
            searchLongitude = "0.0";


        } else {

            searchLatitude = latitude;
            searchLongitude = longitude;
        }

        ApiService service = getApiService();
        Call<Cads> call = service.fetchCategoryAds("ci_listing.php?latitude=" + searchLatitude + "&longitude=" + searchLongitude + "&ad_category=" + categoryId + "&page=" + pageCount);
        call.enqueue(new Callback<Cads>() {
            @Override
            public void onFailure(Call<Cads> call, Throwable t) {
                call.cancel();
            }

            @Override
            public void onResponse(Call<Cads> call, Response<Cads> response) {
                try {
                    Cads jsonResponse = response.body();     //populated object
                    Responses responseObj = jsonResponse.getResponse();
                    // An empty later page shows the no-results layout, although the items already
                    // loaded stay in the list.
                    if (responseObj.getNumFound().equals("0")) {

                        LinearLayout errorLayout = (LinearLayout) findViewById(R.id.no_r_f);
                        errorLayout.setVisibility(View.VISIBLE);

                    } else {

                        responses = responseObj.getDocs();
                        newItems.clear();
                        for (int i = 0; i < responses.size(); i++) {

                            Responses item = responses.get(i);
                            item.setLatit(searchLatitude);
                            item.setLongit(searchLongitude);
                            item.setCat_id(categoryId);
                            newItems.add(item);
                        }
                        // Read before addAll so it reflects the list before the append. If 20
                        // items are shown and 10 arrive, the call below receives 20 and 10.
                        final int previousDataSize = listAdapter.getItemCount();
                        listItems.addAll(newItems);
                        // Notifying only the inserted range keeps the current scroll position. In
                        // the 20-plus-10 case, rows 20 to 29 are added.
                        listAdapter.notifyItemRangeInserted(previousDataSize, newItems.size());
                    }

                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Reads coordinates and city from locationHelper. When it reports that it cannot get a
     * location, the fields keep their earlier values, which are null before any read.
     */
    private void loadLocation() {
        locationHelper.getLocation();


        if ((locationHelper.canGetLocation())) {

            latitude = locationHelper.getLatitude();
            longitude = locationHelper.getLongitude();
            city = locationHelper.getCity();


        }
    }

    /**
     * Builds a new Retrofit client on each call, with Gson converting the JSON body into Cads.
     */
    private ApiService getApiService() {
        return new Retrofit.Builder()
                .baseUrl("https://app.listpoint.example/listpoint_app/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Home")
                    .build());

            Intent category = new Intent(Category_Listing.this, Category_Activity.class);
            startActivity(category);
            finish();

        } else if (id == R.id.nav_sell) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Sell")
                    .build());

            // Selling goes through the camera permission check, which leads to openCamera once
            // permission is granted.
            requestCameraPermission();
        } else if (id == R.id.nav_categories) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Categories")
                    .build());

            Intent categories = new Intent(Category_Listing.this, Category_Activity1.class);
            startActivity(categories);
            finish();

        } else if (id == R.id.nav_profile) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("My Profile")
                    .build());

            showProfile();

        } else if (id == R.id.nav_rate) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Rate Us")
                    .build());

            // Opens this app's store page. If no app can handle the market URI, startActivity
            // throws and a toast is shown instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(myAppLinkToMarket);
            } catch (Exception e) {
                // show error
                Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.nav_help) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Help")
                    .build());
            Intent help = new Intent(Category_Listing.this, Help_Page.class);
            // Passes "1" under "multi" to Help_Page, which reads the extra.
            help.putExtra("multi", "1");
            startActivity(help);
            finish();
        } else if (id == R.id.nav_contact) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Contact Us")
                    .build());
            // Builds an email intent addressed to the feedback mailbox with a fixed subject and
            // empty body, then shows it through a chooser.
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "feedback@listpoint.example"));
            email.putExtra(Intent.EXTRA_SUBJECT, "Feedback for listpoint app");
            email.putExtra(Intent.EXTRA_TEXT, "");
            try {
                startActivity(Intent.createChooser(email, "Send mail..."));
                // This activity finishes only when the chooser started; if no email app is
                // installed, the toast is shown and the activity stays.
                finish();
            } catch (Exception e) {
                Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean requestLocationPermission() {
        boolean locationGranted = false;
        // Below Android M, permissions are granted at install, so the location is read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both fine and coarse location must already be granted before LocationHelper is
            // created and read.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Category_Listing.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Category_Listing.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationHelper = new LocationHelper(Category_Listing.this);
                loadLocation();
                locationGranted = true;

            } else {
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Category_Listing.this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                    android.support.v4.app.ActivityCompat.requestPermissions(Category_Listing.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

                } else {
                    android.support.v4.app.ActivityCompat.requestPermissions(Category_Listing.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            }

        } else {
            locationHelper = new LocationHelper(Category_Listing.this);
            loadLocation();
            locationGranted = true;
        }
        return locationGranted;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean requestCameraPermission() {
        boolean cameraGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Category_Listing.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Category_Listing.this, Manifest.permission.CAMERA)) {

                    new AlertDialog.Builder(Category_Listing.this);
                    android.support.v4.app.ActivityCompat.requestPermissions(Category_Listing.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                } else {
                    android.support.v4.app.ActivityCompat.requestPermissions(Category_Listing.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                }
            } else {
                openCamera();
                cameraGranted = true;
            }

        } else {
            openCamera();
            cameraGranted = true;
        }
        return cameraGranted;
    }

    /**
     * For a logged-in user, loads name, email and photo path from preferences into the static
     * fields, opens My_Profile_Page and switches the drawer header to the profile view. Otherwise
     * it opens Login_Page with secretid "3".
     */
    public void showProfile() {
        SharedPreferences sharedPrefLogin = getSharedPreferences("SessionTable", MODE_PRIVATE);
        isLoggedIn = sharedPrefLogin.getBoolean("isLoggedIn", false);
        if (isLoggedIn) {
            // These values come from three preference files: the photo and name from
            // "MeriProfile", and the email from "EmailTable". A missing key gives an empty string.
            photoPath = getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_image", "");
            userName = getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_name", "");
            userEmail = getSharedPreferences("EmailTable", MODE_PRIVATE).getString("email", "");

            Intent profile = new Intent(Category_Listing.this, My_Profile_Page.class);
            startActivity(profile);
            loginLabel.setVisibility(View.GONE);
            profileLabel.setVisibility(View.VISIBLE);
            if (!photoPath.equalsIgnoreCase(null)) {
                defaultPhoto.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
                loadProfilePhoto(profileImage);

            }
            nameText.setText(userName);
            // Tapping the name or email in the drawer header opens the profile page again.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profile = new Intent(Category_Listing.this, My_Profile_Page.class);
                    startActivity(profile);
                }
            });
            emailText.setText(userEmail);
            emailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profile = new Intent(Category_Listing.this, My_Profile_Page.class);
                    startActivity(profile);
                }
            });
        } else {
            Intent intent = new Intent(Category_Listing.this, Login_Page.class);
            intent.putExtra("secretid", "3");
            startActivity(intent);
        }
    }

    /**
     * Login gate for selling: a logged-in user goes to CameraActivity, and anyone else goes to
     * Login_Page with secretid "1".
     */
    public void openCamera() {
        SharedPreferences sharedPrefLogin = getSharedPreferences("SessionTable", MODE_PRIVATE);
        isLoggedIn = sharedPrefLogin.getBoolean("isLoggedIn", false);
        if (isLoggedIn) {

            Intent camera = new Intent(Category_Listing.this, CameraActivity.class);
            startActivity(camera);
        } else {
            Intent intent = new Intent(Category_Listing.this, Login_Page.class);
            intent.putExtra("secretid", "1");
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Back always finishes this activity without any extra handling.
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up analytics, toolbar, drawer header, swipe refresh and the sell and alert buttons.
        // It then either leaves the screen (no active network or no extras) or reads the category,
        // tries the location, and starts the first load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        networkUtil = new ConnectionChecker();

        AppController application = (AppController) getApplication();
        // The tracker comes from the application object, so getApplication must return
        // AppController. Every analytics send in this class uses this tracker.
        analyticsTracker = application.getTracker(AppController.TrackerId.APP_TRACKER);

        analyticsTracker.setScreenName("Category Listing");
        analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
        analyticsTracker.enableAdvertisingIdCollection(true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The toolbar's navigation button finishes this screen instead of navigating up.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tapping this image returns to Category_Activity and closes the listing.
        categoryIcon = (ImageView) findViewById(R.id.name);
        categoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent category = new Intent(Category_Listing.this, Category_Activity.class);
                startActivity(category);
                finish();
            }
        });

        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // Inflating the header at runtime is needed before its views can be looked up below;
        // showProfile later toggles these views.
        View navHeader = ((NavigationView) findViewById(R.id.nav_view)).inflateHeaderView(R.layout.nav_header_listing);
        loginLabel = (TextView) navHeader.findViewById(R.id.login_label);
        profileLabel = (TextView) navHeader.findViewById(R.id.profile_label);
        nameText = (TextView) navHeader.findViewById(R.id.name_text);
        emailText = (TextView) navHeader.findViewById(R.id.email_text);
        defaultPhoto = (ImageView) navHeader.findViewById(R.id.default_photo);
        profileImage = (CircularImageView) navHeader.findViewById(R.id.profile_image);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // A pull re-reads the category from the intent and reloads page 1. After the first
            // load has completed, loadingCount is nonzero, so only the swipe spinner shows.
            @Override
            public void onRefresh() {
                Intent intent = getIntent();
                // getExtras() must not be null here; onCreate finishes the activity when it is.
                categoryId = intent.getExtras().getString("item");
                categoryName = intent.getExtras().getString("catname");


                if (ConnectionChecker.isNetworkAvailable(Category_Listing.this)) {

                    loadListings(1);


                } else {
                    Toast.makeText(Category_Listing.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        swipeRefresh.setColorSchemeResources(android.R.color.holo_orange_light);

        SharedPreferences sharedPrefLogin = getSharedPreferences("SessionTable", MODE_PRIVATE);

        isLoggedIn = sharedPrefLogin.getBoolean("isLoggedIn", false);


        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        sellButton = (Button) findViewById(R.id.flash);
        alertButton = (Button) findViewById(R.id.sub_alert);


        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Sell")
                        .setAction("Category_Listing")
                        .build());

                requestCameraPermission();
            }
        });

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network the activity hands over to NetworkActivity and finishes.
        if (activeNetwork == null) {

            Intent netWorkIntent = new Intent(Category_Listing.this, NetworkActivity.class);
            startActivity(netWorkIntent);
            finish();


        } else {
            Intent intent = getIntent();
            // Without extras there is no category to list, so the screen closes.
            if (intent.getExtras() == null) {
                finish();
            } else {
                categoryId = intent.getExtras().getString("item");
                categoryName = intent.getExtras().getString("catname");

                // Location first, so the first request is sent with the GPS fix.
                requestLocationPermission();
                // When a permission prompt is pending, latitude and longitude are still null here,
                // so this first request is sent with "0.0" coordinates.
                loadListings(1);

            }

        }

        // Retrofit delivers the callback on the main thread after onCreate returns, so
        // recyclerView is assigned by the time loadListings uses it.
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(Category_Listing.this);
        recyclerView.setLayoutManager(layoutManager);

        Intent intent = getIntent();
        intent.setAction("Already created");
        // The page number supplied by EndlessScrollListener is sent unchanged as the page
        // parameter, and loading is skipped with a toast when offline.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (ConnectionChecker.isNetworkAvailable(Category_Listing.this)) {

                    loadMoreListings(page);


                } else {
                    Toast.makeText(Category_Listing.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });



        // Opens Alert_Page with the source marker "CL", the category id and name, and the city
        // from loadLocation, which is null if no location was read.
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent alert = new Intent(Category_Listing.this, Alert_Page.class);
                alert.putExtra("secret", "CL");
                alert.putExtra("item", categoryId);
                alert.putExtra("category", categoryName);
                alert.putExtra("al_city", city);

                startActivity(alert);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        try {
            inflater.inflate(R.menu.menu_main, menu);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            MenuItem searchItem = menu.findItem(R.id.action_search);

            setupSearchView(searchItem, searchManager);
        } catch (Exception e) {
        }

        return true;
    }

    //To get the response of requestPermissions()....if permission granted or not.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Dispatches on the request codes used above: 1 for location and 2 for camera and storage.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // An empty result array, as when the prompt is interrupted, counts as denied, and any
            // single denial also counts as denied.
            boolean allowed = grantResults.length > 0;

            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allowed = false;
                    break;
                }
            }

            // Granting after the first load only updates the coordinates. The list already shown
            // is not reloaded, but later pages and refreshes use the new values.
            if (allowed) {
                locationHelper = new LocationHelper(Category_Listing.this);
                loadLocation();

            } else {
                // If a rationale should be shown, OK asks again through requestLocationPermission.
                // Otherwise, as after a permanent denial, the dialog offers the app's system
                // settings page instead.
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Category_Listing.this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
                    dialog.setMessage("ListPoint need to access your Location to continue");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            requestLocationPermission();
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    dialog.show();


                } else {
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
                    dialog.setMessage("ListPoint need to access your Location to continue");
                    dialog.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI makes the settings screen open on this app's
                            // details, where permissions can be changed.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });


                    dialog.show();


                }

            }

        } else if (requestCode == 2) {

            boolean allowed = grantResults.length > 0;

            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allowed = false;
                    break;
                }
            }

            // Camera handling follows the same pattern: on a grant, openCamera still checks the
            // login state before starting CameraActivity.
            if (allowed) {
                openCamera();

            } else {
                // Only CAMERA's rationale state decides between asking again and sending the user
                // to settings, even though storage was requested too.
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Category_Listing.this, Manifest.permission.CAMERA)) {

                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
                    dialog.setMessage("ListPoint need to access your Camera & Storage to continue");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            requestCameraPermission();
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();


                } else {
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
                    dialog.setMessage("ListPoint need to access your Camera & Storage to continue");
                    dialog.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }

            }
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so Google Analytics sees when this screen
        // becomes visible and when it stops.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
