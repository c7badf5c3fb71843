/*
 * Shows the detail page of one classified ad. onCreate reads the ad from the launching Intent's
 * extras, fills the title, price, image pager, address, description and map, and works out the
 * viewer's distance. It also starts network work: Volley requests for custom fields, a view count
 * and the viewer's block status, whose callback then starts the daily response-limit check, plus a
 * task that fetches the advertiser's image. Call, message, reply and share go through a
 * runtime-permission gate and a login check kept in SharedPreferences, then post a response
 * record; message and reply then chain an SMS post. Permission results come back through
 * onRequestPermissionsResult, which resumes the granted path or explains and offers the settings
 * page.
 */
package com.sytenex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pkmmte.view.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Category_Detail extends AppCompatActivity {

    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult compares against them
     * to decide whether to resume the call, the message or the share, so they must stay distinct.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 0;
    private static final int MY_PERMISSIONS_REQUEST_READ_SMS = 1;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 10;

    /**
     * Built as a tel: URI right before each call. It is static, so every instance of this activity
     * shares it.
     */
    public static String callUri;
    /**
     * Set by createImagesDir and read by shareScreenshot to build the screenshot path. It stays
     * null until createImagesDir has run once.
     */
    static File imagesDir;
    /**
     * One dot label per image, indexed by pager position. The page listener recolours them, so its
     * length, taken from imageCount, must cover every page the adapter can show.
     */
    static TextView[] dotViews;
    /**
     * Comes from the image_count extra rather than from the parsed image list. It sizes dotViews
     * and bounds the recolouring loops.
     */
    public static int imageCount;
    ViewPager imagePager;
    CategoryImagePagerAdapter imageAdapter;
    ProductGridAdapter helper;
    LinearLayout tipsLayout;
    LinearLayout pleaseWaitLayout;
    LinearLayout contactLayout;
    LinearLayout messageLayout;
    TextView pleaseWaitText;
    private GoogleMap map;
    private LinearLayout dotsLayout;
    private LinearLayout adContainer;
    /**
     * Loop bounds kept as fields. The response loops of both loadCustomFields and checkBlockedUser
     * reuse them.
     */
    private int itemCount;
    private int itemIndex;
    /**
     * The viewer's own coordinates as strings from the latit/longit extras. Both "0.0" or both
     * "Unknown" mean there is no location. They are forwarded unchanged to the map page.
     */
    private String latitudeText;
    private String longitudeText;
    /**
     * The last user_email and message pair parsed by checkBlockedUser. Both values are also saved
     * to the UserStatus preferences.
     */
    String responseMessage;
    String responseEmail;
    /**
     * Whole kilometres between viewer and ad, truncated from distanceBetween. It is passed to the
     * map page as diskm.
     */
    static int distanceKm;
    /**
     * Code for the listing that opened this page ("C", "N" or "S"). navigateBack chooses its
     * target from it and rebuilds that listing from keyId, adding majorCatId for "N".
     */
    String secret;
    String majorCatId;
    String keyId;
    public static String userId;
    public static String userName;
    public static String userEmail;
    public static String distance;
    /**
     * The advertiser's number from the mobile_no extra. It feeds the tel: URI, the SMS receiver
     * field and the extras sent to the profile, map and image pages.
     */
    public static String mobileNo = null;
    /**
     * Comma-separated image file names. The literal string "null" means the ad has no images and
     * hides the image section.
     */
    public String viewImages = null;
    /**
     * Address parts taken from the extras. bindViews joins them into one line and, for most parts,
     * treats both "" and the string "null" as missing.
     */
    public String address1 = null;
    public String address2 = null;
    public String address3 = null;
    public String address4 = null;
    public String address6 = null;
    public String adId = null;
    String itemName = null;
    String price = null;
    String userMobile;
    /**
     * The part after the first '-' in the stored profile mobile. It is set just before a message
     * or reply and sent as sender_mobile by SmsTask.
     */
    String senderMobile;
    String email;
    /**
     * Email saved under UserStatus by checkBlockedUser. Several tasks re-read it from preferences
     * before they post.
     */
    String statusEmail;
    /**
     * The value stored under "ip" in the Proxy preferences. It is read together with senderMobile
     * and sent as "ip" by SmsTask.
     */
    String proxyIp;
    /**
     * The part after the first '-' in the stored profile mobile, sent to the block check. It stays
     * null when the stored value contains no '-'.
     */
    String mobileSuffix;
    public String description;
    TextView distanceView;
    TextView reportAdView;
    /**
     * The ad's position, parsed from the latitude/longitude extras; the map marker, camera and
     * distance all use it. Being static, it is shared by all instances, and each onCreate
     * overwrites it.
     */
    public static double longitude = 0.0;
    public static double latitude = 0.0;
    String[] customLabels;
    String[] customValues;
    public static String userImage;
    CircularImageView userAvatar;
    ImageView userPic;
    AdView adView;
    /**
     * Block message from the UserStatus preferences. checkBlockedUser refreshes it, and the call
     * and reply paths re-read it.
     */
    String blockStatus;
    /**
     * The advertiser's thumbnail URL. UserDetailTask sets it, and every profile-page launch passes
     * it as userImage; it is null until that task succeeds.
     */
    String userImageUrl;
    // Google analytics code
    Tracker analyticsTracker;
    /**
     * Reset to 0 two seconds after a back press that leaves this page.
     */
    int backPressState = 0;
    /**
     * Full-size image URLs built from viewImages, in the same order, and handed to the pager
     * adapter.
     */
    ArrayList<String> imageUrls;
    /**
     * Re-read from SessionTable before every call, message and reply, so a login done on another
     * screen takes effect on the next click.
     */
    boolean isLoggedIn;
    Button msgButton;
    Button replyButton;
    private double userLatitude;
    private double userLongitude;

    /**
     * Degree/radian converters used by distanceBetween. 180 degrees maps to π and back again.
     */
    private static double toRadians(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double toDegrees(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Great-circle distance by the spherical law of cosines. acos gives the central angle, which
     * is converted to degrees; times 60 nautical miles per degree and 1.1515 this gives statute
     * miles, and unit "K" converts to kilometres. For two points one degree of latitude apart on
     * the same meridian, acos(cos 1°) = 1°, giving 60 × 1.1515 = 69.09 miles, or about 111.19 km.
     */
    private static double distanceBetween(double lat1, double lon1,
                                          double lat2, double lon2, String unit) {
        double sinLat1 = Math.sin(toRadians(lat1));
        double sinLat2 = Math.sin(toRadians(lat2));
        double cosLat1 = Math.cos(toRadians(lat1));
        double cosLat2 = Math.cos(toRadians(lat2));
        double cosDiffLon = Math.cos(toRadians(lon1 - lon2));
        // The sum is the cosine of the central angle. For identical points it is 1, so acos yields
        // 0 and the distance is 0.
        double dist = toDegrees(Math.acos(sinLat1 * sinLat2 + cosLat1 * cosLat2
                * cosDiffLon)) * 60 * 1.1515;
        // Only the exact string "K" triggers the conversion; any other unit returns miles. unit
        // must be non-null because equals is called on it.
        if (unit.equals("K")) {
            dist *= 1.609344;
        }
        return dist;
    }

    /**
     * Loads the advertiser's thumbnail into the given view asynchronously with Ion, and userImage
     * must already be set. Every dot in the stored path becomes "_th.", so "/u/pic.jpg" becomes
     * "/u/pic_th.jpg". If the load fails, the bundled user_photo drawable is shown instead.
     */
    private void loadUserImage(final CircularImageView imageView) {
        String imageUrl = "https://img.adboard.example" + userImage.replace(".", "_th.");

        Ion.with(this)
                .load(imageUrl)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if (e == null) {
                            imageView.setImageBitmap(result);
                        } else {
                            imageView.setImageResource(R.drawable.user_photo);
                        }
                    }
                });
    }

    /**
     * Makes sure a dot-prefixed folder exists under the public Pictures directory and stores it in
     * imagesDir. It returns true if the folder already existed or mkdirs created it, and false if
     * creation failed; shareScreenshot ignores the result.
     */
    public static boolean createImagesDir() {
        String path = Environment.DIRECTORY_PICTURES;
        imagesDir = new File(Environment.getExternalStoragePublicDirectory(path), ".CIImages");
        if (!imagesDir.exists()) {
            return imagesDir.mkdirs();
        }
        return true;
    }

    /**
     * Returns to the listing that opened this page by starting it again with the key it needs,
     * then finishes this activity. An unrecognised code just finishes. secret must be non-null,
     * since equals is called on it.
     */
    private void navigateBack() {
        if (secret.equals("C")) {

            // Category listings only need the item key.
            Intent backIntent = new Intent(this, Category_Listing.class);
            backIntent.putExtra("item", keyId);
            startActivity(backIntent);
            finish();
        } else if (secret.equals("N")) {

            // Listings without images also need the major category id.
            Intent backIntent = new Intent(this, Non_Image_Listing.class);
            backIntent.putExtra("item", keyId);
            backIntent.putExtra("majorCatid", majorCatId);
            startActivity(backIntent);
            finish();

        } else if (secret.equals("S")) {

            // Search listings take the key back as search_data.
            Intent backIntent = new Intent(this, Search_Listing.class);
            backIntent.putExtra("search_data", keyId);
            startActivity(backIntent);
            finish();

        } else {
            finish();
        }
    }

    private void recordAdView() {
        // The ad id travels in the query string; the POST body is null.
        String URL = "https://www.adboard.example/adboard_app/ci_ad_views.php?ad_id=" + adId;
        JsonObjectRequest showRequest = new JsonObjectRequest(Request.Method.POST, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // The error flag is read and discarded; a missing field is caught silently.
                    response.getBoolean("error");

                } catch (Exception ex) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed view count is logged only and does not affect the page.
                VolleyLog.d("Category_Detail", "Error: " + error.getMessage());
            }
        });
        if (AppController.getInstance() == null) {
        }
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(showRequest, "tag_json_arry");
    }

    /**
     * Captures the whole window as a bitmap, saves it as a JPEG in imagesDir, and opens a share
     * chooser. The share carries the file, the item name as subject, and a link built from adId.
     * On M and later it must only run once storage write permission is held, which
     * requestStorageAndShare and the permission callback check.
     */
    private void shareScreenshot() {
        createImagesDir();
        // Image naming and path  to include sd card  appending name you choose for file
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // Names have one-second resolution. Two shares within the same second write to the same
        // file, and the later one overwrites the earlier.
        String path = imagesDir.getPath() + File.separator + "Image_" + timeStamp + ".jpg";
        // create bitmap screen capture
        View v1 = getWindow().getDecorView().getRootView();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The root view is measured and laid out at full display size before drawing, so the
        // bitmap has the screen's pixel width and height.
        v1.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        v1.layout(0, 0, v1.getMeasuredWidth(), v1.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(v1.getMeasuredWidth(), v1.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v1.draw(canvas);
        File imageFile = new File(path);
        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 90;
            // JPEG at quality 90 out of 100 keeps the file smaller than PNG for a full-screen
            // capture.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {

        }
        // share Intent start
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, itemName);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        share.putExtra(Intent.EXTRA_TEXT, "Hi, check what I just found - " + itemName + "  https://www.adboard.example/detail.php?id=" + adId);
        startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Fetches the ad's custom fields as a JSON array and appends one black 15sp TextView per entry
     * to tipsLayout. An entry that fails to parse is skipped on its own, and a failed request adds
     * nothing.
     */
    private void loadCustomFields() {
        // Creating volley request obj
        String URL = "https://www.adboard.example/adboard_app/ci_custome_fields.php?ad_id=" + adId;
        JsonArrayRequest showRequest = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Parsing json
                        itemCount = response.length();
                        // Sized to the response length, and reset on each response.
                        customLabels = new String[itemCount];
                        customValues = new String[itemCount];
                        for (itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                            try {

                                JSONObject object = (JSONObject) response.get(itemIndex);
                                LinearLayout itemLayout = new LinearLayout(Category_Detail.this);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Margins are in pixels, 25 on each side.
                                params.setMargins(25, 0, 25, 0);
                                itemLayout.setLayoutParams(params);
                                itemLayout.setGravity(Gravity.CENTER_VERTICAL);
                                TextView textView = new TextView(Category_Detail.this);
                                textView.setTextColor(Color.BLACK);
                                textView.setGravity(Gravity.START);
                                textView.setTextSize(15);
                                // The label passes through Html.fromHtml so any markup in it
                                // renders as text. For example, label "Size" and value "Large"
                                // give "Size : Large".
                                String title = Html.fromHtml(object.getString("custome_label")) + " : " + object.getString("custom_ad_values");
                                textView.setText(title);
                                tipsLayout.addView(textView);
                            } catch (Exception ex) {

                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(showRequest, "tag_json_arry");
        AppController.getInstance().getRequestQueue().getCache().remove(String.valueOf(showRequest));
    }

    /**
     * Asks the server about the viewer's email and mobile suffix. For each returned object it
     * saves user_email and message to UserStatus and copies them into statusEmail and blockStatus,
     * so with several objects the last one wins. After the loop, even for an empty array, it
     * starts ResponseCountTask; if the request fails, that task never starts.
     */
    private void checkBlockedUser() {
        // Creating volley request obj
        String URL = "https://www.adboard.example/adboard_app/ci_check_block.php?email=" + email + "&mobile=" + mobileSuffix;
        JsonArrayRequest showRequest = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Parsing json
                        itemCount = response.length();
                        for (itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                            try {

                                JSONObject object = (JSONObject) response.get(itemIndex);
                                responseEmail = object.getString("user_email");
                                responseMessage = object.getString("message");
                                Log.i("HelloE", responseEmail + responseMessage);

                                SharedPreferences mUserStatusPrefs = getSharedPreferences("UserStatus", MODE_PRIVATE);
                                SharedPreferences.Editor mEmailResEditor = mUserStatusPrefs.edit();
                                // Each edit() call returns a separate editor, and each one commits
                                // a single key synchronously. Both values are therefore written
                                // before they are read back below.
                                SharedPreferences.Editor mBlockResEditor = mUserStatusPrefs.edit();
                                mBlockResEditor.putString("email", responseEmail);
                                mEmailResEditor.putString("block", responseMessage);
                                mEmailResEditor.commit();
                                mBlockResEditor.commit();

                                statusEmail = getSharedPreferences("UserStatus", MODE_PRIVATE)
                                        .getString("email", "");
                                blockStatus = getSharedPreferences("UserStatus", MODE_PRIVATE)
                                        .getString("block", "");

                            } catch (Exception ex) {

                            }
                        }
                        // Started only after the saves above, so the limit check reads this
                        // visit's email from preferences.
                        new ResponseCountTask().execute();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(showRequest, "tag_json_arry");
        AppController.getInstance().getRequestQueue().getCache().remove(String.valueOf(showRequest));
    }

    /**
     * Entry point for the call button. On M and later without CALL_PHONE it only requests the
     * permission, and the rest resumes in onRequestPermissionsResult. Otherwise it dials the
     * advertiser at once, then either records the call when logged in or opens the login page with
     * secretid "2". The call starts before the login check.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void callUser() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            int hasCallPermission = ContextCompat.checkSelfPermission(Category_Detail.this, android.Manifest.permission.CALL_PHONE);

            if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
                // MY_PERMISSIONS_REQUEST_CALL_PHONE is an
                // app-defined int constant. The callback method gets the
                // result of the request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Category_Detail.this, android.Manifest.permission.CALL_PHONE)) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(Category_Detail.this);
                    ActivityCompat.requestPermissions(Category_Detail.this,
                            new String[]{android.Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    ActivityCompat.requestPermissions(Category_Detail.this,
                            new String[]{android.Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }
            } else {
                // The number gets a +91 prefix inside a tel: URI, so mobile 12345 gives
                // tel:+9112345.
                callUri = "tel:+91" + mobileNo;
                Intent call = new Intent(Intent.ACTION_CALL);
                call.setData(Uri.parse(callUri));
                // Permission is checked again right before ACTION_CALL. If it is not granted, the
                // method returns without calling or recording anything.
                if (ActivityCompat.checkSelfPermission(Category_Detail.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(call);
                isLoggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                        .getBoolean("isLoggedIn", false);

                blockStatus = getSharedPreferences("UserStatus", MODE_PRIVATE)
                        .getString("block", "");
                if (isLoggedIn) {
                    // Posts a call response record in the background; its result is not shown.
                    new CallResponseTask().execute();
                } else {
                    Intent loginPage = new Intent(Category_Detail.this, Login_Page.class);
                    // secretid "2" is the same value every login redirect on this page sends.
                    loginPage.putExtra("secretid", "2");
                    startActivity(loginPage);
                }
            }

        } else {
            // Pre-Marshmallow
            callUri = "tel:+91" + mobileNo;
            // Before M the permission is granted at install time, so this branch goes straight to
            // the same steps as the granted branch above.
            Intent call = new Intent(Intent.ACTION_CALL);
            call.setData(Uri.parse(callUri));
            if (ActivityCompat.checkSelfPermission(Category_Detail.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(call);
            isLoggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                    .getBoolean("isLoggedIn", false);
            blockStatus = getSharedPreferences("UserStatus", MODE_PRIVATE)
                    .getString("block", "");
            if (isLoggedIn) {

                new CallResponseTask().execute();
            } else {
                Intent loginPage = new Intent(Category_Detail.this, Login_Page.class);
                loginPage.putExtra("secretid", "2");
                startActivity(loginPage);
            }
        }

    }

    /**
     * Entry point for the message button, gated on READ_SMS on M and later in the same way
     * callUser is gated on CALL_PHONE. When logged in with a non-empty profile mobile, it fills
     * senderMobile and proxyIp from preferences before starting MessageResponseTask, which then
     * chains SmsTask. With an empty profile mobile the task runs with whatever senderMobile
     * already holds.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void messageUser() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            int hasSmsPermission = ContextCompat.checkSelfPermission(Category_Detail.this, android.Manifest.permission.READ_SMS);

            if (hasSmsPermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(Category_Detail.this, android.Manifest.permission.READ_SMS)) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(Category_Detail.this);
                    ActivityCompat.requestPermissions(Category_Detail.this,
                            new String[]{android.Manifest.permission.READ_SMS},
                            MY_PERMISSIONS_REQUEST_READ_SMS);
                } else {
                    ActivityCompat.requestPermissions(Category_Detail.this,
                            new String[]{android.Manifest.permission.READ_SMS},
                            MY_PERMISSIONS_REQUEST_READ_SMS);
                }
            } else {
                isLoggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                        .getBoolean("isLoggedIn", false);
                if (isLoggedIn) {
                    SharedPreferences itemPrefs = getSharedPreferences("MeriProfile", MODE_PRIVATE);
                    // An empty u_mobile skips the tokenizing, which would otherwise fail on the
                    // second nextToken.
                    if (!itemPrefs.getString("u_mobile", "").equals("")) {
                        userMobile = getSharedPreferences("MeriProfile", MODE_PRIVATE)
                                .getString("u_mobile", "");
                        proxyIp = getSharedPreferences("Proxy", MODE_PRIVATE)
                                .getString("ip", "");
                        // The tokenizer keeps the second '-'-separated part, so "cc-12345" gives
                        // "12345". A value without '-' throws NoSuchElementException from the
                        // second nextToken.
                        StringTokenizer stringItem = new StringTokenizer(userMobile, "-");
                        stringItem.nextToken();
                        senderMobile = stringItem.nextToken();
                    }
                    new MessageResponseTask().execute();
                } else {
                    Intent loginPage = new Intent(Category_Detail.this, Login_Page.class);
                    loginPage.putExtra("secretid", "2");
                    startActivity(loginPage);
                }
            }

        } else {

            // Before M, READ_SMS is an install-time grant, so only the login check applies here.
            isLoggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                    .getBoolean("isLoggedIn", false);
            if (isLoggedIn) {
                SharedPreferences itemPrefs = getSharedPreferences("MeriProfile", MODE_PRIVATE);
                if (!itemPrefs.getString("u_mobile", "").equals("")) {
                    userMobile = getSharedPreferences("MeriProfile", MODE_PRIVATE)
                            .getString("u_mobile", "");
                    proxyIp = getSharedPreferences("Proxy", MODE_PRIVATE)
                            .getString("ip", "");
                    StringTokenizer stringItem = new StringTokenizer(userMobile, "-");
                    stringItem.nextToken();
                    senderMobile = stringItem.nextToken();
                }
                new MessageResponseTask().execute();
            } else {
                Intent loginPage = new Intent(Category_Detail.this, Login_Page.class);
                loginPage.putExtra("secretid", "2");
                startActivity(loginPage);
            }
        }

    }

    /**
     * Shares only after WRITE_EXTERNAL_STORAGE (the screenshot is written to public storage) is
     * granted on M+. Earlier versions share at once.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void requestStorageAndShare() {

        // On M and later the share waits for the permission result; requesting it hands control to
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            int hasExternalStoragePermission = ContextCompat.checkSelfPermission(Category_Detail.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (hasExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(Category_Detail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(Category_Detail.this);
                    ActivityCompat.requestPermissions(Category_Detail.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(Category_Detail.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                shareScreenshot();
            }
        } else {
            shareScreenshot();
        }

    }

    /**
     * Binds the call button, advertiser name, address, description and map.
     */
    public void bindViews() {

        // Everything below shares one try block. An exception anywhere, such as equals on a null
        // userName or address1, skips the rest of the bindings, including the map.
        try {
            ((Button) findViewById(R.id.call_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click sends an analytics event under the "Detail Page" category before
                    // acting.
                    analyticsTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Detail Page")
                            .setAction("Call")
                            .build());
                    callUser();
                }
            });
            TextView userNameText = (TextView) findViewById(R.id.user_name);
            // The extra may hold the literal string "null"; both it and "" show an empty name.
            if (userName.equals("null") || userName.equals("")) {
                userNameText.setText("");
            } else {
                userNameText.setText(userName);
            }
            userNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    analyticsTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Detail Page")
                            .setAction("User Profile")
                            .build());
                    Intent userProfile = new Intent(Category_Detail.this, User_Profile_Page.class);
                    userProfile.putExtra("contact_no", mobileNo);
                    userProfile.putExtra("userName", userName);
                    userProfile.putExtra("userEmail", userEmail);
                    userProfile.putExtra("userImage", userImageUrl);
                    startActivity(userProfile);
                }
            });
            TextView userAddressTextView = (TextView) findViewById(R.id.u_addr);
            String userAddressText;
            // For example, with parts A, B, C, D, E all present, this branch ends with "A, B, C,
            // D, E"; with address3 empty it ends with "A, E".
            if (!address1.equals("") && !address1.equals("null")) {
                userAddressText = address1;
                if (!address2.equals("") && !address2.equals("null")) {
                    // This test always holds inside the checks above, so this branch continues
                    // with the check on address3 and address4.
                    if (!address1.equals("") && !address2.equals("")) {
                        userAddressText = address3 + ", " + address4 + ", " + address6;
                        if (!address2.equals("") && !address3.equals("") && !address4.equals("")) {
                            userAddressText = address1 + ", " + address2 + ", " + address3 + ", " + address4 + ", " + address6;
                        } else {
                            // Reached when any of address2, address3 or address4 is empty, leaving
                            // just the first line and address6.
                            userAddressText = address1 + ", " + address6;
                        }
                    } else {
                        userAddressText = address3 + ", " + address4 + ", " + address6;
                    }
                } else {
                    // address2 is missing here. With address1 "A" the line becomes "A, C, D, E".
                    if (!address1.equals("") && !address1.equals("null")) {
                        userAddressText = address1 + ", " + address3 + ", " + address4 + ", " + address6;
                    } else {
                        userAddressText = address3 + ", " + address4 + ", " + address6;
                    }
                }

            } else if (!address2.equals("") && !address2.equals("null")) {
                // address1 is missing but address2 is present, for example "B, C, D, E".
                userAddressText = address2 + ", " + address3 + ", " + address4 + ", " + address6;
            } else {
                // Neither of the first two parts is present. A null address6 drops it, giving "C,
                // D"; otherwise the line is "C, D, E".
                if (address6 == null) {
                    userAddressText = address3 + ", " + address4;
                } else {
                    userAddressText = address3 + ", " + address4 + ", " + address6;
                }

            }
            userAddressTextView.setText(userAddressText);
            // Description view code to show fonts color
            WebView userDescriptionTextView = (WebView) findViewById(R.id.disc);
            String normalStyle = "";
            String normalStyle1 = "";
            String normalStyle2 = "";
            String normalStyle3 = "";
            String normalStyle4 = "";
            String normalStyle5 = "";
            String normalStyle6 = "";
            String normalStyle7 = "";
            String normalStyle8 = "";
            // Title-case entity names are removed, because every normalStyle string is empty, and
            // "&Amp;" becomes "&". replace is case-sensitive, so lowercase forms such as "&nbsp;"
            // are left untouched here.
            String descripText = description.replace("&Nbsp;", normalStyle).replace("&Amp;", "&").replace("&Ndash;", normalStyle1).replace("&Rdquo;", normalStyle2).replace("&Rsquo;", normalStyle3).replace("&Uml;", normalStyle4).replace("&Ldquo;", normalStyle5).replace("&Hellip;", normalStyle6).replace("&Bull;", normalStyle7).replace("&Middot;", normalStyle8);
            String style1 = "<html><body>" + "<font color='#666'>";
            String style2 = "<p align=\"justify\">";
            String style3 = "</p> ";
            String style4 = "</body></html>";
            // The round trip through fromHtml and toHtml turns the description into Android's own
            // HTML, which is then wrapped in a grey, justified page for the WebView.
            String disTitle = style1 + style2 + Html.toHtml(Html.fromHtml(descripText)) + style3 + style4;
            String more = "More..";
            SpannableString ss = new SpannableString(more);
            ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 5, 0);
            // An empty description hides the WebView instead of loading an empty page. description
            // must be non-null.
            if (description.isEmpty()) {
                userDescriptionTextView.setVisibility(View.GONE);
            } else {
                userDescriptionTextView.loadData(disTitle, "text/html", "utf-8");
            }

            // Loading map
            if (map == null) {
                // The map is fetched once and kept in the field. If getMap returns null, the toast
                // shows and the marker call below throws, which the outer catch swallows.
                map = ((MapFragment) getFragmentManager().findFragmentById(
                        R.id.map)).getMap();
                // check if map is created successfully or not
                if (map == null) {
                    Toast.makeText(getApplicationContext(),
                            "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            // The marker and the camera both use the ad's position; the camera zooms to 14 with
            // animation.
            MarkerOptions ciMarker = new MarkerOptions().position(
                    new LatLng(latitude, longitude)).title("");
            map.addMarker(ciMarker);
            LatLng markerPosition = new LatLng(latitude, longitude);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude)).zoom(14f).build();
            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
            // A tap opens the map page with the ad's position, the viewer's raw coordinate
            // strings, the address parts and the truncated distance.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    analyticsTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Detail Page")
                            .setAction("Map")
                            .build());
                    Intent Explore = new Intent(Category_Detail.this, Detail_Map_Page.class);
                    Explore.putExtra("diskm", distanceKm);
                    Explore.putExtra("ad_id", adId);
                    Explore.putExtra("lat", latitude);
                    Explore.putExtra("long", longitude);
                    Explore.putExtra("number", mobileNo);
                    Explore.putExtra("city", address3);
                    Explore.putExtra("country", address6);
                    Explore.putExtra("add1", address1);
                    Explore.putExtra("locality", address2);
                    Explore.putExtra("state", address4);
                    Explore.putExtra("latitu", latitudeText);
                    Explore.putExtra("longitu", longitudeText);
                    Log.i("mapdataclick", distanceKm + "***" + adId + "***" + latitude + "***" + longitude + "***" + mobileNo + "***" + address3 + "***" + address6 + "***" + address1 + "***" + address2 + "***" + latitudeText + "***" + longitudeText + "***" + address4);
                    startActivity(Explore);
                }

            });
        } catch (Exception ex) {

        }
    }

    /**
     * Pops a fragment from the activity's back stack if there is one. Otherwise it returns to the
     * source listing through navigateBack and schedules backPressState to be reset to 0 after 2000
     * ms.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        } else {
            navigateBack();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressState = 0;
                }
            }, 2000);
        }
    }

    /**
     * Builds the page in a fixed order: analytics, view lookups, profile preferences, banner ad,
     * Intent extras, then the network calls and bindings that read those extras, then distance,
     * title, price and images. All extras must be present, because getExtras() is dereferenced
     * directly and the latitude/longitude strings are parsed as doubles.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_page_activity);
        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        analyticsTracker = application.getTracker(AppController.TrackerId.APP_TRACKER);
        // For Screen tracking
        analyticsTracker.setScreenName("Category_Detail");
        analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
        // Advertising-id collection is switched on for this tracker.
        analyticsTracker.enableAdvertisingIdCollection(true);
        dotsLayout = (LinearLayout) findViewById(R.id.CountDots);
        adContainer = (LinearLayout) findViewById(R.id.mobad);
        imagePager = (ViewPager) findViewById(R.id.pager);
        helper = new ProductGridAdapter();
        messageLayout = (LinearLayout) findViewById(R.id.my_message);
        msgButton = (Button) findViewById(R.id.msg_button);
        replyButton = (Button) findViewById(R.id.reply_button);
        userAvatar = (CircularImageView) findViewById(R.id.imgNetwork2);
        userPic = (ImageView) findViewById(R.id.user_pic);
        distanceView = (TextView) findViewById(R.id.dista);
        tipsLayout = (LinearLayout) findViewById(R.id.mtips);
        pleaseWaitLayout = (LinearLayout) findViewById(R.id.pw);
        contactLayout = (LinearLayout) findViewById(R.id.cem);
        pleaseWaitText = (TextView) findViewById(R.id.pw_text);
        userMobile = getSharedPreferences("MeriProfile", MODE_PRIVATE)
                .getString("u_mobile", "");
        // The profile mobile is stored as two '-'-separated parts, and the part after the first
        // '-' is the suffix. With no '-', the split has one element, index 1 throws, and
        // mobileSuffix stays null.
        String[] currentMobile = userMobile.split("-");
        try {
            mobileSuffix = currentMobile[1];

        } catch (Exception ex) {

        }
        email = getSharedPreferences("EmailTable", MODE_PRIVATE)
                .getString("email", "");
        adView = new AdView(getApplicationContext());
        // MATCH_PARENT is -1, which AdSize reads as full width; the height is 300 dp.
        adView.setAdSize(new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        adView.setAdUnitId(getString(R.string.detail_native_ad_id));
        // Blocking descendant focus keeps the ad's views from taking focus away from the page.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        reportAdView = (TextView) findViewById(R.id.re_ad);

        reportAdView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Ad Report")
                        .build());
                Toast.makeText(getApplicationContext(), " please wait", Toast.LENGTH_LONG).show();

                // The report is posted in the background; ReportAdTask hides this link once the
                // server answers with JSON.
                new ReportAdTask().execute();
            }
        });
        ImageView shareView = (ImageView) findViewById(R.id.share_01);
        Intent intent = getIntent();
        // Each getExtras() lookup returns null for a missing key; code below calls methods on most
        // of these values.
        imageCount = intent.getExtras().getInt("image_count");
        viewImages = intent.getExtras().getString("viewImage");
        itemName = intent.getExtras().getString("itemname");
        price = intent.getExtras().getString("price");
        secret = intent.getExtras().getString("secret");
        majorCatId = intent.getExtras().getString("majorCatid");
        keyId = intent.getExtras().getString("keyId");
        distance = intent.getExtras().getString("dist");
        adId = intent.getExtras().getString("id");
        userName = intent.getExtras().getString("userName");
        userEmail = intent.getExtras().getString("userEmail");
        userId = intent.getExtras().getString("user_id");
        description = intent.getExtras().getString("description");
        address1 = intent.getExtras().getString("address1");
        address2 = intent.getExtras().getString("address2");
        address3 = intent.getExtras().getString("address3");
        address4 = intent.getExtras().getString("address4");
        address6 = intent.getExtras().getString("address6");
        mobileNo = intent.getExtras().getString("mobile_no");
        // The ad's coordinates arrive as strings and must be numeric, otherwise parseDouble throws
        // here.
        latitude = Double.parseDouble(intent.getExtras().getString(
                "latitude"));
        longitude = Double.parseDouble(intent.getExtras().getString(
                "longitude"));
        latitudeText = intent.getExtras().getString("latit");
        longitudeText = intent.getExtras().getString("longit");
        // ResponseCountTask reads UserStatus "email", so it starts once checkBlockedUser has
        // saved the value of this visit.
        checkBlockedUser();
        // These calls start asynchronous work and return at once. bindViews runs synchronously and
        // needs the address, description and coordinates read above.
        loadCustomFields();
        recordAdView();
        bindViews();
        // find the distance between the user and advertiser;
        if (latitudeText.equals("0.0") && longitudeText.equals("0.0") || latitudeText.equals("Unknown") && longitudeText.equals("Unknown")) {
            distanceView.setText("");
        } else {
            userLatitude = Double.parseDouble(latitudeText);
            userLongitude = Double.parseDouble(longitudeText);
            // The cast truncates: 0.8 km gives 0 and shows "few meters from you", 42.7 km gives
            // "42 kms from you", and anything above 100 km stays blank.
            distanceKm = (int) distanceBetween(userLatitude, userLongitude, latitude, longitude, "K");
            if (distanceKm == 0) {
                distanceView.setText("few meters from you");
            } else {
                if (distanceKm > 100) {
                    distanceView.setText("");
                } else {
                    distanceView.setText(distanceKm + " kms from you");
                }

            }
        }
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Detail Share")
                        .build());
                requestStorageAndShare();
            }
        });
        // Fetches the advertiser's image in the background; until it succeeds the placeholder
        // userPic stays visible.
        new UserDetailTask().execute();
        msgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Message")
                        .build());
                messageUser();
            }
        });
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Reply")
                        .build());
                // Reply follows messageUser's logged-in path without a permission gate. It fills
                // senderMobile and proxyIp when a profile mobile exists, then starts
                // ReplyResponseTask, which chains SmsTask.
                isLoggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                        .getBoolean("isLoggedIn", false);
                if (isLoggedIn) {
                    SharedPreferences itemPrefs = getSharedPreferences("MeriProfile", MODE_PRIVATE);
                    if (!itemPrefs.getString("u_mobile", "").equals("")) {
                        userMobile = getSharedPreferences("MeriProfile", MODE_PRIVATE)
                                .getString("u_mobile", "");
                        proxyIp = getSharedPreferences("Proxy", MODE_PRIVATE)
                                .getString("ip", "");
                        StringTokenizer stringItem = new StringTokenizer(userMobile, "-");
                        stringItem.nextToken();
                        // Same tokenizing as messageUser: "cc-12345" gives "12345", and a stored
                        // value without '-' throws here.
                        senderMobile = stringItem.nextToken();
                    } else {
                        Log.e("Nothing", "Nothing do that");
                    }
                    blockStatus = getSharedPreferences("UserStatus", MODE_PRIVATE)
                            .getString("block", "");

                    new ReplyResponseTask().execute();
                } else {
                    Intent loginPage = new Intent(Category_Detail.this, Login_Page.class);
                    loginPage.putExtra("secretid", "2");
                    startActivity(loginPage);
                }
            }
        });
        // The placeholder picture opens the advertiser's profile too; userImageUrl is passed even
        // if still null.
        userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("User Profile")
                        .build());
                Intent userProfile = new Intent(Category_Detail.this, User_Profile_Page.class);
                userProfile.putExtra("contact_no", mobileNo);
                userProfile.putExtra("userName", userName);
                userProfile.putExtra("userEmail", userEmail);
                userProfile.putExtra("userImage", userImageUrl);
                startActivity(userProfile);
            }
        });
        WebView headerView = (WebView) findViewById(R.id.p_title);
        String htmlStyle1 = "<html><body>" + "<font color='#666'>";
        String htmlStyle2 = "<p align=\"justify\">";
        String htmlStyle3 = "</p> ";
        String htmlStyle4 = "</body></html>";
        // The item name is HTML-escaped before embedding, so characters such as < or & show
        // literally, in bold.
        String normalTitle = htmlStyle1 + htmlStyle2 + "<b>" + TextUtils.htmlEncode(itemName) + "</b>" + htmlStyle3 + htmlStyle4;
        headerView.loadData(normalTitle, "text/html", "utf-8");
        TextView priceView = (TextView) findViewById(R.id.p_price);
        // Any of these placeholder strings hides the price. Any other value must parse as a
        // double.
        if (price.isEmpty() || price.equals("0") || price.equals("") || price.equals("Negotiable") || price.equals("00") || price.equals("null") || price.equals(".00") || price.equals("00.00") || price.equals("0.00")) {
            priceView.setVisibility(View.GONE);
        } else {
            // With several grouping separators, DecimalFormat uses only the interval after the
            // last one, so groups are of three. The pattern has no fraction digits and rounds
            // half-even: 250000 gives "250,000", and 1500.5 gives "1,500".
            DecimalFormat formatter = new DecimalFormat("##,##,###");
            double priceValue = Double.parseDouble(price);
            String formattedPrice = formatter.format(priceValue);
            // fromHtml turns the numeric entity into a character, which is placed before the
            // formatted amount.
            priceView.setText(Html.fromHtml("&#8377;") + formattedPrice);
        }
        // The literal string "null" hides the whole image section; viewImages must be non-null for
        // this check.
        if (viewImages.equals("null")) {
            LinearLayout imageSection = (LinearLayout) findViewById(R.id.item_image);
            imageSection.setVisibility(View.GONE);
        } else {
            imageUrls = new ArrayList<String>();
            String[] splitImages = viewImages.split(",");
            for (int i = 0; i < splitImages.length; i++) {
                // Every dot in a name becomes "_large.", so "car.jpg" becomes "car_large.jpg", and
                // "a.b.jpg" becomes "a_large.b_large.jpg".
                imageUrls.add("https://img.adboard.example/images/" + splitImages[i].replace(".", "_large."));
            }
            // Each dot is a bold 45sp "." label, grey until its page is shown.
            dotViews = new TextView[imageCount];
            for (int i = 0; i < imageCount; i++) {
                dotViews[i] = new TextView(this);
                dotViews[i].setText(".");
                dotViews[i].setTextSize(45);
                dotViews[i].setTypeface(null, Typeface.BOLD);
                dotViews[i].setTextColor(Color.GRAY);
                dotsLayout.addView(dotViews[i]);
            }
            // The adapter also receives the ad id and mobile number.
            imageAdapter = new CategoryImagePagerAdapter(Category_Detail.this, imageUrls, adId, mobileNo);
            imagePager.setAdapter(imageAdapter);
            // Starts on the first image; the dots turn white once the listener below runs.
            imagePager.setCurrentItem(0, true);
            imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {

                    // Both selection and scrolling paint every dot grey and then the one at
                    // position white. position comes from the pager, so it must stay below
                    // imageCount.
                    for (int i = 0; i < imageCount; i++) {
                        dotViews[i].setTextColor(Color.GRAY);
                    }
                    dotViews[position].setTextColor(Color.WHITE);

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // During a swipe, position is the page on the left of the visible area, so the
                    // highlight follows it until the new page settles.
                    for (int i = 0; i < imageCount; i++) {
                        dotViews[i].setTextColor(Color.GRAY);
                    }

                    dotViews[position].setTextColor(Color.WHITE);

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        ImageView backButton = (ImageView) findViewById(R.id.back_01);
        // The on-screen back arrow skips onBackPressed and its fragment pop, going straight to
        // navigateBack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Detail Back")
                        .build());
                navigateBack();
            }
        });
    }

    /**
     * Resumes the action whose request code came back. If everything was granted, it runs the same
     * steps the action runs when permission was already held. If denied and the system still
     * allows asking, the dialog's OK re-enters callUser, messageUser or requestStorageAndShare,
     * which asks again; otherwise the dialog offers the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // an empty result counts as not granted
            boolean permissionGranted = false;
            // [GRANTED, DENIED] ends false through the break, [GRANTED] ends true, and [] keeps
            // the initial false.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
                permissionGranted = true;
            }
            if (permissionGranted) {
                callUri = "tel:+91" + mobileNo;
                Intent call = new Intent(Intent.ACTION_CALL);
                call.setData(Uri.parse(callUri));
                // Checked again before ACTION_CALL, as in callUser.
                if (ActivityCompat.checkSelfPermission(Category_Detail.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(call);
                isLoggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                        .getBoolean("isLoggedIn", false);
                blockStatus = getSharedPreferences("UserStatus", MODE_PRIVATE)
                        .getString("block", "");
                if (isLoggedIn) {

                    new CallResponseTask().execute();
                } else {
                    Intent loginPage = new Intent(Category_Detail.this, Login_Page.class);
                    loginPage.putExtra("secretid", "2");
                    startActivity(loginPage);
                }
            } else {
                // True when the user has denied before without blocking further prompts, so asking
                // again can still show the system dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Category_Detail.this, Manifest.permission.CALL_PHONE)) {
                    android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(Category_Detail.this);
                    adb.setMessage("AdBoard need to access your Phone Call to continue");
                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            callUser();
                        }
                    });
                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    adb.show();
                } else {
                    // Further prompts are blocked or the system will not show one, so only the
                    // settings page can grant the permission.
                    android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(Category_Detail.this);
                    adb.setMessage("AdBoard need to access your Phone Call to continue");
                    adb.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A package: URI with this app's name opens its details page in system
                            // Settings, where the permission can be turned on.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                        }
                    });
                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    adb.show();
                }
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_READ_SMS) {
            // an empty result counts as not granted
            boolean permissionGranted = false;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
                permissionGranted = true;
            }
            if (permissionGranted) {
                isLoggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                        .getBoolean("isLoggedIn", false);
                if (isLoggedIn) {
                    SharedPreferences itemPrefs = getSharedPreferences("MeriProfile", MODE_PRIVATE);
                    // Same profile-mobile handling as messageUser before starting the message
                    // response.
                    if (!itemPrefs.getString("u_mobile", "").equals("")) {
                        userMobile = getSharedPreferences("MeriProfile", MODE_PRIVATE)
                                .getString("u_mobile", "");
                        proxyIp = getSharedPreferences("Proxy", MODE_PRIVATE)
                                .getString("ip", "");
                        StringTokenizer stringItem = new StringTokenizer(userMobile, "-");
                        stringItem.nextToken();
                        senderMobile = stringItem.nextToken();
                    }

                    new MessageResponseTask().execute();
                } else {
                    Intent loginPage = new Intent(Category_Detail.this, Login_Page.class);
                    loginPage.putExtra("secretid", "2");
                    startActivity(loginPage);
                }
            } else {
                // The OK button calls messageUser, which requests READ_SMS again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Category_Detail.this, Manifest.permission.READ_SMS)) {
                    android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(Category_Detail.this);
                    adb.setMessage("AdBoard need to access your Sms to continue");
                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            messageUser();
                        }
                    });
                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    adb.show();
                } else {
                    android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(Category_Detail.this);
                    adb.setMessage("AdBoard need to access your Sms to continue");
                    adb.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Opens this app's details page in Settings.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                        }
                    });
                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    adb.show();
                }
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // an empty result counts as not granted
            boolean permissionGranted = false;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
                permissionGranted = true;
            }
            if (permissionGranted) {
                // Storage is now writable, so the screenshot share runs directly.
                shareScreenshot();
            } else {
                // The OK button calls requestStorageAndShare, which checks and requests the
                // permission again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Category_Detail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(Category_Detail.this);
                    adb.setMessage("AdBoard need to access your Storage to continue");
                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            requestStorageAndShare();
                        }
                    });
                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    adb.show();
                } else {
                    android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(Category_Detail.this);
                    adb.setMessage("AdBoard need to access your Storage to continue");
                    adb.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Opens this app's details page in Settings.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                        }
                    });
                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    adb.show();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported to Google Analytics so the screen is timed over its visible
        // lifetime.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /* Records a message response for the message user button, then sends the sms request */
    private class MessageResponseTask extends AsyncTask<String, Integer, String> {
        /**
         * Shown from onPreExecute until onPostExecute, on the UI thread.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // ProgressDialog.show gives a dialog whose content is replaced by a bare tinted
            // spinner on a transparent window. It is not cancelable, so the user waits until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(Category_Detail.this, null, null);
            ProgressBar progressBar = new ProgressBar(Category_Detail.this, null,
                    android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return postMessageResponse();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // SmsTask starts whatever the result, including error strings.
            progressDialog.dismiss();
            new SmsTask().execute();
        }

        /**
         * Multipart POST of the ad id, statusEmail, response_source "3" and response_type "3". It
         * returns the body on HTTP 200, an error string with the status code otherwise, or the
         * exception's text. Callers can tell these apart only by their content.
         */
        private String postMessageResponse() {
            String responseString = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.adboard.example/adboard_app/ci_response_live.php");
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long num) {
                            }
                        });
                entity.addPart("ad_id", new StringBody(adId));
                entity.addPart("email", new StringBody(statusEmail));
                entity.addPart("response_source", new StringBody("3"));
                entity.addPart("response_type", new StringBody("3"));
                httpPost.setEntity(entity);
                // Making server call
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (Exception ex) {
                responseString = ex.toString();
            }
            return responseString;
        }
    }

    /* Records a call response for the call user button */
    private class CallResponseTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return postCallResponse();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Sends the viewer email read from EmailTable, with response_type "2". It also refreshes
         * statusEmail from UserStatus on the worker thread.
         */
        private String postCallResponse() {
            String responseString = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.adboard.example/adboard_app/ci_response_live.php");
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long num) {
                            }
                        });
                statusEmail = getSharedPreferences("UserStatus", MODE_PRIVATE)
                        .getString("email", "");
                entity.addPart("ad_id", new StringBody(adId));
                entity.addPart("email", new StringBody(email));
                entity.addPart("response_source", new StringBody("3"));
                entity.addPart("response_type", new StringBody("2"));
                httpPost.setEntity(entity);
                // Making server call
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (Exception ex) {
                responseString = ex.toString();
            }
            return responseString;
        }
    }

    /* Sends the sms after a message or reply response and shows the server's answer */
    private class SmsTask extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(Category_Detail.this, null, null);
            ProgressBar progressBar = new ProgressBar(Category_Detail.this, null,
                    android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return postSms();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed only inside this check. A non-JSON result, such as the error
            // strings from postSms, makes the JSONObject constructor throw, and no toast appears.
            if (result != null) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    // The server's "error" field is shown as the toast text, whatever it says.
                    String responseMessage = object.getString("error");
                    Toast.makeText(Category_Detail.this, responseMessage, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {

                }
            }
        }

        private String postSms() {
            String responseString = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://www.adboard.example/adboard_app/sms_adpost.php");
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });
                // senderMobile and proxyIp are set only by the message and reply paths when a
                // profile mobile exists.
                entity.addPart("sender_mobile", new StringBody(senderMobile));
                entity.addPart("receiver_mobile", new StringBody(mobileNo));
                entity.addPart("ip", new StringBody(proxyIp));
                entity.addPart("ad", new StringBody(adId));
                httpPost.setEntity(entity);
                // Making server call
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
            } catch (Exception ex) {
                responseString = ex.toString();
            }
            return responseString;
        }

    }

    /* Records a reply response for the reply button, then sends the sms request */
    private class ReplyResponseTask extends AsyncTask<String, Integer, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(Category_Detail.this, null, null);
            ProgressBar progressBar = new ProgressBar(Category_Detail.this, null,
                    android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return postReply();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            new SmsTask().execute();
        }

        private String postReply() {
            String responseString = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://www.adboard.example/adboard_app/ci_response_live.php");
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });
                // statusEmail is read fresh from UserStatus on the worker thread and sent with
                // response_type "1".
                statusEmail = getSharedPreferences("UserStatus", MODE_PRIVATE)
                        .getString("email", "");
                entity.addPart("ad_id", new StringBody(adId));
                entity.addPart("email", new StringBody(statusEmail));
                entity.addPart("response_source", new StringBody("3"));
                entity.addPart("response_type", new StringBody("1"));
                httpPost.setEntity(entity);
                // Making server call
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
            } catch (Exception ex) {
                responseString = ex.toString();
            }
            return responseString;
        }

    }

    /* Fetches the advertiser's image and shows it */
    private class UserDetailTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchUserDetail();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    userImage = object.getString("user_image");
                    // This test passes whenever user_image was read; a missing key throws first
                    // and leaves the placeholder visible.
                    if (!userImage.equalsIgnoreCase(null)) {
                        userPic.setVisibility(View.GONE);
                        userAvatar.setVisibility(View.VISIBLE);
                        // The same "_th." rule as loadUserImage, so the stored URL matches the
                        // loaded image.
                        userImageUrl = "https://img.adboard.example" + userImage.replace(".", "_th.");
                        loadUserImage(userAvatar);
                        userAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent userProfile = new Intent(Category_Detail.this, User_Profile_Page.class);
                                userProfile.putExtra("contact_no", mobileNo);
                                userProfile.putExtra("userName", userName);
                                userProfile.putExtra("userEmail", userEmail);
                                userProfile.putExtra("userImage", userImageUrl);
                                startActivity(userProfile);
                            }
                        });
                    }
                } catch (Exception ex) {

                }
            }
        }

        /**
         * Multipart POST of the ad id alone. The reply body is parsed on the UI thread in
         * onPostExecute.
         */
        private String fetchUserDetail() {
            String responseString = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.adboard.example/adboard_app/user_detail.php");
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });
                entity.addPart("ad_id", new StringBody(adId));
                httpPost.setEntity(entity);
                // Making server call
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
            } catch (Exception ex) {
                responseString = ex.toString();
            }
            return responseString;
        }

    }

    /**
     * this task method for fetch response limit
     */
    private class ResponseCountTask extends AsyncTask<String, Integer, String> {
        /**
         * Started only from checkBlockedUser's response callback.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            return fetchResponseCount();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject object = null;
            try {
                // A message of "0" reveals the "visibile" layout and hides pleasewait. Any other
                // value shows pleasewait with the daily-limit notice in dark red. Results that are
                // not JSON, or lack a message field, leave the layout untouched.
                if (result != null) {
                    object = new JSONObject(result);
                    String responseData = object.getString("message");
                    Log.i("HelloMess", responseData + "***" + statusEmail);
                    if (!responseData.equals("0")) {
                        LinearLayout mPleaseWait = (LinearLayout) findViewById(R.id.pleasewait);
                        mPleaseWait.setVisibility(View.VISIBLE);
                        pleaseWaitText.setText("Sorry, you exceeded max response per day limit");
                        pleaseWaitText.setTextColor(getResources().getColor(R.color.darkred));
                    } else {
                        LinearLayout mVisible = (LinearLayout) findViewById(R.id.visibile);
                        LinearLayout mPleaseWait = (LinearLayout) findViewById(R.id.pleasewait);
                        mVisible.setVisibility(View.VISIBLE);
                        mPleaseWait.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {

            }
        }

        private String fetchResponseCount() {
            String responseString = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.adboard.example/adboard_app/ci_response_count_chk.php");
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });
                // Read inside doInBackground after checkBlockedUser committed its values, so the
                // check uses this visit's email, or "" if none was saved.
                statusEmail = getSharedPreferences("UserStatus", MODE_PRIVATE)
                        .getString("email", "");
                entity.addPart("email", new StringBody(statusEmail));
                Log.i("HelloMess", "***" + statusEmail);
                httpPost.setEntity(entity);
                // Making server call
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
            } catch (Exception ex) {
                responseString = ex.toString();
            }
            return responseString;
        }

    }

    /**
     * this task method for post report
     */
    private class ReportAdTask extends AsyncTask<String, Integer, String> {
        /**
         * Runs once per tap on the report link; repeated taps before the answer post repeated
         * reports.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            return postReport();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject object = null;
            try {
                // Any JSON reply with a message field counts as success: the link is hidden and a
                // toast shown, without checking the message value.
                if (result != null) {
                    object = new JSONObject(result);
                    String msg = object.getString("message");
                    reportAdView.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Ad reported successfully", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {

            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        private String postReport() {
            String responseString = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.adboard.example/ci_report_ad.php?");
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });
                // The fixed "report" part accompanies the ad id in the multipart body.
                entity.addPart("ad_id", new StringBody(adId));
                entity.addPart("report", new StringBody("report"));
                httpPost.setEntity(entity);
                // Making server call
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
            } catch (Exception ex) {
                responseString = ex.toString();
            }
            return responseString;
        }

    }

}
