/*
 * Shows one classified ad from values passed in the launching intent: title, price, a swipeable
 * image pager with dot indicators, seller name and avatar, address, description and a map marker
 * at the ad's coordinates. onCreate first reads the extras into fields, several of them static so
 * they outlive one instance. It then calls bindViews, which depends on those fields, to wire the
 * call button, address line, description page and map. Background work runs on AsyncTasks that
 * post a multipart form and return the body or an error string, which onPostExecute parses as JSON
 * on the UI thread; a parse failure is swallowed, so the screen stays as it was. For a logged-in
 * user, message and reply run SmsResponseTask, whose success starts SmsAdPostTask, while the call
 * button starts LiveResponseTask and the report link starts ReportAdTask; most taps also send an
 * analytics event.
 */
package com.sytenex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ProgressBar;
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
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Search_Detail extends android.support.v7.app.AppCompatActivity {

    int count = 0;
    /**
     * Comma-separated image file names from the "viewImage" extra; the literal text "null" means
     * the ad has no images and hides the gallery.
     */
    public String viewImages = null;
    /**
     * address1 to address4 and address6 hold the address parts from the extras; bindViews joins
     * the non-empty ones into one line, and a map tap forwards them under other keys.
     */
    public String address1 = null;
    public String address2 = null;
    public String address3 = null;
    public String address4 = null;
    public String address6 = null;
    public      String             description,            distance;
    /**
     * These static values live on the class, so they persist after this activity finishes; each
     * new detail screen overwrites them in onCreate, and callUri is rebuilt on each call tap.
     */
    public static String             callUri,                userEmail,userImage,        userName;
    /**
     * email comes from the "EmailTable" preferences and identifies the viewer in the response
     * posts; senderMobile and ipAddress are filled only when a logged-in user with a stored mobile
     * taps message or reply, and stay null until then.
     */
    String                           email,                  itemName,   price,          userMobile,             searchKey,
                                     senderMobile,           ipAddress, userImageUrl;
    DetailHelper                     helper;

    /**
     * Whole kilometres, obtained by truncating distanceMeters; also sent to the map page as
     * "diskm".
     */
    static int                       distanceKm;
    /**
     * Number of dot indicators to create, from the "image_count" extra; it must be at least the
     * number of pager pages, because page positions index dotViews directly.
     */
    public static int                imageCount;

    /**
     * latitude and longitude are parsed from the "latitude"/"longitude" extras and place the map
     * marker and camera; they are separate from the text pair latitudeText/longitudeText, which
     * decides the distance line.
     */
    public static double             distanceMeters,         latitude = 0, longitude = 0;
    public static String             userId,mobileNo = null;

    private double                   parsedLatitude,         parsedLongitude;

    /**
     * Obtained once from the map fragment in bindViews; null there means the map could not be
     * created.
     */
    private GoogleMap                map;
    private String                   latitudeText,           longitudeText;

    /**
     * Ad id sent with every server request made here and appended to the shared link.
     */
    public String                    adId = null;

    /**
     * Re-read from "SessionTable" on each message or reply tap, so a login made after the screen
     * opened is seen.
     */
    boolean                          loggedIn;

    LinearLayout                     messageLayout;

    Button                           msgButton,              replyButton;

    ImageView                        userPic;

    TextView                         distanceView;

    TextView                         reportAdView;

    private LinearLayout dotsLayout;

    /**
     * One "." TextView per image, shown in CountDots; the current page's dot is white and the rest
     * are gray.
     */
    static TextView[]                dotViews;

    /**
     * Set by createImagesDir; shareScreenshot writes its JPEG inside it.
     */
    static File imagesDir;
    ViewPager imagePager;
    SearchGalleryAdapter imageAdapter;
    /**
     * Full large-image URLs handed to the pager adapter, in the order the names appear in
     * viewImages.
     */
    ArrayList<String> imageUrls;

    /**
     * Round avatar shown in place of userPic once UserDetailTask returns the seller's image name.
     */
    CircularImageView userAvatar;




    //google analytics
    Tracker analyticsTracker;

    @Override
    public void onBackPressed() {

        // Back opens the listing screen anew with the search key from the "key" extra, then
        // finishes this screen, instead of returning to whatever was below it.
        Intent back = new Intent(Search_Detail.this, Search_Listing.class);
        back.putExtra("search_data", searchKey);
        startActivity(back);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_search_activity);

        // Google analytics screen tracking
        AppController application = (AppController) getApplication();
        // Tracker from the application object; every analytics event sent below goes through it.
        analyticsTracker         = application.getTracker(AppController.TrackerId.APP_TRACKER);
        analyticsTracker.setScreenName("Search_Detail");
        analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
        analyticsTracker.enableAdvertisingIdCollection(true);

        dotsLayout      = (LinearLayout) findViewById(R.id.CountDots);
        imagePager      = (ViewPager) findViewById(R.id.pager);
        helper          = new DetailHelper();
        messageLayout = (LinearLayout)findViewById(R.id.my_message);
        msgButton = (Button) findViewById(R.id.msg_button);
        replyButton = (Button) findViewById(R.id.reply_button);

        userAvatar = (CircularImageView)findViewById(R.id.imgNetwork3);
        userPic = (ImageView)findViewById(R.id.user_pic);
        distanceView = (TextView)findViewById(R.id.dista);
        // An empty string when no email is stored; it is still posted as the "email" field by
        // SmsResponseTask and LiveResponseTask.
        email = getSharedPreferences("EmailTable", MODE_PRIVATE).getString("email", "");

        reportAdView = (TextView)findViewById(R.id.re_ad);
        reportAdView.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // google analytics tracking
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Ad Report")
                        .build());
                // The toast appears at once; a result is shown only if the server reply parses as
                // JSON and has a "message".
                Toast.makeText(getApplicationContext(), "please wait", Toast.LENGTH_LONG).show();
                new ReportAdTask().execute();
            }
        });



        // image layout start
        ImageView shareView = (ImageView) this.findViewById(R.id.share_01);

        // intent extras
        Intent detail    = getIntent();
        // getExtras() must be non-null, so the launching intent has to carry these extras; a
        // missing or non-numeric "latitude"/"longitude" makes parseDouble throw and the screen
        // fails to open.
        Search_Detail.imageCount = detail.getExtras().getInt("image_count");

        viewImages   = detail.getExtras().getString("viewImage");
        searchKey    = detail.getExtras().getString("key");
        itemName     = detail.getExtras().getString("itemname");
        price        = detail.getExtras().getString("price");
        distance     = detail.getExtras().getString("dist");
        adId         = detail.getExtras().getString("id");
        userName     = detail.getExtras().getString("userName");
        userEmail = detail.getExtras().getString("userEmail");
        userId = detail.getExtras().getString("user_id");
        userImage = detail.getExtras().getString("userImage");

        description  = detail.getExtras().getString("description");
        address1     = detail.getExtras().getString("address1");
        address2     = detail.getExtras().getString("address2");
        address3     = detail.getExtras().getString("address3");
        address4     = detail.getExtras().getString("address4");
        address6     = detail.getExtras().getString("address6");
        mobileNo           = detail.getExtras().getString("mobile_no");

        latitude     = Double.parseDouble(detail.getExtras().getString("latitude"));
        longitude    = Double.parseDouble(detail.getExtras().getString("longitude"));
        latitudeText = detail.getExtras().getString("latit");
        longitudeText = detail.getExtras().getString("longit");

        // No distance is shown when both coordinate texts are exactly "0.0" or both are "Unknown";
        // any other non-numeric text reaches parseDouble below and throws.
        if ((latitudeText.equals("0.0") && longitudeText.equals("0.0")) || (latitudeText.equals("Unknown") && longitudeText.equals("Unknown"))) {

            distanceView.setText("");

        } else {

            parsedLatitude  = Double.parseDouble(latitudeText);
            parsedLongitude = Double.parseDouble(longitudeText);

            // Converts the shared static field in place, so it must hold metres when onCreate
            // starts and holds kilometres afterwards.
            distanceMeters = distanceMeters * 0.001; // convert from meters to km
            distanceKm = (int)distanceMeters;

            // Truncation picks the text. 800 m gives 0.8 km, cast to 0, so "few meters from you";
            // 2500 m gives 2, so "2 kms from you"; 150000 m gives 150, which is over 100, so the
            // line is blank.
            if(distanceKm == 0 ) {
                distanceView.setText("few meters from you");
            } else if (distanceKm > 100){
                distanceView.setText("");
            }else {
                distanceView.setText((distanceKm + " kms from you")); // no decimal
            }
        }

        // record the ad view
        recordAdView();

        // Fetches the seller's image name in the background; until it returns, the placeholder
        // userPic is visible.
        new UserDetailTask().execute();

        // share part
        shareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Detail Share")
                        .build());
                // shareScreenshot captures the whole window, so the shared image is whatever the
                // screen shows at the time of the tap.
                shareScreenshot();

            }
        });


        // Opens the seller's profile; userImageUrl stays null here until UserDetailTask has set
        // it.
        userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //google analytics
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("User Profile")
                        .build());
                Intent userProfile = new Intent(Search_Detail.this, User_Profile_Page.class);
                userProfile.putExtra("contact_no", mobileNo);
                userProfile.putExtra("userName", userName);
                userProfile.putExtra("userEmail", userEmail);
                userProfile.putExtra("userImage", userImageUrl);
                startActivity(userProfile);
            }
        });

        // bindViews reads userName, the address fields, description and latitude/longitude, so it
        // must run after the extras above are read.
        bindViews();

        WebView title = (WebView) this.findViewById(R.id.p_title);

        // The item name is HTML-escaped before it goes into the page, so characters such as < or &
        // in it display literally.
        String titleHtml    = "<html><body><font color='#666'><p align=\"justify\"><b>" + TextUtils.htmlEncode(itemName) + "</b></p> </body></html>";
        title.loadData(titleHtml, "text/html", "utf-8");
        // PRICE
        TextView priceView = (TextView) this.findViewById(R.id.p_price);
        // Placeholder prices hide the price view: empty, "0", "00", ".00", "0.00", "00.00",
        // "Negotiable" or the text "null". Any other value must parse as a number, or parseDouble
        // throws.
        if(price.isEmpty() || price.equals("0") || price.equals("") || price.equals("Negotiable") || price.equals("00") || price.equals("null") || price.equals(".00") || price.equals("00.00") || price.equals("0.00")) {
            priceView.setVisibility(View.GONE);
        } else {
            // Formats with three-digit grouping and no decimals: "150000" becomes "150,000", and
            // "1234.6" rounds to "1,235".
            DecimalFormat formatter = new DecimalFormat("##,##,###");
            String formattedPrice = formatter.format(Double.parseDouble(price));
            // Turns the HTML numeric entity into the currency sign placed before the amount.
            String rupee = Html.fromHtml("&#8377;").toString();
            priceView.setText(rupee + formattedPrice);
        }

        // Images

        if(viewImages.equals("null")) {
            // When viewImages is the literal text "null", there are no images, so the whole
            // gallery container is hidden and no dots are made.
            LinearLayout galleryContainer = (LinearLayout) this.findViewById(R.id.item_image1);
            galleryContainer.setVisibility(View.GONE);
        } else {
            imageUrls = new ArrayList<>();
            // Every "." in each name is replaced by "_large." to address the large rendition, so
            // "a1.jpg" becomes "a1_large.jpg" before the base path is prefixed.
            String[] fields = viewImages.split(",");
            for(int i = 0; i<fields.length; i++) {
                imageUrls.add("https://img.classifieds.example/images/" + fields[i].replace(".", "_large."));
            }
            // Dots are counted from imageCount, not from the number of names, so the two must
            // agree for the indicators to match the pages.
            dotViews = new TextView[imageCount];
            for(int i = 0; i < imageCount; i++ ) {
                dotViews[i] = new TextView(this);
                dotViews[i].setText(".");
                dotViews[i].setTextSize(45);
                dotViews[i].setTypeface(null, Typeface.BOLD);
                dotViews[i].setTextColor(android.graphics.Color.GRAY);
                dotsLayout.addView(dotViews[i]);
            }
            // The adapter builds its pages from imageUrls and is also given the ad id and the
            // mobile number.
            imageAdapter = new SearchGalleryAdapter(Search_Detail.this, imageUrls, adId, mobileNo);
            imagePager.setAdapter(imageAdapter);
            imagePager.setCurrentItem(0, true);
            // Both callbacks turn every dot gray and then the dot at the given position white;
            // onPageScrolled reports the leftmost visible page, so the highlight follows the drag.
            imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    for (int i = 0; i < imageCount; i++) {
                        dotViews[i]
                                .setTextColor(android.graphics.Color.GRAY);
                    }
                   dotViews[position].setTextColor(android.graphics.Color.WHITE);

                }
                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < imageCount; i++) {
                        dotViews[i]
                                .setTextColor(android.graphics.Color.GRAY);
                    }
                    dotViews[position].setTextColor(android.graphics.Color.WHITE);

                }

            });
        }



        // back button
        ImageView back = (ImageView) this.findViewById(R.id.back_01);

        // The on-screen back arrow reuses onBackPressed, so both paths lead to the listing screen.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //google analytics
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Detail Back")
                        .build());
                onBackPressed();

            }
        });

        //************* MESSAGE BUTTON****************//

        msgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View msg) {

                // google analytics
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Message")
                        .build());
                // Login state is read fresh on each tap; a logged-out user goes to Login_Page with
                // "secretid" set to "2".
                loggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE).getBoolean("isLoggedIn", false);

                if (loggedIn) {

                    // Sender details are refreshed only when a mobile is stored; otherwise the
                    // previous values, null on first use, are kept and the task still runs.
                    if (!getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_mobile", "").equals("")) {

                        userMobile = getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_mobile", "");
                        ipAddress = getSharedPreferences("Proxy", MODE_PRIVATE).getString("ip", "");
                        // The stored mobile is split on "-" and the second part is kept, so
                        // "12-345" gives "345"; a value with no "-" makes the second nextToken
                        // throw NoSuchElementException.
                        StringTokenizer tokens = new StringTokenizer(userMobile, "-");
                        tokens.nextToken();
                        senderMobile= tokens.nextToken();
                    }

                    // SmsResponseTask posts the viewer's email and the ad id, and starts
                    // SmsAdPostTask only when its reply has "error" set to false.
                    new SmsResponseTask().execute();


                } else {
                    Intent i = new Intent(Search_Detail.this, Login_Page.class);
                    i.putExtra("secretid", "2");
                    startActivity(i);
                }
            }
        });
        //************* REPLY BUTTON****************//

        replyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View msg) {

                // google analytics
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Reply")
                        .build());
                // Same flow as the message button (login check, sender refresh, then
                // SmsResponseTask); only the analytics action differs.
                loggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE).getBoolean("isLoggedIn", false);

                if (loggedIn) {

                    if (!getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_mobile", "").equals("")) {

                        userMobile = getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_mobile", "");
                        ipAddress = getSharedPreferences("Proxy", MODE_PRIVATE).getString("ip", "");
                        StringTokenizer tokens = new StringTokenizer(userMobile, "-");
                        tokens.nextToken();
                        senderMobile= tokens.nextToken();
                    }

                    new SmsResponseTask().execute();


                } else {
                    Intent i = new Intent(Search_Detail.this, Login_Page.class);
                    i.putExtra("secretid", "2");
                    startActivity(i);
                }


            }
        });




    } // Oncreate method ends here


    /**
     * Points imagesDir at a hidden ".CIImages" folder under the public Pictures directory and
     * returns true if the folder already exists or mkdirs creates it.
     */
    public static boolean createImagesDir(){
        imagesDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".CIImages");
        return imagesDir.exists() ? true : imagesDir.mkdirs();
    }

    //record ad views(send)
    private void recordAdView(){

        // The ad id travels in the query string; the request body is null.
        String advert_url = "https://www.classifieds.example/mobile_app/ci_ad_views.php?"+"ad_id="+ adId;
        JsonObjectRequest AdViewsSend = new JsonObjectRequest(Request.Method.POST, advert_url, null, new Response.Listener<JSONObject>(){
            //handling response
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The "error" flag is read and discarded; a missing key throws JSONException,
                    // which is caught, so this reply never changes the screen.
                    response.getBoolean("error");
                } catch (Exception ex) {
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged through VolleyLog; nothing is shown to the user.
                VolleyLog.d("Search_Detail", "Error: " + error.getMessage());


            }
        });


        // Adding request to volley request queue
        if (AppController.getInstance()==null) {

        }
        // Queued on the app-wide request queue under the tag "tag_json_arry";
        // AppController.getInstance() must be non-null at this point.
        AppController.getInstance().addToRequestQueue(AdViewsSend,"tag_json_arry");
    }


    //share the image
    private void shareScreenshot(){

        // Sets imagesDir before the path below uses it.
        createImagesDir();

        // Create an unique file name

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The timestamp in yyyyMMdd_HHmmss form, using the default locale, makes each file name
        // unique to the second.
        final String path = imagesDir.getPath() + File.separator + "Image_" + timeStamp + ".jpg";

        File file = new File(path);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        View v = getWindow().getDecorView().getRootView();
        // Measures the root view at exactly the screen width and height, then lays it out from
        // 0,0, so the bitmap matches the display size.
        v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // ARGB_8888 takes four bytes per pixel; a 1080 by 1920 screen needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);

        // Written as JPEG at quality 90; a failed write is swallowed, and the share intent below
        // is still sent with the same path.
        try {
            OutputStream fout = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90,fout);
            fout.flush();
            fout.close();
        } catch (Exception e) {

        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");

        share.putExtra(Intent.EXTRA_SUBJECT, "Subject test");
        // The stream extra is a file URI built from the saved path.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // The share text pairs the item name with a public link built from the ad id.
        final String Description = "Hi, check what I just found - " + itemName + " " + " " + "https://www.classifieds.example/detail.php?id=" + adId;
        share.putExtra(Intent.EXTRA_TEXT,Description);
        startActivity(Intent.createChooser(share,"Share via"));
    }

    /**
     * Wires the call button, seller name, address line, description page and map marker. If the
     * map cannot be created, it returns early without the marker or map click handler, so any code
     * placed after the map block would also be skipped.
     */
    public void bindViews(){

        // call button

        Button callBtn = (Button)this.findViewById(R.id.call_button);
        callBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // google analytics
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Call")
                        .build());

                // callUri is rebuilt on each tap as "tel:+91" followed by mobileNo, so "12345"
                // gives "tel:+9112345".
                callUri = "tel:+91" + mobileNo;
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(callUri));
                // ACTION_CALL needs CALL_PHONE; without a granted permission the tap does nothing,
                // so neither the call nor the LiveResponseTask post happens.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(Search_Detail.this, android.Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {

                    startActivity(intent);
                    // Records the call with the server after the dialer starts; the reply is
                    // parsed but changes nothing on screen.
                    new LiveResponseTask().execute();
                }
            }
        });


        // ad's user name
        TextView userNameView = (TextView)this.findViewById(R.id.user_name);
        // Both the literal text "null" and an empty name leave the label blank; a missing extra, a
        // Java null, would throw here.
        if(userName.equals("null") || userName.equals("")){
            userNameView.setText("");
        } else {
            userNameView.setText(userName);
        }

        userNameView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // google analytics
               analyticsTracker.send(new HitBuilders.EventBuilder()
                       .setCategory("Detail Page")
                       .setAction("User Profile")
                       .build());
               Intent userAd = new Intent(Search_Detail.this, User_Profile_Page.class);
               userAd.putExtra("contact_no", mobileNo);
               userAd.putExtra("userName", userName);
               userAd.putExtra("userEmail", userEmail);
               userAd.putExtra("userImage", userImageUrl);
               startActivity(userAd);
           }
       });

        // address

        TextView addresing = (TextView)this.findViewById(R.id.u_addr);
        // Empty parts are dropped in fixed patterns. With no address1, the line is "a3, a4, a6",
        // or "a2, a3, a4, a6" when address2 is present; address1 without address2 gives "a1, a3,
        // a4, a6".
        if(address1.equals("")){
            if(address2.equals("")){
                String normalAddress = address3 + ", " + address4 + ", " + address6;
                addresing.setText(normalAddress);
            } else {
                String normalAddress = address2 + ", " + address3 + ", " + address4 + ", " + address6;
                addresing.setText(normalAddress);
            }
        } else if (address2.equals("")){
            if(address1.equals("")) {
                String normalAddress = address3 + ", " + address4 + ", " + address6;
                addresing.setText(normalAddress);
            } else {
                String normalAddress = address1 + ", " + address3 + ", " + address4 + ", " + address6;
                addresing.setText(normalAddress);
            }
        } else if (address1.equals("") || address2.equals("")){
            String normalAddress = address3 + ", " + address4 + ", " + address6;
            addresing.setText(normalAddress);
        } else if (address2.equals("") || address3.equals("") || address4.equals("")){
            // Reached with address1 and address2 both set, so an empty address3 or address4
            // shrinks the line to address1 and address6: "A","B","","D","F" shows "A, F".
            String normalAddress = address1 + ", " + address6;
            addresing.setText(normalAddress);
        } else {
            // With every part present, "A","B","C","D","F" shows "A, B, C, D, F".
            String normalAddress = address1 + ", " + address2 + ", " + address3 + ", " + address4 + ", " + address6;
            addresing.setText(normalAddress);
        }




        // DESC
        WebView disc = (WebView) this.findViewById(R.id.disc);

        // Only these capitalised entity spellings are handled, and matching is case-sensitive.
        // "&Amp;" becomes "&", the others are removed, and lowercase forms such as "&amp;" reach
        // the WebView unchanged.
        String cleanDescription = description.replace("&Nbsp;", "");
        cleanDescription = cleanDescription.replace("&Amp;", "&");
        cleanDescription = cleanDescription.replace("&Ndash;", "");
        cleanDescription = cleanDescription.replace("&Rdquo;", "");
        cleanDescription = cleanDescription.replace("&Rsquo;", "");
        cleanDescription = cleanDescription.replace("&Uml;", "");
        cleanDescription = cleanDescription.replace("&Ldquo;", "");
        cleanDescription = cleanDescription.replace("&Hellip;", "");
        cleanDescription = cleanDescription.replace("&Bull;", "");
        cleanDescription = cleanDescription.replace("&Middot;", "");

        // Unlike the title, the description is not HTML-escaped, so any markup in it is rendered
        // by the WebView.
        String descriptionHtml = "<html><body><font color='#666'><p align=\"justify\">" + cleanDescription + "</p> </body></html>";
        // The emptiness test uses the raw description, before clean-up.
        if(description.isEmpty()) {
            disc.setVisibility(View.GONE);
        } else {
            disc.loadData(descriptionHtml, "text/html", "utf-8");
            String more = "More..";
            SpannableString moreSpan = new SpannableString(more);
            moreSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 5, 0);
        }

        // map to lat long
        if (map == null) {
            // The map is looked up only while the field is null, so later bindViews calls reuse
            // the same map; a null getMap result shows a toast and leaves the method.
            map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

            // check if map is created successfully or not
            if (map == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }


        // The marker uses latitude/longitude from the numeric extras, even when the text pair was
        // "0.0" or "Unknown" and no distance was shown.
        MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude,
                longitude)).title("");


        // adding marker
        map.addMarker(marker);
        LatLng startPoint=new LatLng(latitude,longitude);
        // The camera animates from its current position to the ad's point at zoom level 14.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(14.0f).build();
        map.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));

// map click function
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Log.i("mapclicl", "click");
                // google analytics
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detail Page")
                        .setAction("Map")
                        .build());
                // A tap anywhere on the map opens Detail_Map_Page with the coordinates in both
                // numeric and text form, the whole-kilometre distance, the mobile number and each
                // address part under its own key.
                Intent mapclick = new Intent(Search_Detail.this, Detail_Map_Page.class);
                mapclick.putExtra("diskm",distanceKm);
                mapclick.putExtra("ad_id",adId);
                mapclick.putExtra("lat",latitude);
                mapclick.putExtra("long",longitude);
                mapclick.putExtra("number",mobileNo);
                mapclick.putExtra("city", address3);
                mapclick.putExtra("country", address6);
                mapclick.putExtra("add1", address1);
                mapclick.putExtra("locality", address2);
                mapclick.putExtra("state", address4);
                mapclick.putExtra("latitu", latitudeText);
                mapclick.putExtra("longitu", longitudeText);
                startActivity(mapclick);
            }
        });

    }


    //google analytics on start
    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so the analytics library can track when this
        // screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    //google analytics on stop
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    //      Report ad
    private class ReportAdTask extends AsyncTask<String, Integer, String> {

        /**
         * ReportAdTask posts the ad id with report set to "report" off the UI thread;
         * onPostExecute hides the report link and shows the server's "message" when the reply is
         * JSON.
         */
        @Override
        protected String doInBackground(String... uri) {
            String url = "https://www.classifieds.example/ci_report_ad.php?";
            return postReport(url);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // A non-200 status or an exception yields a plain error string, so the JSONObject
            // constructor throws, the catch swallows it, and the report link stays visible.
            if(result != null) {
                try {
                    JSONObject reportResponse = new JSONObject(result);
                    String msg = reportResponse.getString("message");
                    reportAdView.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }catch (Exception e) {
                }
            }
        }

        /**
         * Returns the body on status 200, otherwise "Error occurred! Http Status Code: " plus the
         * code, or the exception's text; in each case the result is a string.
         */
        protected String postReport(String posturl) {
            HttpClient httpClient  = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(posturl);
            String responseStr;
            try {
                // The progress callback is empty, so the multipart entity serves only to carry the
                // form fields.
                ProgressMultipartEntity mpEntity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });


                mpEntity.addPart("ad_id", new StringBody(adId));
                mpEntity.addPart("report", new StringBody("report"));

                httpPost.setEntity(mpEntity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity responseEntity1 = response.getEntity();

                //get the HTTP status code (response sent by the snip after completing the process)

                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    //Server response
                    responseStr = EntityUtils.toString(responseEntity1);
                } else {
                    responseStr = "Error occurred! Http Status Code: " + statusCode;
                }

            } catch (Exception e) {

                responseStr = e.toString();
            }

            return responseStr;
        }
    }


         //user detail

    private class UserDetailTask extends AsyncTask<String, Integer, String> {

        /**
         * UserDetailTask posts the ad id to the user-detail endpoint and returns the body, an
         * error string for a non-200 status, or the exception's text.
         */
        private String postDetail() {

            String responseString = null;

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/user_detail.php");

            try {

                ProgressMultipartEntity mpEntity = new ProgressMultipartEntity(

                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });

                mpEntity.addPart("ad_id", new StringBody(adId));

                httpPost.setEntity(mpEntity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity responseEntity1 = response.getEntity();

                //get the HTTP status code (response sent by the snip after completing the process)

                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    responseString = EntityUtils.toString(responseEntity1);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }

            } catch (Exception e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected String doInBackground(String... params) {
            return postDetail();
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
                    // Error strings fail JSON parsing, and a reply without "user_image" also
                    // throws; both are caught, leaving the placeholder userPic visible.
                    JSONObject respo = new JSONObject(result);
                    userImage = respo.getString("user_image");

                    if (!userImage.equalsIgnoreCase(null)) {

                        // Swaps the placeholder for the round avatar and gives the avatar the same
                        // profile-opening tap as userPic.
                        userPic.setVisibility(View.GONE);
                        userAvatar.setVisibility(View.VISIBLE);


                        // Every "." in the image name is replaced by "_th." and the image host is
                        // prefixed, so "/p/u1.jpg" becomes "/p/u1_th.jpg" on that host.
                        userImageUrl = "https://img.classifieds.example" + userImage.replace(".", "_th.");
                        loadUserImage(userAvatar);

                        userAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent userProfile = new Intent(Search_Detail.this, User_Profile_Page.class);
                                userProfile.putExtra("contact_no", mobileNo);
                                userProfile.putExtra("userName", userName);
                                userProfile.putExtra("userEmail", userEmail);
                                userProfile.putExtra("userImage", userImageUrl);
                                startActivity(userProfile);
                            }
                        });

                    }


                } catch (Exception e) {
                }
            }
        }

    }

    // load the user's thumbnail, falling back to the default photo on error
    private void loadUserImage(final CircularImageView imageView) {

        // Rebuilds the same thumbnail URL from the static userImage, so userImage must be set
        // before this method is called.
        final String  IMAGE_URL = "https://img.classifieds.example" + userImage.replace(".", "_th.");

        // Ion fetches and decodes the bitmap asynchronously; the callback sets it on the avatar,
        // or the bundled user_photo drawable when loading fails.
        com.koushikdutta.ion.Ion.with(this)
                .load(IMAGE_URL)
                .asBitmap()
                .setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception exception, Bitmap bitmap) {
                if (exception == null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.user_photo);
                }
            }
        });

    }



    // message tracking
    private class SmsAdPostTask extends AsyncTask<String, Integer, String> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute; it is not cancelable, so the
         * spinner blocks the screen until a result arrives.
         */
        ProgressDialog progressDialog;

        /**
         * SmsAdPostTask posts the sender mobile, the receiver mobile (the ad's mobileNo), the IP
         * from the "Proxy" preferences and the ad id; only SmsResponseTask starts it.
         */
        private String postSms() {

            String responseString = null;

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/sms_adpost.php");

            try {

                ProgressMultipartEntity mpEntity = new ProgressMultipartEntity(

                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });

                mpEntity.addPart("sender_mobile", new StringBody(senderMobile));
                mpEntity.addPart("receiver_mobile", new StringBody(mobileNo));
                mpEntity.addPart("ip", new StringBody(ipAddress));
                mpEntity.addPart("ad", new StringBody(adId));

                httpPost.setEntity(mpEntity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity responseEntity1 = response.getEntity();

                //get the HTTP status code (response sent by the snip after completing the process)

                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    responseString = EntityUtils.toString(responseEntity1);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }

            } catch (Exception e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected String doInBackground(String... params) {
            return postSms();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show() with a null title and message gives an empty dialog, whose content is then
            // replaced by a bare spinner on a transparent window.
            progressDialog = ProgressDialog.show(Search_Detail.this, null, null);
            ProgressBar spinner = new ProgressBar(Search_Detail.this, null, android.R.attr.progressBarStyle);

            // SRC_IN keeps the spinner drawable's shape and replaces its colour with the given
            // one.
            spinner.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            progressDialog.setContentView(spinner);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // The dialog is dismissed only for a non-null result; the server's "error" field is
            // then shown as a toast, and a non-JSON reply shows nothing.
            if (result != null) {
                progressDialog.dismiss();
                try {
                    JSONObject res         = new JSONObject(result);
                    String smsResponse     = res.getString("error");
                    Toast.makeText(Search_Detail.this, smsResponse, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }

            }
        }
    }


    //SMS response

    private class SmsResponseTask extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialog;

        /**
         * SmsResponseTask posts the viewer's email and the ad id; its reply decides whether
         * SmsAdPostTask follows.
         */
        private String postResponse() {

            String responseString = null;

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/ci_sms_response.php");

            try {

                ProgressMultipartEntity mpEntity = new ProgressMultipartEntity(

                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });

                mpEntity.addPart("email", new StringBody(email));
                mpEntity.addPart("ad_id", new StringBody(adId));

                httpPost.setEntity(mpEntity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity responseEntity1 = response.getEntity();

                //get the HTTP status code (response sent by the snip after completing the process)

                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    responseString = EntityUtils.toString(responseEntity1);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }

            } catch (Exception e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected String doInBackground(String... params) {
            return postResponse();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Same transparent, non-cancelable spinner dialog as in SmsAdPostTask.
            progressDialog = ProgressDialog.show(Search_Detail.this, null, null);
            ProgressBar spinner = new ProgressBar(Search_Detail.this, null, android.R.attr.progressBarStyle);

            spinner.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            progressDialog.setContentView(spinner);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if (result != null) {
                progressDialog.dismiss();
                try{
                    JSONObject res         = new JSONObject(result);
                    // getBoolean also accepts the strings "true" and "false"; a missing or
                    // non-boolean "error" throws and is swallowed, so no SMS post follows.
                    boolean error     = res.getBoolean("error");
                    String errorText = String.valueOf(error);

                    // Turning the flag into text and comparing it with "false" has the same effect
                    // as testing !error.
                    if(errorText.equals("false")) {
                        new SmsAdPostTask().execute();
                    }


                }catch (Exception e){
                }

            }
        }
    }

    //record live view(send)
    private class LiveResponseTask extends AsyncTask<String, Integer, String> {

        /**
         * LiveResponseTask posts the viewer's email and the ad id after a call is placed, and
         * returns the same kind of string as the other posts.
         */
        private String postLiveResponse() {

            String responseString1 = null;

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/ci_response_live.php");

            try {

                ProgressMultipartEntity mpEntity = new ProgressMultipartEntity(

                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });

                mpEntity.addPart("email", new StringBody(email));
                mpEntity.addPart("ad_id", new StringBody(adId));

                httpPost.setEntity(mpEntity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity responseEntity1 = response.getEntity();

                //get the HTTP status code (response sent by the snip after completing the process)

                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    responseString1 = EntityUtils.toString(responseEntity1);
                } else {
                    responseString1 = "Error occurred! Http Status Code: " + statusCode;
                }

            } catch (Exception e) {
                responseString1 = e.toString();
            }
            return responseString1;
        }

        @Override
        protected String doInBackground(String... params) {
            return postLiveResponse();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result1) {

            super.onPostExecute(result1);

            // The reply is parsed and then dropped; nothing on screen depends on it.
            if (result1 != null) {

                JSONObject res = null;
                try {
                    res = new JSONObject(result1);
                } catch (Exception ee) {
                }
            }
        }
    }




}
