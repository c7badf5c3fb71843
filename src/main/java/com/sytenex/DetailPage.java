/*
 * Shows one listing in full: an image pager with position dots, the title, price, distance, seller
 * details, address, description and a map. onCreate reads the starting Intent's extras into
 * fields, many of them static and so shared by every instance. It then calls setupViews, which
 * relies on those fields already being set. Background work runs alongside: UserDetailTask fetches
 * the seller's image, a Volley request posts a view for the ad, and the call, SMS and report
 * actions each post a small multipart form through their own AsyncTask. Sharing renders the window
 * to a JPEG and hands it to a chooser.
 */
package com.sytenex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pkmmte.view.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DetailPage extends android.support.v7.app.AppCompatActivity {
    private LinearLayout dotsLayout;

    /**
     * Comma-separated image file names from the "viewImage" extra; onCreate turns each one into a
     * full image URL in imageUrls.
     */
    public String viewImages = null;
    String itemName = null, price = null, distanceText;
    public String adId = null;
    /**
     * Static, so each new DetailPage overwrites the value that any other instance or class reads
     * from here.
     */
    public static String userName;
    ViewPager pager;
    DetailGalleryPagerAdapter pagerAdapter;
    ProductGridAdapter helper;
    public String address1 = null, address2 = null, address3 = null, address4 = null, address6 = null, description;
    ArrayList<String> imageUrls;
    ImageView userPicView;
    CircularImageView userImageView;
    Context context;
    Button messageButton;
    LinearLayout messageLayout;
    TextView distanceView;
    String savedEmail;
    public static String userEmail, userImage, userId;
    private GoogleMap googleMap;
    /**
     * smsNumber is rebuilt from mobileNo by both the SMS and the call paths, once with a "tel:"
     * scheme and once without, so its value depends on which path ran last.
     */
    public static String mobileNo = null, smsNumber, itemLocation;
    public static double longitude = 0, latitude = 0;
    /**
     * Set by ensureImageDir; shareScreenshot reads it right after calling that method.
     */
    static File imageDir;
    /**
     * Number of dots to build. It comes from the "image_count" extra, not from the length of the
     * image list.
     */
    public static int imageCount;
    static int distanceKms;
    public static double distance = 0;
    TextView reportAdView;
    /**
     * Computed once, when the instance is created, from whatever static distance holds at that
     * moment. onCreate recomputes it only when a distance extra is present.
     */
    int distanceMeters = (int) (distance * 1000);
    /**
     * Not assigned in this class; it is passed to the gallery adapter as it stands, along with
     * itemLocation.
     */
    public static String itemCategory;
    /**
     * Full thumbnail URL. It stays null until UserDetailTask succeeds, so a profile screen opened
     * earlier receives a null "userImage" extra.
     */
    String userImageUrl;
    /**
     * One bold "." per image; the pager listener colours the current dot white and the rest gray.
     */
    TextView[] dotViews;

    /**
     * Loads the seller thumbnail asynchronously with Ion, inserting "_th" before every dot of
     * userImage; for example "/u/p.jpg" becomes "/u/p_th.jpg" after the host. On any load error
     * the placeholder drawable is shown instead. userImage must be non-null here, or replace
     * throws before the load starts.
     */
    private void loadUserImage(CircularImageView imageView) {
        String cImgUrl = "https://img.listings.example" + userImage.replace(".", "_th.");

        com.koushikdutta.ion.Ion.with(this).load(cImgUrl).asBitmap().setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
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

    /**
     * Points imageDir at a dot-prefixed folder under the shared Pictures directory and creates it
     * if needed. Returns true when the folder exists afterwards. imageDir is assigned even when
     * creation fails.
     */
    public static boolean ensureImageDir() {
        imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".CIImages");
        return imageDir.exists() || imageDir.mkdirs();
    }

    /**
     * POSTs to the view-count endpoint through the app's shared Volley queue, with ad_id in the
     * query string and no JSON body. Failures are only logged at debug level.
     */
    private void requestAdViews() {
        String url = "https://www.listings.example/mobile_app/ci_ad_views.php?ad_id=" + adId;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        // The raw Listener hands the body over as Object, so this cast relies on
                        // JsonObjectRequest delivering a JSONObject.
                        parseResponse((JSONObject) response);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("DetailPage", "Error: " + error.getMessage());

            }
        });

        // Adding request to request queue
        if (AppController.getInstance() == null) {
        }
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "tag_json_arry");
    }

    /**
     * A missing or non-boolean "error" key throws, and the catch drops the exception, so a
     * malformed reply has no visible effect.
     */
    private void parseResponse(JSONObject response) {
        try {
            boolean error = response.getBoolean("error");

        } catch (Exception e) {
        }

    }


    /**
     * Draws the activity's decor view into a bitmap and saves it as a JPEG. It then offers the
     * file to any app that accepts image shares, with the item name and ad link as text.
     */
    private void shareScreenshot() {
        ensureImageDir();
        // File names follow the pattern Image_yyyyMMdd_HHmmss.jpg, so two shares within the same
        // second reuse one name and the second file overwrites the first.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timeStamp = dateFormat.format(new Date());
        String path = imageDir.getPath() + File.separator + "Image_" + timeStamp + ".jpg";
        File imageFile = new File(path);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        final View v = getWindow().getDecorView().getRootView();
        // The root is measured with EXACTLY specs at screen size and laid out again before
        // drawing, so the bitmap matches the display dimensions.
        v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));

        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        // ARGB_8888 takes four bytes per pixel; a 1080×1920 screen, for example, needs 1080×1920×4
        // = 8,294,400 bytes, about 8.3 MB.
        final Bitmap bmp = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        v.draw(canvas);
        OutputStream fout;

        // JPEG quality 90 on a 0–100 scale. Write errors are caught and dropped, and the chooser
        // below still opens with the file URI.
        try {
            fout = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();
        } catch (Exception e) {
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "Subject test");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        share.putExtra(Intent.EXTRA_TEXT, "Hi, check what I just found - " + itemName + "  https://www.listings.example/detail.php?id=" + adId);
        startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Opens the messaging app addressed to mobileNo with the fixed +91 prefix and an empty body.
     * It then closes this page and posts the SMS response record. finish runs before the task
     * starts, but the task still holds this instance and reads savedEmail and adId from it. If
     * startActivity throws, neither finish nor the task runs, and a toast is shown instead.
     */
    protected void sendSms() {
        smsNumber = "+91" + mobileNo;
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("smsto:"));
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.putExtra("address", smsNumber);
        sendIntent.putExtra("sms_body", "");
        try {
            startActivity(sendIntent);
            finish();
            new SmsResponseTask().execute();
        } catch (Exception ex) {
            Toast.makeText(DetailPage.this,
                    "SMS failed, please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the views that depend on the extras read in onCreate: the call button, seller name,
     * address line, description and map. It must run after those fields are set, since it
     * dereferences the address parts and description directly.
     */
    public void setupViews() {

        Button callButton = (Button) findViewById(R.id.call_button);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the static smsNumber field to hold the tel: URI.
                smsNumber = "tel:+91" + mobileNo;
                Intent callIntent1 = new Intent(Intent.ACTION_CALL);
                callIntent1.setData(Uri.parse(smsNumber));
                // The call starts only when CALL_PHONE is already granted; otherwise the click
                // does nothing and no permission request is made. The call response is posted only
                // after the call has been started.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(DetailPage.this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {

                    startActivity(callIntent1);
                    new LiveResponseTask().execute();
                }
            }
        });
        TextView userNameView = (TextView) findViewById(R.id.user_name);
        userNameView.setText(userName);
        // The profile screen receives the current static seller fields and userImageUrl as they
        // stand at click time.
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailPage.this, User_Profile_Page.class);
                intent.putExtra("contact_no", mobileNo);
                intent.putExtra("userName", userName);
                intent.putExtra("userEmail", userEmail);
                intent.putExtra("userImage", userImageUrl);
                startActivity(intent);

            }
        });
        TextView addressView = (TextView) findViewById(R.id.u_addr);

        // Only the first empty part, in the order address1, 2, 3, 4, 6, is dropped. Any later
        // empty part still keeps its comma; for example, an empty address1 and address3 give "a2,
        // , a4, a6".
        if (address1.isEmpty()) {
            addressView.setText(address2 + ", " + address3 + ", " + address4 + ", " + address6);
        } else if ((address2.isEmpty())) {
            addressView.setText(address1 + ", " + address3 + ", " + address4 + ", " + address6);

        } else if ((address3.isEmpty())) {
            addressView.setText(address1 + ", " + address2 + ", " + address4 + ", " + address6);

        } else if ((address4.isEmpty())) {
            addressView.setText(address1 + ", " + address2 + ", " + address3 + ", " + address6);
        } else if ((address6.isEmpty())) {
            addressView.setText(address1 + ", " + address2 + ", " + address3 + ", " + address4);

        } else if ((address4.isEmpty())) {
            addressView.setText(address1 + ", " + address2 + ", " + address3 + ", " + address6);

        } else if ((address2.isEmpty() && address3.isEmpty() && address4.isEmpty())) {
            addressView.setText(address1 + ", " + address6);

        } else {
            addressView.setText(address1 + ", " + address2 + ", " + address3 + ", " + address4 + ", " + address6);

        }

        WebView descriptionView = (WebView) findViewById(R.id.disc);
        // Removes a fixed list of entity spellings that have a capital second letter, and turns
        // "&Amp;" into "&". The string is built before the empty check below, so description must
        // be non-null.
        String descriptionHtml = "<html><body><font color='#666'><p align=\"justify\">" + description.replace("&Nbsp;", "").replace("&Amp;", "&").replace("&Ndash;", "").replace("&Rdquo;", "").replace("&Rsquo;", "").replace("&Uml;", "").replace("&Ldquo;", "").replace("&Hellip;", "").replace("&Bull;", "").replace("&Middot;", "") + "</p> </body></html>";

        if (description.isEmpty()) {
            descriptionView.setVisibility(View.GONE);
        } else {

            descriptionView.loadData(descriptionHtml, "text/html", "utf-8");

            SpannableString ss1 = new SpannableString("More..");

            ss1.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 5, 0);

        }
        //load map

        if (googleMap == null) {

            // Looks up the map only once per activity instance. getMap can return null; in that
            // case a toast is shown and the method returns before the marker and click listener
            // are added. The return ends only setupViews, and onCreate still goes on to set the
            // title, price and pager.
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(
                    R.id.map)).getMap();

            if (googleMap == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

        }
        // The marker and the camera target both use the static latitude and longitude parsed in
        // onCreate, at zoom level 14.
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(latitude, longitude)).title("");
        googleMap.addMarker(markerOptions);

        LatLng latLng = new LatLng(latitude, longitude);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(14).build();

        googleMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latlng) {
                Log.i("testclick", "map click");
                // Passes the whole-kilometre and metre distances, the coordinates and the address
                // parts to the map page. When no distance extra was given, the distances keep
                // their earlier values.
                Intent intent = new Intent(DetailPage.this, Detail_Map_Page.class);
                intent.putExtra("diskm", distanceKms);
                intent.putExtra("dism", distanceMeters);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("number", mobileNo);
                intent.putExtra("city", address3);
                intent.putExtra("country", address6);
                intent.putExtra("add1", address1);
                intent.putExtra("locality", address2);
                intent.putExtra("state", address4);
                startActivity(intent);
            }
        });

    }

    /**
     * Posts ad_id as a multipart form to the user-detail endpoint on a worker thread, then shows
     * the seller's circular image on the UI thread. fetchUserDetail returns the body on HTTP 200,
     * a status message on other codes, or the exception's text.
     */
    private class UserDetailTask extends AsyncTask<String, Void, String> {

        private String fetchUserDetail() {
            String response = "";
            HttpClient client = new DefaultHttpClient();
            String postURL = "https://www.listings.example/mobile_app/user_detail.php";
            HttpPost post = new HttpPost(postURL);

            try {

                // The progress callback is empty, so the entity serves only as a multipart form
                // body.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long progress) {


                            }
                        });

                entity.addPart("ad_id", new StringBody(adId));

                post.setEntity(entity);

                HttpResponse httpresponse = client.execute(post);
                HttpEntity resEntity = httpresponse.getEntity();

                int responseCode = httpresponse.getStatusLine().getStatusCode();

                if (responseCode == HttpStatus.SC_OK) {
                    response = EntityUtils.toString(resEntity);
                } else {
                    response = "Error occurred! Http Status Code: "
                            + responseCode;
                }

            } catch (Exception ex) {
                response = ex.toString();
            }

            return (response);
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchUserDetail();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {

                try {

                    // Non-JSON results, such as the status message or the exception text, throw
                    // here, and the catch leaves the placeholder picture in place. A missing
                    // "user_image" key has the same effect.
                    JSONObject jsonResponse = new JSONObject(response);
                    userImage = jsonResponse.getString("user_image");
                    if (!userImage.equalsIgnoreCase(null)) {
                        // Swaps the plain picture for the circular view and builds the thumbnail
                        // URL with the same rule loadUserImage uses. It also lets a tap on the
                        // image open the profile.
                        userPicView.setVisibility(View.GONE);
                        userImageView.setVisibility(View.VISIBLE);
                        userImageUrl = "https://img.listings.example" + userImage.replace(".", "_th.");
                        loadUserImage(userImageView);
                        userImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(DetailPage.this, User_Profile_Page.class);
                                intent.putExtra("contact_no", mobileNo);
                                intent.putExtra("userName", userName);
                                intent.putExtra("userEmail", userEmail);
                                intent.putExtra("userImage", userImageUrl);
                                startActivity(intent);

                            }
                        });
                    }

                } catch (Exception e) {

                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Records an SMS contact by posting the saved email and ad_id; the reply is ignored. sendSms
     * starts it right after finishing the page.
     */
    private class SmsResponseTask extends AsyncTask<String, Void, String> {

        private String sendSmsRequest() {
            String response = "";
            HttpClient client = new DefaultHttpClient();
            String postURL = "https://www.listings.example/mobile_app/ci_sms_response.php";
            HttpPost post = new HttpPost(postURL);

            try {

                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long progress) {

                            }
                        });

                // Both parts are read from the enclosing activity's fields on the worker thread,
                // at the moment the request is built.
                entity.addPart("email", new StringBody(savedEmail));
                entity.addPart("ad_id", new StringBody(adId));

                post.setEntity(entity);

                HttpResponse httpresponse = client.execute(post);
                HttpEntity resEntity = httpresponse.getEntity();

                int responseCode = httpresponse.getStatusLine().getStatusCode();

                if (responseCode == HttpStatus.SC_OK) {
                    response = EntityUtils.toString(resEntity);
                } else {
                    response = "Error occurred! Http Status Code: "
                            + responseCode;
                }

            } catch (Exception ex) {
                response = ex.toString();
            }

            return (response);
        }

        @Override
        protected String doInBackground(String... params) {
            return sendSmsRequest();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Flags the ad by posting ad_id with a fixed "report" part. On a JSON reply it hides the
     * report link and shows the server's "message" as a toast. A non-JSON reply or a missing key
     * leaves the link visible, and the user sees only the earlier "please wait" toast.
     */
    private class ReportAdTask extends AsyncTask<String, Void, String> {

        private String sendReport() {
            String response = "";
            HttpClient client = new DefaultHttpClient();
            String postURL = "https://www.listings.example/ci_report_ad.php?";
            HttpPost post = new HttpPost(postURL);

            try {

                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long progress) {

                            }
                        });

                entity.addPart("ad_id", new StringBody(adId));
                entity.addPart("report", new StringBody("report"));

                post.setEntity(entity);

                HttpResponse httpresponse = client.execute(post);
                HttpEntity resEntity = httpresponse.getEntity();

                int responseCode = httpresponse.getStatusLine().getStatusCode();

                if (responseCode == HttpStatus.SC_OK) {
                    response = EntityUtils.toString(resEntity);
                } else {
                    response = "Error occurred! Http Status Code: "
                            + responseCode;
                }

            } catch (Exception ex) {
                response = ex.toString();
            }

            return (response);
        }

        @Override
        protected String doInBackground(String... params) {
            return sendReport();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {

                String returnMessage;
                try {

                    JSONObject jsonResponse = new JSONObject(response);
                    returnMessage = jsonResponse.getString("message");
                    reportAdView.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), returnMessage, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {

                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Records a call contact after the dialer starts, posting the same email and ad_id pair as
     * SmsResponseTask but to a different endpoint; the reply is ignored.
     */
    private class LiveResponseTask extends AsyncTask<String, Void, String> {

        private String sendLiveRequest() {
            String response = "";
            HttpClient client = new DefaultHttpClient();
            String postURL = "https://www.listings.example/mobile_app/ci_response_live.php";
            HttpPost post = new HttpPost(postURL);

            try {

                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long progress) {

                            }
                        });

                entity.addPart("email", new StringBody(savedEmail));
                entity.addPart("ad_id", new StringBody(adId));
                post.setEntity(entity);
                HttpResponse httpresponse = client.execute(post);
                HttpEntity resEntity = httpresponse.getEntity();

                int responseCode = httpresponse.getStatusLine().getStatusCode();

                if (responseCode == HttpStatus.SC_OK) {
                    response = EntityUtils.toString(resEntity);
                } else {
                    response = "Error occurred! Http Status Code: "
                            + responseCode;
                }

            } catch (Exception ex) {
                response = ex.toString();
            }

            return (response);
        }

        @Override
        protected String doInBackground(String... params) {
            return sendLiveRequest();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Sends the analytics screen hit and binds the views, then reads every extra into fields. Only
     * after that does it start the network work and call setupViews, which needs those fields
     * filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_page_activity);
// Get tracker.
        Tracker tracker = ((AppController) this.getApplication()).getTracker(
                AppController.TrackerId.APP_TRACKER);
// Set screen name.
        tracker.setScreenName("DetailPage");

// Send a screen view.
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // Advertising-ID collection is switched on after the screen hit has already been sent, so
        // it applies to later hits from this tracker.
        tracker.enableAdvertisingIdCollection(true);
        Toast.makeText(this, "Hello DetailPage", Toast.LENGTH_SHORT).show();
        dotsLayout = (LinearLayout) findViewById(R.id.CountDots);
        pager = (ViewPager) findViewById(R.id.pager);
        helper = new ProductGridAdapter();
        messageLayout = (LinearLayout) findViewById(R.id.my_message);
        // The shared layout hides the response row until a count check this page does not make.
        findViewById(R.id.visibile).setVisibility(View.VISIBLE);
        findViewById(R.id.pleasewait).setVisibility(View.GONE);
        messageButton = (Button) findViewById(R.id.msg_button);
        userImageView = (CircularImageView) findViewById(R.id.imgNetwork2);
        userPicView = (ImageView) findViewById(R.id.user_pic);
        distanceView = (TextView) findViewById(R.id.dista);


        // Reads the email stored under "email" in the private "EmailTable" preferences, with an
        // empty default. The SMS and call tasks send it as is.
        SharedPreferences emailPrefs = getSharedPreferences("EmailTable", MODE_PRIVATE);
        savedEmail = emailPrefs.getString("email", "");

        reportAdView = (TextView) findViewById(R.id.re_ad);
        reportAdView.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Toast.makeText(getApplicationContext(), " please wait", Toast.LENGTH_LONG).show();
                                                new ReportAdTask().execute();

                                            }
                                        }
        );
        ImageView shareButton = (ImageView) findViewById(R.id.share_01);
        Intent myIntent = getIntent();
        Bundle bundle = myIntent.getExtras();
        // getExtras returns null for an Intent without extras, so this page requires them. A
        // missing "image_count" gives 0 and no dots.
        imageCount = bundle.getInt("image_count");
        dotViews = new TextView[imageCount];
        // Dots are created from the count alone, independently of how many URLs are built below;
        // the pager listener indexes dotViews by page position.
        for (int i = 0; i < imageCount; i++) {
            dotViews[i] = new TextView(this);

            dotViews[i].setText(".");
            dotViews[i].setTextSize(45);

            dotViews[i].setTypeface(null, Typeface.BOLD);
            dotViews[i].setTextColor(Color.GRAY);
            dotsLayout.addView(dotViews[i]);
        }
        viewImages = myIntent.getExtras().getString("viewImage");
        imageUrls = new ArrayList<String>();
        // Each name gets "_large" before every dot; for example "a.jpg" becomes
        // ".../images/a_large.jpg". An empty viewImages splits into one empty name, which still
        // yields one URL.
        String imageNames[] = viewImages.split(",");
        for (int j = 0; j < imageNames.length; j++) {
            imageUrls.add("https://img.listings.example/images/" + imageNames[j].replace(".", "_large."));

        }
        itemName = myIntent.getExtras().getString("itemname");
        price = myIntent.getExtras().getString("price");
        distanceText = myIntent.getExtras().getString("dist");
        adId = myIntent.getExtras().getString("id");
        userName = myIntent.getExtras().getString("userName");
        userEmail = myIntent.getExtras().getString("userEmail");
        userId = myIntent.getExtras().getString("user_id");
        userImage = myIntent.getExtras().getString("userImage");
        description = myIntent.getExtras().getString("description");
        address1 = myIntent.getExtras().getString("address1");
        address2 = myIntent.getExtras().getString("address2");
        address3 = myIntent.getExtras().getString("address3");
        address4 = myIntent.getExtras().getString("address4");

        address6 = myIntent.getExtras().getString("address6");
        mobileNo = myIntent.getExtras().getString("mobile_no");
        // Coordinates arrive as strings; a missing or non-numeric value throws from parseDouble,
        // and onCreate stops there.
        latitude = Double.parseDouble(myIntent.getExtras().getString("latitude"));
        longitude = Double.parseDouble(myIntent.getExtras().getString("longitude"));

        // The literal text "null" marks an unknown distance. In that case the view is blank and
        // distance keeps its earlier static value. Otherwise "2.7" gives 2 km and 2700 m, shown as
        // "2 kms from you". "0.4" gives 0 km and 400 m, shown as "few meters from you".
        if (distanceText.equals("null")) {
            distanceView.setText("");
        } else {
            distance = Double.parseDouble(distanceText);
            distanceKms = (int) distance;
            distanceMeters = (int) (distance * 1000);
            if (distanceKms == 0)
                distanceView.setText("few meters from you");
            else
                distanceView.setText(distanceKms + " kms from you");
        }
        // Both requests start before setupViews runs. Their result callbacks run later on the main
        // thread, after onCreate has returned.
        new UserDetailTask().execute();
        requestAdViews();
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareScreenshot();
            }
        });


        messageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSms();

            }
        });
        userPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailPage.this, User_Profile_Page.class);
                intent.putExtra("contact_no", mobileNo);
                intent.putExtra("userName", userName);
                intent.putExtra("userEmail", userEmail);
                intent.putExtra("userImage", userImageUrl);
                startActivity(intent);

            }
        });
        // setupViews runs here, after every field it reads has been filled above.
        setupViews();
        WebView pageTitle = (WebView) findViewById(R.id.p_title);

        // itemName is HTML-escaped and null becomes empty, so characters such as < and & in the
        // name show as text.
        String titleHtml = "<html><body><font color='#666'><p align=\"justify\"><b>" + TextUtils.htmlEncode(itemName == null ? "" : itemName) + "</b></p> </body></html>";

        pageTitle.loadData(titleHtml, "text/html", "utf-8");

        TextView priceView = (TextView) findViewById(R.id.p_price);

        // An empty price or "0" hides the view; any other value must parse as a double.
        // DecimalFormat applies its last grouping size throughout, so 1234567 shows as
        // "1,234,567". The fraction is rounded away because the pattern has no decimal part.
        if (price.isEmpty() || price.equals("0"))
            priceView.setVisibility(View.GONE);
        else {
            double doublePrice = Double.parseDouble(price);
            DecimalFormat format = new DecimalFormat("#,##,###");
            String priceFormat = format.format(doublePrice);


            // Html.fromHtml converts the entity to its character, which is placed before the
            // formatted number.
            priceView.setText(Html.fromHtml("&#8377;") + priceFormat);
        }

        // The adapter receives the URL list built above plus the static itemCategory and
        // itemLocation.
        pagerAdapter = new DetailGalleryPagerAdapter(DetailPage.this, imageUrls, adId, userName, itemName, itemCategory, itemLocation);
        pager.setAdapter(pagerAdapter);


        pager.setCurrentItem(0, true);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both callbacks repaint every dot gray and then the dot at position white. During
                // a drag, onPageScrolled reports the leftmost visible page as position.
                for (int j = 0; j < dotViews.length; j++) {
                    dotViews[j].setTextColor(Color.GRAY);
                }
                dotViews[position].setTextColor(Color.WHITE);
            }

            @Override
            public void onPageSelected(int position) {
                for (int j = 0; j < dotViews.length; j++) {
                    dotViews[j].setTextColor(Color.GRAY);
                }
                dotViews[position].setTextColor(Color.WHITE);
            }
        });
        ImageView backButton = (ImageView) findViewById(R.id.back_01);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Reports the activity start to GoogleAnalytics; it pairs with reportActivityStop in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


}
