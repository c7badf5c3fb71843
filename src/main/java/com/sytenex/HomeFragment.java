/*
 * Runs the home screen inside a navigation-drawer layout. It sets up the toolbar search, a drawer
 * header that reflects the login flag stored in SharedPreferences, and category tiles that open
 * listing screens with a category id and a title. It also runs a sell flow that first gets camera
 * and storage permission, and it sends Google Analytics events for most taps. onCreateView starts
 * two AsyncTasks: one posts the stored email, GCM id and app version, and the other copies
 * location data into fields that the alert button later reads. onCreateView marks the host
 * activity's intent with an action string that onResume consumes, so every later resume sends the
 * user to Category_Activity and finishes the host.
 */
package com.sytenex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The host activity must implement FragmentNavigator (onAttach enforces this), and this class is
 * the listener for the drawer's NavigationView menu.
 */
public class HomeFragment extends Fragment implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Public static, so other classes can read it without an instance; onCreateView replaces it
     * with a new empty list each time the view is built.
     */
    public static ArrayList<String> cityList = null;
    /**
     * Set from the "MeriProfile" preferences only when onCreateView finds the user logged in;
     * openProfile rebinds the header to whatever value it holds at that moment.
     */
    public static String userName = null;
    public static String userMobile = null;
    public static ArrayList<String> itemList = null;
    TextView userNameView;
    TextView userMobileView;
    TextView signOutView;
    TextView signInText;
    Point screenSize;
    Button flashButton;
    Button subAlertButton;
    View rootView;
    Context appContext;
    Activity hostActivity;
    ImageView userPicView;
    ImageView nameView;
    CircularImageView profileImage;
    /**
     * Created in onCreateView before SessionLoadTask starts, because that task's background work
     * calls refreshLocation, which uses this helper.
     */
    private LocationHelper locationHelper;
    private FragmentNavigator listener;
    /**
     * Set to true only when the user accepts the dialog that opens the app's system settings page
     * from requestCameraPermission.
     */
    private boolean returnedFromSettings = false;
    private SharedPreferences defaultPrefs;
    Tracker analyticsTracker;
    SharedPreferences emailPrefs;
    /**
     * latitude, longitude and city are written on SessionLoadTask's worker thread and stay null
     * until a location is resolved; the alert button passes city to Alert_Page as it stands when
     * tapped.
     */
    String latitude;
    String longitude;
    String city;
    boolean isLoggedIn;
    /**
     * Holds the address loadProfileImage fetches, so callers assign it first: onCreateView uses
     * the stored full image address, and openProfile builds one from profileImagePath.
     */
    String imageUrl;
    String profileImagePath;
    String fullImageUrl;
    /**
     * gcmRegId and email default to "" when nothing is stored, while appVersion stays null if the
     * package lookup in onCreateView fails; UserUploadTask posts whichever of these are non-null.
     */
    String gcmRegId;
    String appVersion;
    String email;
    View navHeaderView;
    int versionCode;
    int count = 0;
    int total = 0;

    /**
     * Expands the menu's SearchView, removes its magnifier icon by detaching it from its parent,
     * and wires it to the activity's searchable configuration. Typed queries are handled only on
     * submit.
     */
    private void setupSearchView(MenuItem searchItem, SearchManager searchManager) {
        SearchView searchView = (android.support.v7.widget.SearchView)
                MenuItemCompat.getActionView(searchItem);
        searchView.setIconifiedByDefault(false);
        ImageView imageView = (ImageView) searchView.findViewById(
                R.id.search_mag_icon);
        ViewGroup parent = (ViewGroup) imageView.getParent();
        parent.removeView(imageView);
        searchView.setQueryHint("Search by keywords");
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // The character class with * deletes every listed punctuation mark and
                        // currency sign wherever it appears, and keeps letters, digits and spaces.
                        // For example, "₹500, sofa!" becomes "500 sofa", and "!!!" becomes "" and
                        // triggers the toast. A query made only of spaces is not empty, so it
                        // still goes on to the listing.
                        query = query.replaceAll("[!\"#$%&'()₹€£*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "");
                        if (query.isEmpty()) {
                            Toast toast = Toast.makeText(getActivity(), "Please type valid keyword", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        } else {
                            // Hands the cleaned query to Search_Listing under "search_data", then
                            // finishes the host so Back does not return to this screen.
                            Intent in = new Intent(hostActivity, Search_Listing.class);
                            in.putExtra("search_data", query);
                            startActivity(in);
                            getActivity().finish();
                        }
                        // Returning true tells SearchView the submit was handled here, so it does
                        // not also launch its default search intent.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Nothing happens per keystroke; true simply marks the change as handled.
                        return true;
                    }

                }
        );
    }

    /**
     * Ion fetches imageUrl asynchronously as a Bitmap, tied to this fragment. The callback shows
     * the bitmap on success or the bundled user_photo drawable on any error. The callback runs
     * later, so imageUrl must already be set when this is called.
     */
    private void loadProfileImage(CircularImageView imageView) {
        com.koushikdutta.ion.Ion.with(this).load(imageUrl).asBitmap().setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception error, Bitmap data) {
                if (error == null) {
                    imageView.setImageBitmap(data);
                } else {
                    imageView.setImageResource(R.drawable.user_photo);
                }
            }
        });
    }

    /**
     * Asks the helper to geocode, then copies coordinates and city only if canGetLocation reports
     * success. Otherwise the three fields keep their previous values, which are null on first run.
     */
    private void refreshLocation() {
        locationHelper.geocodeLocation();
        if (locationHelper.canGetLocation()) {
            latitude = locationHelper.getLatitude();
            longitude = locationHelper.getLongitude();
            city = locationHelper.getCity();
        }
    }

    /**
     * Gates the sell flow on CAMERA and WRITE_EXTERNAL_STORAGE. Below API 23 these are granted at
     * install time, so the flow goes straight to openCameraOrLogin. On API 23 and above, it
     * proceeds when both are granted; otherwise it shows a rationale dialog, sends the user to
     * settings, or asks the system directly, as decided below.
     */
    @TargetApi(23)
    public void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openCameraOrLogin();
            } else {
                // True when the user has denied CAMERA before without choosing "don't ask again";
                // only CAMERA is checked at this point.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    builder.setMessage("Adsmart need to access Camera & Storage to continue");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Request code 101 is the one onRequestPermissionsResult reacts to, so
                            // the answer comes back through that method.
                            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    101);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    // Reads a flag stored in the default preferences under the CAMERA permission
                    // name. When it is true, the dialog opens the app's system settings page
                    // instead of the system permission prompt.
                    if (defaultPrefs.getBoolean(Manifest.permission.CAMERA, false)) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        builder.setMessage("Adsmart need to access Camera & Storage to continue");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                returnedFromSettings = true;
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                // Opens the app details settings page for this package, so the
                                // user can switch the permissions on by hand.
                                startActivityForResult(intent, 102);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                101);
                    }
                }
                // Runs on every API 23+ path where either permission is missing, writing true
                // under the WRITE_EXTERNAL_STORAGE permission name; commit writes synchronously.
                SharedPreferences.Editor editor = defaultPrefs.edit();
                editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                editor.commit();
            }
        } else {
            openCameraOrLogin();
        }
    }

    /**
     * Logs a "Menu" analytics event named after the tapped item, then acts on it; Home only logs.
     * Every path closes the drawer and returns true so the item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Home")
                    .build());
        } else if (id == R.id.nav_sell) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Sell")
                    .build());
            // Sell reuses the same permission-gated path as the home screen's sell button.
            requestCameraPermission();
        } else if (id == R.id.nav_categories) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Categories")
                    .build());
            // Finishing the host after starting Category_Activity keeps this screen off the back
            // stack.
            startActivity(new Intent(hostActivity, Category_Activity.class));
            getActivity().finish();
        } else if (id == R.id.nav_profile) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("My Profile")
                    .build());
            openProfile();
        } else if (id == R.id.nav_rate) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Rate Us")
                    .build());
            // Uses the market: scheme with this package name. startActivity throws when no app
            // handles it, which the catch turns into a toast.
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(hostActivity, " unable to find market app", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.nav_help) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Help")
                    .build());
            Intent intent_help = new Intent(hostActivity, Help_Page.class);
            intent_help.putExtra("multi", "1");
            startActivity(intent_help);
            getActivity().finish();
        } else if (id == R.id.nav_contact) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Contact Us")
                    .build());
            // ACTION_SENDTO with a mailto: URI limits the chooser to apps that send email, with
            // the subject prefilled and an empty body.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "feedback@adsmart.example"));

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for adsmart app");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");

            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (Exception e) {
                Toast.makeText(hostActivity, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        }

        // Looks up the drawer from rootView on each call; this needs onCreateView to have run.
        DrawerLayout drawer = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reads the "isLoggedIn" flag from the "SessionTable" preferences on every call, so it follows
     * the latest sign-in or sign-out. Logged-in users go to CameraActivity with request code 0;
     * others go to Login_Page with "secretid" "1", while openProfile passes "3".
     */
    public void openCameraOrLogin() {
        isLoggedIn = getActivity().getSharedPreferences("SessionTable", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false);
        if (isLoggedIn)
            startActivityForResult(new Intent(hostActivity, CameraActivity.class), 0);
        else {
            Intent login_intent = new Intent(hostActivity, Login_Page.class);
            login_intent.putExtra("secretid", "1");
            startActivity(login_intent);
        }
    }

    /**
     * When logged in, opens My_Profile_Page and also refreshes the drawer header: it swaps sign-in
     * for sign-out, loads the picture and rebinds name and mobile. When logged out, opens
     * Login_Page instead.
     */
    public void openProfile() {
        isLoggedIn = getActivity().getSharedPreferences("SessionTable", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false);
        if (isLoggedIn) {
            Intent intent1 = new Intent(hostActivity, My_Profile_Page.class);
            startActivity(intent1);
            signInText.setVisibility(View.GONE);
            signOutView.setVisibility(View.VISIBLE);
            if (!profileImagePath.equalsIgnoreCase(null)) {
                userPicView.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
                // Builds the picture address by prefixing a fixed host to the stored relative
                // path, whereas onCreateView uses the stored full address as it is.
                imageUrl = "https://www.adsmart-img.example" + profileImagePath;
                loadProfileImage(profileImage);
            }
            userNameView.setText(userName);
            userNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(hostActivity, My_Profile_Page.class);
                    startActivity(intent1);
                }
            });
            userMobileView.setText(userMobile);
            userMobileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(hostActivity, My_Profile_Page.class);
                    startActivity(intent1);
                }
            });

        } else {
            Intent login_intent = new Intent(hostActivity, Login_Page.class);
            login_intent.putExtra("secretid", "3");
            startActivity(login_intent);
        }
    }

    /**
     * Keeps the activity for building intents and casts it to FragmentNavigator. A host that does
     * not implement it fails here with a ClassCastException instead of failing later.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        try {
            listener = (FragmentNavigator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The framework calls this only because onCreateView calls setHasOptionsMenu(true). Any
     * exception while building the menu or search view is swallowed, so the screen still loads
     * even if search setup fails.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            MenuInflater menuInflater = getActivity().getMenuInflater();
            menuInflater.inflate(R.menu.menu_main, menu);
            setupSearchView(menu.findItem(R.id.action_search),
                    (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE));
            super.onCreateOptionsMenu(menu, menuInflater);
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.activity_main, container, false);
        appContext = getActivity();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // Assumes the application class is AppController; the tracker obtained here is used by
        // every analytics event in this class.
        AppController application = (AppController) getActivity().getApplication();
        analyticsTracker = application.getTracker(AppController.TrackerId.APP_TRACKER);
        analyticsTracker.setScreenName("Home_Page");
        analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
        analyticsTracker.enableAdvertisingIdCollection(true);

        // The helper must exist before SessionLoadTask starts, because the task calls
        // refreshLocation on a background thread.
        locationHelper = new LocationHelper(appContext);
        new SessionLoadTask().execute();
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);

        nameView = (ImageView) rootView.findViewById(R.id.name);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cat_intent = new Intent(getActivity(), Category_Activity.class);
                startActivity(cat_intent);
                getActivity().finish();
            }
        });
        // Reading stored email
        emailPrefs = getActivity().getSharedPreferences("EmailTable", getActivity().MODE_PRIVATE);
        email = emailPrefs.getString("email", "");

        // Reading stored GCM registration id
        SharedPreferences gcmPrefs = getActivity().getSharedPreferences("GCMRegTable", getActivity().MODE_PRIVATE);
        gcmRegId = gcmPrefs.getString("regId", "");

        // Reading app version
        try {
            // If the lookup throws, appVersion stays null and UserUploadTask leaves the
            // "appversion" part out.
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            appVersion = String.valueOf(versionCode);
        } catch (Exception e) {

        }
        // Started only after email, gcmRegId and appVersion are read above, because the task's
        // background thread reads those fields.
        new UserUploadTask().execute();

        DrawerLayout drawer = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState sets the toolbar's drawer indicator to match whether the drawer is open or
        // closed.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) rootView.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Inflated with no parent and added as a header, so the header views below are looked up
        // in navHeaderView rather than rootView.
        navHeaderView = LayoutInflater.from(hostActivity).inflate(R.layout.nav_header_main, null);
        navigationView.addHeaderView(navHeaderView);

        userNameView = (TextView) navHeaderView.findViewById(R.id.username);
        userMobileView = (TextView) navHeaderView.findViewById(R.id.usermobile);
        signInText = (TextView) navHeaderView.findViewById(R.id.user_sign_in);
        signOutView = (TextView) navHeaderView.findViewById(R.id.sign_out);
        profileImage = (CircularImageView) navHeaderView.findViewById(R.id.imgNetwork7);
        userPicView = (ImageView) navHeaderView.findViewById(R.id.user_pic_home);

        // The login flag read here decides whether the header shows the user's stored name, mobile
        // and picture or stays in its signed-out state.
        isLoggedIn = getActivity().getSharedPreferences("SessionTable", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false);

        if (isLoggedIn) {
            signInText.setVisibility(View.GONE);
            signOutView.setVisibility(View.VISIBLE);

            userName = getActivity().getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_name", "");
            userMobile = getActivity().getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_mobile", "");
            profileImagePath = getActivity().getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", "");
            fullImageUrl = getActivity().getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_fullimage", "");

            // Uses the stored full image address, unlike openProfile, which builds the address
            // from the relative path.
            if (!profileImagePath.equalsIgnoreCase(null)) {
                userPicView.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
                imageUrl = fullImageUrl;
                loadProfileImage(profileImage);
            }
            userNameView.setText(userName);
            userNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analyticsTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Menu")
                            .setAction("Name")
                            .build());
                    Intent intent1 = new Intent(hostActivity, My_Profile_Page.class);
                    startActivity(intent1);
                }
            });
            userMobileView.setText(userMobile);
            userMobileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(hostActivity, My_Profile_Page.class);
                    startActivity(intent1);
                }
            });
        }
        // Sign-out only changes this header and the stored state: it hides the profile views,
        // removes "user" from "ProfileTable" and clears the login flag through SessionManager.
        // Later calls to openProfile or openCameraOrLogin then send the user to Login_Page.
        signOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Menu")
                        .setAction("Sign Out")
                        .build());

                signOutView.setVisibility(View.GONE);
                signInText.setVisibility(View.VISIBLE);
                profileImage.setVisibility(View.GONE);
                userPicView.setVisibility(View.VISIBLE);

                userNameView.setVisibility(View.GONE);
                userMobileView.setVisibility(View.GONE);

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("ProfileTable", getActivity().MODE_PRIVATE).edit();
                editor.remove("user");
                editor.commit();

                SessionManager sessionManager = new SessionManager(hostActivity);
                sessionManager.setLoggedIn(false);
            }
        });

        // Taps on the header, the sign-in text and the picture all go through openProfile, which
        // decides between the profile and the login screen.
        navHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
        signInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Menu")
                        .setAction("Sign In")
                        .build());
                openProfile();
            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Menu")
                        .setAction("Image")
                        .build());
                openProfile();
            }
        });
        // Fills screenSize with the display's width and height in pixels.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        flashButton = (Button) rootView.findViewById(R.id.flash);
        subAlertButton = (Button) rootView.findViewById(R.id.sub_alert);

        flashButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        analyticsTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Sell")
                                .setAction("Home_Page")
                                .build());
                        requestCameraPermission();
                    }
                });

        // Reset on every view creation, so the list starts empty each time.
        cityList = new ArrayList<String>();

        // With no active network, it opens NetworkActivity and finishes the host. finish only
        // schedules the close, so the rest of this method still runs.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            Intent net_intent = new Intent(hostActivity, NetworkActivity.class);
            startActivity(net_intent);
            getActivity().finish();
        }
        // Marks the host intent so that the first onResume after creation is allowed through;
        // onResume clears the marker.
        getActivity().getIntent().setAction("Already created");

        ImageView mobileIcon = (ImageView) rootView.findViewById(R.id.mobile_tablet);
        ImageView realEstateIcon = (ImageView) rootView.findViewById(R.id.real_estates);
        ImageView jobIcon = (ImageView) rootView.findViewById(R.id.job);
        ImageView vehicleIcon = (ImageView) rootView.findViewById(R.id.vehicle);
        ImageView homeIcon = (ImageView) rootView.findViewById(R.id.home_furnishing);
        ImageView fashionIcon = (ImageView) rootView.findViewById(R.id.fashion_lifestyle);
        ImageView electronicIcon = (ImageView) rootView.findViewById(R.id.electronic);
        ImageView serviceIcon = (ImageView) rootView.findViewById(R.id.service);

        // Each category tile opens a listing screen with a "CatID" and a "Header" title, then logs
        // a "Categories" event. Services and Jobs use Cat_listing_NonImage, and the other tiles
        // use Cat_listing.
        serviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listing_intent = new Intent(getActivity(), Cat_listing_NonImage.class);
                listing_intent.putExtra("CatID", "661");
                listing_intent.putExtra("Header", "Services");
                startActivity(listing_intent);
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Categories")
                        .setAction("Services")
                        .build());
            }
        });
        mobileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listing_intent = new Intent(getActivity(), Cat_listing.class);
                listing_intent.putExtra("CatID", "1940");
                listing_intent.putExtra("Header", "Mobile & Tablets");
                startActivity(listing_intent);
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Categories")
                        .setAction("Mobile & Tablets")
                        .build());
            }
        });
        realEstateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listing_intent = new Intent(getActivity(), Cat_listing.class);
                listing_intent.putExtra("CatID", "408");
                listing_intent.putExtra("Header", "Real Estates");
                startActivity(listing_intent);
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Categories")
                        .setAction("Real Estates")
                        .build());
            }
        });
        vehicleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listing_intent = new Intent(getActivity(), Cat_listing.class);
                listing_intent.putExtra("CatID", "1");
                listing_intent.putExtra("Header", "Vehicle");
                startActivity(listing_intent);
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Categories")
                        .setAction("Vehicle")
                        .build());
            }
        });
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listing_intent = new Intent(getActivity(), Cat_listing.class);
                listing_intent.putExtra("CatID", "1939");
                listing_intent.putExtra("Header", "Home & Furnishing");
                startActivity(listing_intent);
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Categories")
                        .setAction("Home & Furnishing")
                        .build());
            }
        });
        jobIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listing_intent = new Intent(getActivity(), Cat_listing_NonImage.class);
                listing_intent.putExtra("CatID", "422");
                listing_intent.putExtra("Header", "Jobs");
                startActivity(listing_intent);
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Categories")
                        .setAction("Jobs")
                        .build());
            }
        });
        electronicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listing_intent = new Intent(getActivity(), Cat_listing.class);
                listing_intent.putExtra("CatID", "591");
                listing_intent.putExtra("Header", "Electronic");
                startActivity(listing_intent);
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Categories")
                        .setAction("Electronic")
                        .build());
            }
        });
        fashionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listing_intent = new Intent(getActivity(), Cat_listing.class);
                listing_intent.putExtra("CatID", "516");
                listing_intent.putExtra("Header", "Fashion Lifestyle");
                startActivity(listing_intent);
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Categories")
                        .setAction("Fashion Lifestyle")
                        .build());
            }
        });
        // Passes the city resolved so far, which is null if SessionLoadTask has not found a
        // location yet.
        subAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sub_intent = new Intent(getActivity(), Alert_Page.class);
                sub_intent.putExtra("secret", "HP");
                sub_intent.putExtra("al_city", city);
                startActivity(sub_intent);
            }
        });
        return rootView;
    }

    /**
     * Drops the host reference taken in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Adds no item handling of its own; all items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Posts the stored email, GCM id and app version to the server in the background
    private class UserUploadTask extends AsyncTask<String, Integer, String> {

        // Returns the response body, an HTTP error message or the exception text
        private String postUserData() {
            // Posts the stored values as a multipart form and turns every outcome into a string;
            // onPostExecute only hands it to the superclass, so nothing is done with it.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://www.adsmart.example/adsmart_app/ci_app_user.php");
            try {
                // The progress callback is empty, so upload progress is not reported anywhere.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {

                    @Override
                    public void onProgress(long progress) {
                    }
                });

                // Each part is added only when its field is non-null. email and gcmRegId default
                // to "" when nothing is stored, so those two parts are always sent, sometimes
                // empty.
                if (email != null) entity.addPart("email", new StringBody(email));
                if (gcmRegId != null) entity.addPart("gcmId", new StringBody(gcmRegId));
                if (appVersion != null) entity.addPart("appversion", new StringBody(appVersion));

                httppost.setEntity(entity);

                org.apache.http.HttpResponse resp = httpclient.execute(httppost);
                org.apache.http.HttpEntity ent = resp.getEntity();
                String responseString = "";
                int statusCode = resp.getStatusLine().getStatusCode();
                // Only status 200 returns the response body. Any other status becomes a message,
                // for example a 500 response gives "Error occurred! Http Status Code: 500".
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(ent);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }
                return responseString;
            } catch (Exception e) {
                // Any exception during setup or the request is returned as its toString text
                // instead of propagating out of the worker thread.
                return e.toString();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String runInBackground(String... params) {
            return postUserData();
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
        }

        /**
         * doInBackground runs on the AsyncTask worker thread and only delegates to
         * runInBackground; onPostExecute, on the main thread, delegates to handleResult.
         */
        @Override
        protected String doInBackground(String... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }

    /**
     * Only request code 101 is handled. The loop is true only if every result is granted, and it
     * stops at the first denial: for example, [GRANTED, DENIED] gives false. An empty results
     * array, which comes back when the request is cancelled, also leaves it false.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] paramArrayOfString,
            int[] paramArrayOfInt) {
        super.onRequestPermissionsResult(requestCode, paramArrayOfString, paramArrayOfInt);
        if (requestCode == 101) {
            boolean permissionGranted = false;
            for (int i = 0; i < paramArrayOfInt.length; i++)
                if (paramArrayOfInt[i] == PackageManager.PERMISSION_GRANTED)
                    permissionGranted = true;
                else {
                    permissionGranted = false;
                    break;
                }
            if (permissionGranted) {
                openCameraOrLogin();
            } else {
                // Checks the real permission state again as a fallback, so the camera flow still
                // starts if both permissions are granted despite the results array.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openCameraOrLogin();
                } else {
                    // If either permission can still show a rationale, a dialog offers to ask
                    // again. Otherwise the system will not prompt again, so the only option
                    // offered is the app's settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                        builder.setMessage("Adsmart need to access Camera & Storage to continue");
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Asks again with code 101, so the answer comes back into
                                        // this method; the permission order here is the reverse of
                                        // requestCameraPermission's.
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 101);
                                    }
                                });
                        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        builder.show();
                    } else {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                        builder.setMessage("Adsmart need to access Camera & Storage to continue");
                        builder.setPositiveButton("Go to Settings",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        // Unlike requestCameraPermission, this opens settings with
                                        // plain startActivity, so no result code comes back.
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
        }
    }

    /**
     * Runs refreshLocation off the main thread; the task's result is always null and is not used.
     */
    private class SessionLoadTask extends AsyncTask<String, Integer, String> {

        private String fetchSessionData() {
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * refreshLocation runs on the worker thread, and fetchSessionData's null becomes the task
         * result.
         */
        protected String runInBackground(String... params) {
            refreshLocation();
            return fetchSessionData();
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }


    /**
     * The check runs before super.onResume. Trace: right after onCreateView the action is "Already
     * created", so it is cleared and the screen stays. On any later resume, the action is null (or
     * something else), so Category_Activity starts and the host finishes.
     */
    @Override
    public void onResume() {
        String intent_action = getActivity().getIntent().getAction();
        if (intent_action != null && intent_action.equals("Already created"))
            getActivity().getIntent().setAction(null);
        else {
            startActivity(new Intent(hostActivity, Category_Activity.class));
            getActivity().finish();
        }
        super.onResume();
    }

    /**
     * Reports the host activity's start to Google Analytics; onStop below reports the matching
     * stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(hostActivity).reportActivityStart(hostActivity);
    }

    /**
     * Pairs with onStart so analytics sees the host activity's visible period end.
     */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(hostActivity).reportActivityStop(hostActivity);
    }
}
