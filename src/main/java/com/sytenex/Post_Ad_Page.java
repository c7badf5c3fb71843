/*
 * Lets a user edit an ad's title, description, price, category and photos, then submit it over
 * HTTP together with the device's location. onCreate fills the form from intent extras and draws
 * the ad's photo thumbnails. Camera or multi-pick results append local paths to imagePaths, which
 * ImageUploadTask sends one by one, each upload starting the next through the shared index.
 * Tapping a thumbnail while more than one image exists offers deletion through ImageDeleteTask.
 * Submitting runs checkLocationPermission, validateFields, loadLocation, ensureLocation and
 * startPosting in turn before AdPostTask posts the ad.
 */
package com.sytenex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a new ad. It starts from the intent extras "imag_name", "ad_id", "count", "al_cat",
 * "MIP", "price", "description" and "title". From here images are uploaded one at a time and
 * deleted, and the ad is submitted with the device's location.
 */
public class Post_Ad_Page extends Activity {
    public static final String TAG = Post_Ad_Page.class.getSimpleName();

    /**
     * Location parts copied from LocationHelper by loadLocation. They stay null until the first
     * submit, and ensureLocation reads all eight being null as no location at all. startPosting
     * also treats all of them equal to "Unknown", or all equal to "unknown", as a location still
     * being looked up.
     */
    private String latitude;
    private String longitude;
    private String addressLine1;
    private String locality;
    private String city;
    private String state;
    private String pincode;
    private String postal_code_new;
    private String country;
    /**
     * Single-line address assembled in loadLocation from the non-empty parts above, street first
     * and country last, and sent as "location_full_address".
     */
    private String fullAddress;

    /**
     * imageNames is the comma-separated list of server image names from the "imag_name" extra, and
     * countText is the "count" extra, parsed into imageCount. mobile holds the part of the stored
     * profile number after its "-" and is sent with every upload and with the ad.
     */
    String imageNames, intentTitle, intentDescription, intentPrice, intentCategory, profileMobile, mobile, countText;
    String imageUrls[];
    String logoNameSp[];
    /**
     * imageCount is how many images the ad has, as last reported by the server or by the "count"
     * extra. Most thumbnail redraws give a delete action only while it is above 1. loadedCount is
     * the row count of the image-list reply.
     */
    int imageCount, loadedCount;
    EditText priceInput, description, title;
    private LocationHelper gps;
    Tracker tracker;
    /**
     * Name of the thumbnail chosen in showDeleteDialog. The delete and reload tasks read it on
     * their background thread and send it as the "img_del" part.
     */
    String deleteImageName;
    /**
     * Raw reply body shared by the delete, reload and upload tasks. Each task overwrites it and
     * sets it to null when its request throws.
     */
    String serverResponse;
    String userId, ipAddress;
    FrameLayout cameraIcon;
    private ImageLoader imageLoader;
    TextView categoryText, spinner1;
    /**
     * Every one of these handles is PreferenceManager's default SharedPreferences for this
     * context, so they all read and write the same file. The names only group the keys used with
     * each.
     */
    SharedPreferences sp, multiImagePer, sellTitile, sellPrice, sellDescription, sellCount, sellProductimgPer, draftPh, sellAd;
    String category;
    /**
     * File path of the last camera photo, found through MediaStore. It is null until a capture
     * succeeds and is handed to the category screen as "photopath".
     */
    String photoPath = null;
    String status = null;
    ImageView firstImage, editIcon;
    Button sell;
    LinearLayout multiImgHolder;
    String adTitle, adDesc, price_final;
    ImageView backHome;
    private String mipData = "0";
    /**
     * Uri prepared for a camera capture. onSaveInstanceState and onRestoreInstanceState keep it
     * across activity recreation under "file_uri".
     */
    private Uri photoUri;
    String adId;
    /**
     * Upload queue of local image paths. Entries are only appended, and index points at the entry
     * being uploaded, so it keeps counting across batches. Picking three images from index 0
     * uploads entries 0, 1 and 2 and leaves index at 3; a later pick of two appends entries 3 and
     * 4 and starts again at 3.
     */
    public ArrayList<String> imagePaths = new ArrayList<String>();
    int index = 0;
    LinearLayout llMultiImgHolder1;
    String category_id, category_name;

    /**
     * Returns a timestamped JPEG file in the hidden ".CIImages" folder under the public Pictures
     * directory, creating the folder if needed. Only num 1 yields a file; any other num, or a
     * folder that cannot be created, gives null. The "yyyyMMdd_HHmmss" stamp has one-second
     * resolution, so two calls in the same second produce the same name.
     */
    private static File createImageFile(int num) {

        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                , ".CIImages");
        File mediaFile = null;
        // Create the storage directory if it does not exist
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());
            if (num == 1)
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_" + timeStamp + ".jpg");
            return mediaFile;
        } else {
            return null;
        }

    }

    /**
     * Opens the camera app with request code 100, which onActivityResult handles. photoUri is
     * prepared first but is not attached to the intent, so the camera returns only a small bitmap
     * in the "data" extra.
     */
    private void startCameraCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            photoUri = createImageUri(1);
        } else {
            photoUri = createFileUri(1);
        }
        // Lets the receiving camera app read the content behind the Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 100);
    }

    public Uri createImageUri(int num) {
        return FileProvider.getUriForFile(getApplicationContext(), "com.sytenex", createImageFile(num));
    }

    public Uri createFileUri(int num) {
        return Uri.fromFile(createImageFile(num));
    }

    /**
     * Returns true only when capture started at once. false means a request with code 0 is
     * pending, and onRequestPermissionsResult starts capture if all three permissions are granted.
     * CAMERA and storage are checked, and requested together.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkCameraPermission() {
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

            // Asks again whenever either CAMERA or WRITE_EXTERNAL_STORAGE is missing.
            // READ_EXTERNAL_STORAGE is requested with them but not checked here, and both branches
            // send the same request.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                    new AlertDialog.Builder(this);
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);

                } else {

                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }

            } else {
                startCameraCapture();
                hasPermission = true;
            }
        } else {
            // Below Android M, permissions are granted at install time, so capture starts at once.
            startCameraCapture();
            hasPermission = true;
        }

        return hasPermission;


    }

    /**
     * Continues whichever flow asked for permission: request code 0 (camera and storage) resumes
     * capture, and code 1 (location) resumes submitting through validateFields. On denial, if
     * Android still allows a rationale, a dialog whose OK asks again is shown. Otherwise the user
     * chose not to be asked again, and the dialog can only open the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {

            // granted only when at least one result came back and all were granted
            boolean flag = false;

            // An empty grantResults array, which Android delivers when the request is interrupted,
            // leaves flag false and is handled as a denial. Results {GRANTED, DENIED, GRANTED}
            // stop at index 1 with flag false.
            for (int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    flag = false;
                    break;
                }
                flag = true;
            }

            if (flag) {
                startCameraCapture();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Post_Ad_Page.this);

                    builder.setMessage("Sytenex need to access your Camera & Storage to continue");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Re-runs the check, which requests the permissions again, or starts
                            // capture if they were granted meanwhile.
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

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Post_Ad_Page.this);

                    builder.setMessage("Sytenex need to access your Camera & Storage to continue");
                    builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package:" Uri built from this app's package name targets the
                            // app's own details page in system settings.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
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
        } else if (requestCode == 1) {

            // granted only when at least one result came back and all were granted
            boolean flag = false;

            for (int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    flag = false;
                    break;
                }
                flag = true;
            }

            // Granting location resumes the submit exactly where checkLocationPermission left it.
            if (flag) {
                validateFields();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Post_Ad_Page.this);
                    // Not cancelable, so the user has to pick OK or Cancel explicitly.
                    builder.setCancelable(false);

                    builder.setMessage("Sytenex need to access your Location to continue");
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

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Post_Ad_Page.this);

                    builder.setMessage("Sytenex need to access your Location to continue");
                    builder.setCancelable(false);

                    builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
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
        }
    }


    // Store instance variables
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the capture Uri when the activity is recreated, for example after being
        // destroyed while the camera app was in front.
        photoUri = savedInstanceState.getParcelable("file_uri");
    }

    // saving instance variables
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", photoUri);
    }

    // save created image to local storage
    public Uri saveBitmapUri(Context ctx, Bitmap copyBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copyBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), copyBitmap, "Title", null);
        return Uri.parse(path);
    }

    // get file path
    public String getPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(index);
    }


    /**
     * Same pattern as checkCameraPermission, with request code 1: it requests fine and coarse
     * location when fine location is missing, and otherwise goes straight on to validateFields.
     * Returns true only when validation ran at once. false means onRequestPermissionsResult
     * continues the submit once every requested permission is granted.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkLocationPermission() {
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);


            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

                } else {

                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

                }


            } else {
                validateFields();
                hasPermission = true;
            }
        } else {
            validateFields();
            hasPermission = true;
        }

        return hasPermission;


    }

    /**
     * Creates a fresh LocationHelper on every submit and asks it to geocode. When it reports a
     * usable location, each address part is copied into the fields. Either way ensureLocation
     * decides what happens next.
     */
    private void loadLocation() {
        gps = new LocationHelper(this);
        gps.geocodeLocation();

        if (gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            addressLine1 = gps.getAddressLine1();
            locality = gps.getAddressLine2();
            city = gps.getCity();
            state = gps.getState();
            pincode = gps.getPostalCode();
            country = gps.getCountry();

            // The address is built from the end backwards, each non-empty part being prepended
            // with ", ". With addressLine1 "A", locality "", city "C", state "S", pincode "P" and
            // country "N", the steps are "N", "P, N", "S, P, N", "C, S, P, N" and finally "A, C,
            // S, P, N".
            if (country != null && !country.isEmpty()) {
                fullAddress = country;
            }

            if (pincode != null && !pincode.isEmpty()) {
                String pin = ", " + fullAddress;
                fullAddress = pincode.concat(pin);
            }

            if (state != null && !state.isEmpty()) {
                String st = ", " + fullAddress;
                fullAddress = state.concat(st);
            }

            if (city != null && !city.isEmpty()) {
                String ct = ", " + fullAddress;
                fullAddress = city.concat(ct);
            }

            if (locality != null && !locality.isEmpty()) {
                String lt = ", " + fullAddress;
                fullAddress = locality.concat(lt);
            }

            if (addressLine1 != null && !addressLine1.isEmpty()) {
                String ad1 = ", " + fullAddress;
                fullAddress = addressLine1.concat(ad1);
            }

            ensureLocation();

        } else {
            ensureLocation();
        }
    }

    /**
     * Routes results by request code: 100 is a camera capture, 300 the multiple-image picker and 2
     * the category chooser. Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // if the result is capturing Image
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // With no output Uri on the capture intent, the camera delivers a thumbnail Bitmap
                // in the "data" extra. It is stored through MediaStore so that a file path exists
                // for decodeFile.
                Bitmap photo = (Bitmap) data.getExtras().get("data");

                // Path of captured image
                Uri tempUri = saveBitmapUri(getApplicationContext(), photo);
                photoPath = getPathFromUri(tempUri);
                ArrayList<String> all_path = new ArrayList<>();
                all_path.add(photoPath);
                for (int i = 0; i < all_path.size(); i++) {
                    imagePaths.add(all_path.get(i).toString());
                }
                // Starts the upload chain at index and names the part "camera<index>.jpg", for
                // example "camera0.jpg" for the first queued image. Later uploads in the same
                // chain are named "gallery<n>.jpg".
                new ImageUploadTask().execute(index + "", "camera" + index + ".jpg");
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(),
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == 300) {
            if (resultCode == RESULT_OK) {

                // The picker returns the chosen file paths as a String array under "all_path", and
                // they are appended to the queue in order.
                String[] all_path = data.getStringArrayExtra("all_path");

                ArrayList<String> pickedImages = new ArrayList<String>(
                        Arrays.asList(all_path));
                for (int i = 0; i < pickedImages.size(); i++) {
                    imagePaths.add(pickedImages.get(i).toString());
                }

                new Post_Ad_Page.ImageUploadTask().execute(index + "", "gallery" + index + ".jpg");
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The chooser returns "<id>/<rest>##<name>". "12/3##Phones" splits into "12/3" and
                // "Phones", and the id part then splits on "/", giving category_id "12" and
                // category_name "Phones". A value without "##" makes parts[1] throw
                // ArrayIndexOutOfBoundsException.
                String categoryExtra = data.getExtras().get("category").toString();
                String parts[] = categoryExtra.split("##");
                category_name = parts[1].trim();
                category_id = parts[0].trim();
                String idParts[] = category_id.split("/");
                category_id = idParts[0].trim();
                categoryText.setText(category_name);
            }
        }
    }

    /**
     * Builds the form. It reads the user's mobile number and proxy IP from private preferences,
     * fills fields from the intent, draws thumbnails for the intent's images and asks the server
     * for the current list. It also wires the text counters, category chooser, photo picker and
     * submit button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_nearme_edit_page);

        // Get tracker.
        tracker = ((AppController) this.getApplication()).getTracker(AppController.TrackerId.APP_TRACKER);

        // Set screen name.
        tracker.setScreenName("Post_Ad_Page");

        // Send a screen view.
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // To enable Advertising Features.
        tracker.enableAdvertisingIdCollection(true);
        backHome = (ImageView) findViewById(R.id._01_back);

        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tracker.send(new HitBuilders.EventBuilder().setCategory("Ad Posting").setAction("Back Arrow").build());
                // The back arrow logs an analytics event and then behaves like the system back
                // key.
                onBackPressed();

            }
        });

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        sellProductimgPer = PreferenceManager.getDefaultSharedPreferences(this);
        multiImagePer = PreferenceManager.getDefaultSharedPreferences(this);
        sellTitile = PreferenceManager.getDefaultSharedPreferences(this);
        sellDescription = PreferenceManager.getDefaultSharedPreferences(this);
        sellPrice = PreferenceManager.getDefaultSharedPreferences(this);
        sellCount = PreferenceManager.getDefaultSharedPreferences(this);
        draftPh = PreferenceManager.getDefaultSharedPreferences(this);
        sellAd = PreferenceManager.getDefaultSharedPreferences(this);

        multiImgHolder = (LinearLayout) findViewById(R.id.ll_multi_img_holder);
        llMultiImgHolder1 = (LinearLayout) findViewById(R.id.ll_multi_img_holder1);

        SharedPreferences registerPrefs = getSharedPreferences("UserRecords",
                MODE_PRIVATE);
        userId = registerPrefs.getString("userid", "");
        SharedPreferences proxyPrefs = getSharedPreferences("Proxy",
                MODE_PRIVATE);
        // Address stored in the "Proxy" preferences, sent as the "ip" part of the ad post, or ""
        // when absent.
        ipAddress = proxyPrefs.getString("ip", "");

        SharedPreferences profile = getSharedPreferences("MeriProfile",
                Context.MODE_PRIVATE);
        profileMobile = profile.getString("u_mobile", "");

        // the stored number has the form "<code>-<number>"
        StringTokenizer st = new StringTokenizer(profileMobile, "-");
        // Drops the code before "-" and keeps the number, so "1-5550100" gives mobile "5550100". A
        // value with no "-", including the default "", makes nextToken throw
        // NoSuchElementException, and onCreate stops there.
        st.nextToken();
        mobile = st.nextToken();

        cameraIcon = (FrameLayout) findViewById(R.id.camera_ico1);
        firstImage = (ImageView) findViewById(R.id.iv_multi_img1);
        editIcon = (ImageView) findViewById(R.id.editicon1);
        sell = (Button) findViewById(R.id.btn_submit);
        Intent intent = getIntent();
        Bundle bindle = getIntent().getExtras();
        String image = bindle.getString("imag_name");
        intentPrice = intent.getStringExtra("price");
        intentDescription = intent.getStringExtra("description");
        intentTitle = intent.getStringExtra("title");

        imageNames = image;
        adId = bindle.getString("ad_id");
        countText = bindle.getString("count");
        // Both reads come from the same intent extras, so countText keeps the same value.
        countText = intent.getStringExtra("count");
        intentCategory = bindle.getString("al_cat");

        mipData = bindle.getString("MIP");

        // Throws NumberFormatException, ending onCreate, when "count" is missing or not a whole
        // number.
        imageCount = Integer.parseInt(countText);

        // commit writes synchronously, so the id is stored under "ad_id_shared" before anything
        // else runs.
        sellAd.edit().putString("ad_id_shared", adId).commit();
        String[] EachImage = image.split(",");
        // The list request is asynchronous. The loop below draws thumbnails from the intent's
        // names at once, and the server reply later clears the row and draws its own list.
        loadMultipleImages();
        //  Image View for Image Set
        for (int k = 0; k < EachImage.length; k++) {
            final String BaseURL = "https://www.sytenex.com/images/";

            final NetworkImageView networkImageView = new NetworkImageView(this);
            // Each thumbnail gets a fixed slot 240 pixels wide and 1000 high, with a 15 pixel left
            // margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(240, 1000);
            params.setMargins(15, 0, 0, 0);
            networkImageView.setLayoutParams(params);


            // Thumbnail names insert "_th" before every dot: "car.jpg" becomes "car_th.jpg", while
            // "a.b.jpg" becomes "a_th.b_th.jpg".
            String imageURL = BaseURL + EachImage[k].replace(".", "_th.");

            // edit_camera_icon is shown both while the image loads and when its request fails.
            imageLoader = ImageLoaderHolder.getInstance(getApplicationContext()).getImageLoader();
            imageLoader.get(imageURL, ImageLoader.getImageListener(networkImageView,
                    R.drawable.edit_camera_icon, R.drawable.edit_camera_icon));
            networkImageView.setImageUrl(imageURL, imageLoader);
            // The tag holds the original, unsuffixed name, which showDeleteDialog stores for the
            // server's "img_del" part.
            networkImageView.setTag(EachImage[k]);
            llMultiImgHolder1.addView(networkImageView);

            // Deletion is offered only while the ad has more than one image, so its last image
            // cannot be removed here.
            if (imageCount > 1) {
                networkImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String image_Name = networkImageView.getTag() + "";


                        showDeleteDialog(image_Name);
                    }
                });
            }


        }

        // Tapping the add-photo image opens the Camera, Gallery or Cancel chooser.
        firstImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tracker.send(new HitBuilders.EventBuilder().setCategory("Ad Posting").setAction("Upload Image").build());
                status = "fulfilled";

                showImagePickerDialog();
            }
        });

        spinner1 = (TextView) findViewById(R.id.spinner1);
        priceInput = (EditText) findViewById(R.id.selling_price);
        description = (EditText) findViewById(R.id.desc);
        title = (EditText) findViewById(R.id.title);

        try {
            // Log.i throws a NullPointerException for a null message. A missing "description"
            // extra therefore skips filling price, title and description, and the empty catch lets
            // onCreate continue.
            Log.i("description_fill", intentDescription);
            priceInput.setText(intentPrice);

            title.setText(intentTitle);
            description.setText(intentDescription);
        } catch (Exception e) {

        }

        // Live counter for the title. Below 10 characters the count appears in titlecount together
        // with the error text; from 10 on, it moves to titlecount1 and the error clears. 7
        // characters show "7/100" with "Min 10 characters required", and 12 show "12/100" in
        // titlecount1.
        title.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                TextView title_count = (TextView) findViewById(R.id.titlecount);
                TextView title_count1 = (TextView) findViewById(R.id.titlecount1);
                TextView title_error = (TextView) findViewById(R.id.titleerror);

                if (s.length() <= 100) {
                    // s.length() + 0 is integer addition done before "/100" is appended, so the
                    // plain length is printed.
                    title_count.setText(s.length() + 0 + "/100");
                }
                int val = title.getText().toString().length();
                if (val >= 10) {
                    title_error.setText("");
                    title_count1.setVisibility(View.VISIBLE);
                    title_count.setVisibility(View.GONE);
                    title_count1.setText(s.length() + 0 + "/100");

                } else {
                    title_count1.setVisibility(View.GONE);
                    title_count.setVisibility(View.VISIBLE);
                    title_count.setText(s.length() + 0 + "/100");

                    title_error.setText("Min 10 characters required");

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // On leaving the field, titletxt re-checks the 10-character minimum, which also covers a
        // title that was never typed into.
        title.setOnFocusChangeListener(titletxt);
        // Same scheme for the description, with a 20-character minimum and a count out of 1600.
        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView desc_count = (TextView) findViewById(R.id.desccount);
                TextView desc_count1 = (TextView) findViewById(R.id.desccount1);
                TextView desc_error = (TextView) findViewById(R.id.descerror);

                if (s.length() <= 1600) {
                    desc_count.setText(s.length() + 0 + "/1600");
                }

                int val = description.getText().toString().length();
                if (val >= 20) {
                    desc_error.setText("");
                    desc_count1.setVisibility(View.VISIBLE);
                    desc_count.setVisibility(View.GONE);
                    desc_count1.setText(s.length() + 0 + "/1600");
                } else {
                    desc_error.setText("Min 20 characters required");
                    desc_count1.setVisibility(View.GONE);
                    desc_count.setVisibility(View.VISIBLE);
                    desc_count.setText(s.length() + 0 + "/1600");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        description.setOnFocusChangeListener(descriptiontxt);


        categoryText = (TextView) findViewById(R.id.spinner2);

        try {
            categoryText.setText(intentCategory);
        } catch (Exception e) {

        }

        try {
            // Reloads images only for a real category: non-empty and not the literal text "null".
            // A null extra throws at the first equals call, the catch absorbs it, and no reload
            // starts.
            if (!intentCategory.equals(null) && !intentCategory.isEmpty() && !intentCategory.equals("null")) {
                // ImageReloadTask redraws the row from the server's reply and gives every
                // thumbnail a delete action, whatever the count.
                new ImageReloadTask().execute();
            }
        } catch (Exception e) {

        }

        // Before the category chooser opens, the draft (description, price, title, count and image
        // names) is passed both as extras and in the default preferences. The choice comes back
        // under request code 2.
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFourthPage = new Intent(Post_Ad_Page.this, Sell_Category_listing_post.class);
                intentFourthPage.putExtra("description", description.getText().toString());
                intentFourthPage.putExtra("price", priceInput.getText().toString());
                intentFourthPage.putExtra("tittle", title.getText().toString());
                intentFourthPage.putExtra("counts", countText);
                intentFourthPage.putExtra("photopath", photoPath);
                intentFourthPage.putExtra("filepath", imageNames);
                intentFourthPage.putExtra("title", "Jane Doe");
                intentFourthPage.putExtra("CatID", "0");
                intentFourthPage.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                sellProductimgPer.edit().putString("filepath_single", imageNames).commit();
                multiImagePer.edit().putString("filepath_multiple", photoPath).commit();
                sellTitile.edit().putString("title", title.getText().toString()).commit();
                sellPrice.edit().putString("price", priceInput.getText().toString()).commit();
                sellDescription.edit().putString("description", description.getText().toString()).commit();
                sellCount.edit().putString("counts", countText).commit();

                startActivityForResult(intentFourthPage, 2);


            }
        });

        // Submitting starts the permission check. With location granted, it continues through
        // validateFields to the network post.
        sell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                tracker.send(new HitBuilders.EventBuilder().setCategory("Ad Posting").setAction("Ad Post - Submit").build());


                checkLocationPermission();


            }
        });

    }

    /**
     * Remembers the name for ImageDeleteTask and offers Delete or Cancel. Choices are matched by
     * their label text.
     */
    private void showDeleteDialog(String imageName) {

        deleteImageName = imageName;


        final CharSequence[] items = {"Delete", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Delete")) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Ad Posting").setAction("Uploaded Image").setLabel("Delete").build());

                    new ImageDeleteTask().execute();

                } else if (items[item].equals("Cancel")) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Ad Posting").setAction("Uploaded Image").setLabel("Cancel").build());

                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }

    /**
     * Offers Camera, Gallery or Cancel. Camera goes through the permission check before capture.
     * Gallery starts an activity for a custom multiple-pick action under request code 300, and
     * onActivityResult reads the chosen paths from its result.
     */
    private void showImagePickerDialog() {

        final CharSequence[] items = {"Camera", "Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Camera")) {


                    tracker.send(new HitBuilders.EventBuilder().setCategory("Ad Posting").setAction("Upload Image").setLabel("Camera").build());

                    checkCameraPermission();


                } else if (items[item].equals("Gallery")) {

                    tracker.send(new HitBuilders.EventBuilder().setCategory("Ad Posting").setAction("Upload Image").setLabel("Gallery").build());

                    Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
                    startActivityForResult(intent, 300);

                } else if (items[item].equals("Cancel")) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Ad Posting").setAction("Upload Image").setLabel("Cancel").build());

                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast; only a fully
     * valid form goes on to loadLocation. Title and description count as missing only when both
     * are empty, so a single empty one fails the length test instead. A title "Red bike" (8
     * characters) with a 25-character description fails with "Minimum characters required".
     */
    private void validateFields() {

        adTitle = title.getText().toString().trim();
        adDesc = description.getText().toString().trim();
        price_final = priceInput.getText().toString().trim();


        // The category is taken from the label text, which is either the intent's "al_cat" value
        // or the name picked in the chooser.
        category = categoryText.getText().toString().trim();

        if (adTitle.isEmpty() && adDesc.isEmpty()) {

            Toast toast = Toast.makeText(Post_Ad_Page.this, "All fields are mandatory", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        } else if (price_final.isEmpty()) {

            Toast toast = Toast.makeText(Post_Ad_Page.this, "All fields are mandatory", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        } else if (category.isEmpty()) {

            Toast toast = Toast.makeText(Post_Ad_Page.this, "All fields are mandatory", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        } else if (adTitle.length() < 10 || adDesc.length() < 20) {
            Toast toast = Toast.makeText(Post_Ad_Page.this, "Minimum characters required", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();

        } else {
            loadLocation();
        }
    }


    /**
     * Treats a location as unavailable only when all eight parts are null. Any one part that is
     * set lets posting continue.
     */
    private void ensureLocation() {


        if (latitude == null && longitude == null && addressLine1 == null && locality == null
                && city == null && state == null && pincode == null && country == null) {

            Toast toast = Toast.makeText(Post_Ad_Page.this, "Please enable your location first", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();

        } else {


            startPosting();

        }

    }

    /**
     * Holds back the post while every part reads "Unknown", or every part reads "unknown". Any
     * other combination, such as a real city with "Unknown" elsewhere, goes ahead with AdPostTask.
     */
    private void startPosting() {

        if (latitude.equals("Unknown") && longitude.equals("Unknown") && addressLine1.equals("Unknown") && locality.equals("Unknown") &&
                city.equals("Unknown") && state.equals("Unknown") && pincode.equals("Unknown") && country.equals("Unknown")) {


            Toast toast = Toast.makeText(Post_Ad_Page.this, "Please wait. While we find your location", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();

        } else if (latitude.equals("unknown") && longitude.equals("unknown") && addressLine1.equals("unknown") &&
                locality.equals("unknown") && city.equals("unknown") && state.equals("unknown") &&
                pincode.equals("unknown") && country.equals("unknown")) {


            Toast toast = Toast.makeText(Post_Ad_Page.this, "Please wait. While we find your location", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();

        } else {


            new AdPostTask().execute();
        }

    }

    /**
     * Field initializers run before onCreate, but the view lookups sit inside the callback and so
     * only run after setContentView.
     */
    private View.OnFocusChangeListener titletxt = new View.OnFocusChangeListener() {


        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                // You lose focus. Do the possible clean up here.
                TextView title_error = (TextView) findViewById(R.id.titleerror);

                int val = title.getText().toString().length();
                if (val < 10) {
                    title_error.setText("Min 10 characters required");
                } else {
                    title_error.setText("");
                }

            }
        }
    };

    /**
     * Same blur check for the description, with its 20-character minimum.
     */
    private View.OnFocusChangeListener descriptiontxt = new View.OnFocusChangeListener() {


        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                // You lose focus. Do the possible clean up here.
                TextView desc_error = (TextView) findViewById(R.id.descerror);

                int val = description.getText().toString().length();
                if (val < 20) {
                    desc_error.setText("Min 20 characters required");
                } else {
                    desc_error.setText("");
                }

            }
        }
    };

    /**
     * Fetches the ad's image list with a Volley GET keyed by adId. The reply is a JSON array whose
     * first row carries "ImageName", a comma-separated list, and "ImageCount", and the thumbnail
     * row is rebuilt from them. An empty array makes get(0) throw, so the catch leaves the
     * existing thumbnails in place; request errors are ignored.
     */
    private void loadMultipleImages() {

        // getting posting details from api url
        JsonArrayRequest reqMultiImage = new JsonArrayRequest("https://www.sytenex.com/sytenex_app/ci_multiple_img.php?AdId=" + adId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        loadedCount = response.length();
                        imageUrls = new String[loadedCount];
                        logoNameSp = new String[loadedCount];
                        try {
                            // Parsing json array response and creating JSON Object on each row of the API response
                            JSONObject eachRow = (JSONObject) response.get(0);

                            String allImageNames = eachRow.getString("ImageName");

                            // imageCount is overwritten before drawing, so the delete rule below
                            // uses the server's count.
                            imageCount = eachRow.getInt("ImageCount");
                            String SplitArray[] = allImageNames.split(",");


                            if (loadedCount > 0) {

                                llMultiImgHolder1.removeAllViews();
                                //  Image View for Image Set
                                for (int k = 0; k < SplitArray.length; k++) {
                                    final String BaseURL = "https://www.sytenex.com/images/";

                                    final NetworkImageView networkImageView = new NetworkImageView(Post_Ad_Page.this);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(240, 1000);
                                    params.setMargins(15, 0, 0, 0);
                                    networkImageView.setLayoutParams(params);


                                    String imageURL = BaseURL + SplitArray[k].replace(".", "_th.");

                                    imageLoader = ImageLoaderHolder.getInstance(getApplicationContext()).getImageLoader();
                                    imageLoader.get(imageURL, ImageLoader.getImageListener(networkImageView,
                                            R.drawable.edit_camera_icon, R.drawable.edit_camera_icon));
                                    networkImageView.setImageUrl(imageURL, imageLoader);
                                    networkImageView.setTag(SplitArray[k]);
                                    llMultiImgHolder1.addView(networkImageView);

                                    if (imageCount > 1) {
                                        networkImageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                String image_Name = networkImageView.getTag() + "";


                                                showDeleteDialog(image_Name);
                                            }
                                        });
                                    }


                                }

                            }

                        } catch (Exception e) {

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Queued on the app-wide request queue under a shared tag. Volley delivers the response on
        // the main thread, so the view changes above run there.
        AppController.getInstance().addToRequestQueue(reqMultiImage, "tag_json_arry");
        AppController.getInstance().getRequestQueue().getCache().remove(String.valueOf(reqMultiImage));
    }


    // post to network task
    private class AdPostTask extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... args) {

            return sendAdRequest();

        }

        /**
         * Builds one text part per field and returns the body of a 200 reply. Any other status, or
         * any exception, comes back as a readable string instead, which onPostExecute then fails
         * to parse as JSON.
         */
        private String sendAdRequest() {

            String res;
            try {
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost("https://www.sytenex.com/sytenex_app/ci_ad_post.php");

                // The progress callback is empty, so the entity is used like a plain multipart
                // body.
                ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long transferred) {
                    }
                });
                // Null fields are replaced by "" so every StringBody gets a value. city is the
                // exception and is left out when null, and a null pincode is sent as "0" without
                // changing pincode. A failure while adding parts is only logged, and the request
                // goes out with the parts added so far.
                try {
                    if (adId == null) adId = "";
                    multipartEntity.addPart("ad_id", new StringBody(adId));

                    if (adTitle == null) adTitle = "";
                    multipartEntity.addPart("title", new StringBody(adTitle));

                    if (price_final == null) price_final = "";
                    multipartEntity.addPart("price", new StringBody(price_final));

                    if (adDesc == null) adDesc = "";
                    multipartEntity.addPart("description", new StringBody(adDesc));

                    if (category == null) category = "";
                    multipartEntity.addPart("category", new StringBody(category));

                    if (latitude == null) latitude = "";
                    multipartEntity.addPart("latitude", new StringBody(latitude));

                    if (longitude == null) longitude = "";
                    multipartEntity.addPart("longitude", new StringBody(longitude));

                    if (addressLine1 == null) addressLine1 = "";
                    multipartEntity.addPart("address1", new StringBody(addressLine1));

                    if (locality == null) locality = "";
                    multipartEntity.addPart("locality", new StringBody(locality));

                    if (fullAddress == null) fullAddress = "";
                    multipartEntity.addPart("location_full_address", new StringBody(fullAddress));

                    if (city != null)
                        multipartEntity.addPart("city", new StringBody(city));

                    if (state == null) state = "";
                    multipartEntity.addPart("state", new StringBody(state));

                    if (pincode == null)
                        postal_code_new = "0";
                    else postal_code_new = pincode;

                    multipartEntity.addPart("pincode", new StringBody(postal_code_new));

                    if (country == null) country = "";
                    multipartEntity.addPart("country", new StringBody(country));

                    if (mobile == null) mobile = "";
                    multipartEntity.addPart("mobile", new StringBody(mobile));

                    if (ipAddress == null) ipAddress = "";
                    multipartEntity.addPart("ip", new StringBody(ipAddress));

                } catch (Exception e) {
                    Log.i("error", String.valueOf(e));
                }
                httpPost.setEntity(multipartEntity);

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity httpEntity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();

                // A 500 status gives "Error occurred! Http Status Code: 500", which is not JSON.
                // onPostExecute's parse then throws into its empty catch, and the spinner closes
                // with no message.
                if (statusCode == 200) {
                    res = EntityUtils.toString(httpEntity);

                } else {
                    res = "Error occurred! Http Status Code: " + statusCode;
                }

            } catch (Exception e) {
                res = e.toString();
            }


            return res;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Logs every address part, separated by "****", just before posting.
            Log.i("test_route_data", fullAddress + "****" + country + "****" + pincode + "****" + state + "****" + city + "****" + locality + "****" + addressLine1 + "****" + longitude + "****" + latitude);

            // show() opens a default dialog whose content is then swapped for a bare spinner on a
            // transparent window. It cannot be cancelled, so the screen stays blocked until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(Post_Ad_Page.this, null, null);

            ProgressBar progressBar = new ProgressBar(Post_Ad_Page.this, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), android.graphics.PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    boolean err = jsonObj.getBoolean("error");

                    // An "error" of false means the ad was accepted. A missing "error" key throws
                    // into the catch below.
                    if (!err) {

                        Toast toast = Toast.makeText(Post_Ad_Page.this, "Your ad is posted", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();

                        SharedPreferences mulImage = getSharedPreferences("MultiImages",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor_multi_image = mulImage
                                .edit();
                        prefsEditor_multi_image.clear();
                        prefsEditor_multi_image.commit();

                        Intent intent = new Intent(Post_Ad_Page.this, My_Profile_Page.class);
                        startActivity(intent);
                        finish();


                    } else {

                        Toast.makeText(Post_Ad_Page.this, "Your ad not posted with us", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                }
            }

        }
    }


    // post to network task
    private class ImageDeleteTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... args) {
            return sendDeleteRequest();

        }

        private String sendDeleteRequest() {

            try {
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost("https://www.sytenex.com/sytenex_app/ci_delete_image.php");

                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntity.addPart("ad_id", new StringBody(adId));
                multipartEntity.addPart("img_del", new StringBody(deleteImageName));

                httpPost.setEntity(multipartEntity);

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity httpEntity = response.getEntity();
                serverResponse = EntityUtils.toString(httpEntity);
            } catch (Exception e) {
                serverResponse = null;
            }

            return serverResponse;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    boolean err = jsonObj.getBoolean("error");

                    imageCount = jsonObj.getInt("Img_count");
                    String imageNames = jsonObj.getString("all_image_name");
                    String[] SplitArray = imageNames.split(",");

                    if (!err) {



                        // The whole row is rebuilt from the server's remaining names, keeping the
                        // rule that deletion is offered only while more than one image remains.
                        llMultiImgHolder1.removeAllViews();
                        //  Image View for Image Set
                        for (int k = 0; k < SplitArray.length; k++) {
                            final String BaseURL = "https://www.sytenex.com/images/";

                            final NetworkImageView networkImageView = new NetworkImageView(Post_Ad_Page.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(240, 1000);
                            params.setMargins(15, 0, 0, 0);
                            networkImageView.setLayoutParams(params);


                            String imageURL = BaseURL + SplitArray[k].replace(".", "_th.");

                            imageLoader = ImageLoaderHolder.getInstance(getApplicationContext()).getImageLoader();
                            imageLoader.get(imageURL, ImageLoader.getImageListener(networkImageView,
                                    R.drawable.edit_camera_icon, R.drawable.edit_camera_icon));
                            networkImageView.setImageUrl(imageURL, imageLoader);
                            networkImageView.setTag(SplitArray[k]);
                            llMultiImgHolder1.addView(networkImageView);
                            if (imageCount > 1) {
                                networkImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        String image_Name = networkImageView.getTag() + "";


                                        showDeleteDialog(image_Name);
                                    }
                                });
                            }


                        }
                    } else {
                        Toast.makeText(Post_Ad_Page.this, "Image not deleted", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(Post_Ad_Page.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        }
    }


    // post to network task
    private class ImageReloadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... args) {
            return sendDeleteRequest();

        }

        private String sendDeleteRequest() {

            try {
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost("https://www.sytenex.com/sytenex_app/ci_delete_image.php");

                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntity.addPart("ad_id", new StringBody(adId));
                multipartEntity.addPart("img_del", new StringBody(deleteImageName));

                httpPost.setEntity(multipartEntity);

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity httpEntity = response.getEntity();
                serverResponse = EntityUtils.toString(httpEntity);
            } catch (Exception e) {
                serverResponse = null;
            }

            return serverResponse;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    boolean err = jsonObj.getBoolean("error");

                    imageCount = jsonObj.getInt("Img_count");
                    String imageNames = jsonObj.getString("all_image_name");
                    String[] SplitArray = imageNames.split(",");

                    if (!err) {



                        llMultiImgHolder1.removeAllViews();
                        //  Image View for Image Set
                        for (int k = 0; k < SplitArray.length; k++) {
                            final String BaseURL = "https://www.sytenex.com/images/";

                            final NetworkImageView networkImageView = new NetworkImageView(Post_Ad_Page.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(240, 1000);
                            params.setMargins(15, 0, 0, 0);
                            networkImageView.setLayoutParams(params);


                            String imageURL = BaseURL + SplitArray[k].replace(".", "_th.");

                            imageLoader = ImageLoaderHolder.getInstance(getApplicationContext()).getImageLoader();
                            imageLoader.get(imageURL, ImageLoader.getImageListener(networkImageView,
                                    R.drawable.edit_camera_icon, R.drawable.edit_camera_icon));
                            networkImageView.setImageUrl(imageURL, imageLoader);
                            networkImageView.setTag(SplitArray[k]);
                            llMultiImgHolder1.addView(networkImageView);

                            networkImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    String image_Name = networkImageView.getTag() + "";


                                    showDeleteDialog(image_Name);
                                }
                            });


                        }
                    } else {
                        Toast.makeText(Post_Ad_Page.this, "Image not deleted", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(Post_Ad_Page.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        }
    }


    // image upload
    private class ImageUploadTask extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... args) {
            int pos = Integer.parseInt(args[0]);
            String name = args[1];
            return uploadImage(String.valueOf(pos), name);

        }

        private String uploadImage(String indexText, String fileName) {
            // indexText is the queue position as text, and fileName is the name given to the
            // multipart file part.
            int pos = Integer.parseInt(indexText);
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://www.sytenex.com/sytenex_app/ci_image.php");
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                // decodeFile returns null for a missing or unreadable file. compress then throws,
                // the catch returns null, and the chain still moves on to the next path.
                Bitmap bm = BitmapFactory.decodeFile(imagePaths.get(pos));
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Re-encodes at JPEG quality 70 out of 100 before sending, whatever the source
                // format.
                bm.compress(Bitmap.CompressFormat.JPEG, 70, bos);

                byte[] data1 = bos.toByteArray();
                ByteArrayBody bab = new ByteArrayBody(data1, "image/jpeg", fileName);
                reqEntity.addPart("image", bab);
                // A new ad has no id yet, so its first upload goes without "ad", and onPostExecute
                // adopts the "ad_id" that the reply carries.
                if (adId != null) {
                    reqEntity.addPart("ad", new StringBody(adId));
                }
                reqEntity.addPart("mobile", new StringBody(mobile));
                httpPost.setEntity(reqEntity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();
                serverResponse = EntityUtils.toString(resEntity);
            } catch (Exception e) {
                serverResponse = null;
            }
            return serverResponse;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(Post_Ad_Page.this, null, null);

            ProgressBar progressBar = new ProgressBar(Post_Ad_Page.this, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), android.graphics.PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before the null check, so the spinner goes away even when the upload
            // failed.
            progressDialog.dismiss();
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    boolean err = jsonObj.getBoolean("error");

                    // isNull is true for a missing key or a JSON null, which leaves adId as it
                    // was. Otherwise the returned id is used by later uploads, deletes and the
                    // final post.
                    if (!jsonObj.isNull("ad_id")) {
                        adId = jsonObj.getString("ad_id");
                    }

                    // Count and names are read before "error" is checked. A reply without them
                    // skips to the empty catch, and the chain still continues below.
                    imageCount = jsonObj.getInt("Img_count");
                    String imageNames = jsonObj.getString("Img_Name");
                    String[] SplitArray = imageNames.split(",");

                    if (!err) {


                        llMultiImgHolder1.removeAllViews();
                        //  Image View for Image Set
                        for (int k = 0; k < SplitArray.length; k++) {
                            final String BaseURL = "https://www.sytenex.com/images/";

                            final NetworkImageView networkImageView = new NetworkImageView(Post_Ad_Page.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(240, 1000);
                            params.setMargins(15, 0, 0, 0);
                            networkImageView.setLayoutParams(params);


                            String imageURL = BaseURL + SplitArray[k].replace(".", "_th.");

                            imageLoader = ImageLoaderHolder.getInstance(getApplicationContext()).getImageLoader();
                            imageLoader.get(imageURL, ImageLoader.getImageListener(networkImageView,
                                    R.drawable.edit_camera_icon, R.drawable.edit_camera_icon));
                            networkImageView.setImageUrl(imageURL, imageLoader);
                            networkImageView.setTag(SplitArray[k]);
                            llMultiImgHolder1.addView(networkImageView);
                            if (imageCount > 1) {
                                networkImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        String image_Name = networkImageView.getTag() + "";


                                        showDeleteDialog(image_Name);
                                    }
                                });
                            }


                        }
                    } else {
                        Toast.makeText(Post_Ad_Page.this, "Your ad not updated with us", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }

            // upload the next queued image, if any; a failed one (no reply, or no JSON) is not
            // sent again
            index++;
            if (index < imagePaths.size())
                new ImageUploadTask().execute(index + "", "gallery" + index + ".jpg");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen's start to Google Analytics' activity tracking, paired with the stop
        // report in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
