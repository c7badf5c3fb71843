/*
 * Shows the user's own classified ad from values passed in the launching Intent, and lets them
 * edit it, delete it, push it to the top or share a screenshot of it. onCreate copies the extras
 * into fields, some of them static. It then starts FetchDetailTask and wires the buttons for
 * either the pending or the approved layout. Next it builds the image pager with its page dots and
 * calls bindDetails to fill the address, description and map. Each server action is an AsyncTask
 * that POSTs a multipart form to one endpoint and reacts to the JSON "message" on the main thread.
 */
package com.sytenex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pkmmte.view.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The fields carry the ad between onCreate, bindDetails and the three tasks. The static ones
 * belong to the class rather than to one screen, so opening another ad overwrites them.
 */
public class Own_Detail_Page extends android.support.v7.app.AppCompatActivity
{
    /**
     * viewImage holds the comma-separated image file names from the extras, or the literal text
     * "null" when the ad has none. It is forwarded unchanged to the edit page as imag_name.
     */
    public String viewImage=null, description;
    /**
     * Address parts from the extras. bindDetails joins them with commas and picks the pattern from
     * which of address1 and address2 are empty.
     */
    public String address1=null,address2=null,address3=null,address4=null,address6=null;
    /**
     * Ad id sent as the ad_id form field by all three tasks and passed to the edit page.
     */
    public String adId=null;
    CircularImageView userImageView;
    /**
     * Reread from SharedPreferences on every click, so a login or logout made elsewhere applies at
     * the next tap.
     */
    boolean loggedIn;
    /**
     * Only one of these is visible: pendingLayout when ad_stat is "0", approvedLayout for any
     * other value.
     */
    LinearLayout approvedLayout,pendingLayout;
    /**
     * The two Pending buttons sit in pendingLayout; editButton, deleteButton and pttButton sit in
     * approvedLayout.
     */
    Button editButton,deleteButton,pttButton,editPendingButton,deletePendingButton;
    /**
     * View count as text; exactly "0" leaves the views label empty.
     */
    String views;
    /**
     * Analytics tracker from AppController, used for the screen hit and for each button event.
     */
    Tracker tracker;

    /**
     * Set by ensureImageDirectory; shareScreenshot reads it right after calling that method.
     */
    static File imageDir;
    /**
     * Number of images from the image_count extra. It sizes pageDots and bounds the dot loops in
     * the page listener.
     */
    public static int imageCount;
    /**
     * One dot per image, indexed by pager position. The current page's dot is white and the rest
     * are gray.
     */
    static TextView[] pageDots;
    /**
     * Static user and ad values. userImage is filled later from the detail response and read by
     * loadUserImage.
     */
    public static String userName,userEmail,userId,userImage,adType;
    public static String mobileNo=null;
    ProductGridAdapter gridAdapter;
    /**
     * Ad position for the map marker. These are static and parse failures are swallowed, so a
     * failed parse leaves the value from an earlier ad, or 0.
     */
    public static double longitude=0,latitude=0;
    /**
     * Cached after the first successful lookup, so bindDetails asks the fragment for the map only
     * once per instance.
     */
    private GoogleMap googleMap;
    /**
     * Shown as the marker title with "km" appended.
     */
    public static double distanceKm;
    private LinearLayout dotsLayout;
    String itemName=null;
    /**
     * One-letter origin code from the extras; onBackPressed uses it to choose where Back goes.
     */
    String secret =null;
    String majorCatId=null;
    String price=null;
    /**
     * ad_stat from the extras; "0" selects the pending layout.
     */
    String adStatus=null;
    /**
     * searchData is handed back to Search_Listing on Back; keyId goes to Category_Listing or
     * Non_Image_Listing.
     */
    String searchData,keyId;
    ImageView userPic;

    // The pager widget, which shows the ad images and allows swiping between them.
    ViewPager viewPager;
    // The pager adapter, which provides the pages to the view pager widget.
    OwnImagePagerAdapter imagePagerAdapter;
    /**
     * Full large-image URLs built from viewImage in onCreate and handed to OwnImagePagerAdapter.
     */
    ArrayList<String> imageUrls;

    /**
     * Loads the uploader's thumbnail asynchronously with Ion and puts it into profilePic. On any
     * load error the bundled user_photo drawable is shown instead. userImage must already be set;
     * handleDetailResult sets it just before calling this.
     */
    private void loadUserImage(final CircularImageView profilePic){
        // Every dot in userImage becomes "_th." and the host is prepended. For userImage
        // "/p/a.png" the URL is the host followed by "/p/a_th.png"; a name with two dots gets the
        // suffix twice.
        String imageUrl ="https://img.classifieds.example"+userImage.replace(".", "_th.");
        com.koushikdutta.ion.Ion.with(this).load(imageUrl).asBitmap().setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>()
        {
            @Override
            public void onCompleted(Exception exception, Bitmap arg0)
            {
                // Ion reports failure through a non-null exception, and the bitmap is used only
                // when the exception is null.
                if(exception==null){
                    profilePic.setImageBitmap(arg0);
                }
                else{
                    profilePic.setImageResource(R.drawable.user_photo);
                }
            }
        });
    }

    // Ensure hidden folder exists for image storage
    public static boolean ensureImageDirectory(){
        // The folder .CIImages sits under the public Pictures directory. The static imageDir is
        // assigned even when creation later fails.
        imageDir= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                , ".CIImages");
        // Returns false only when the folder is missing and mkdirs cannot create it. An existing
        // folder short-circuits the mkdirs call.
        if(!imageDir.exists()&&!imageDir.mkdirs()){
            return false;
        }
        return true;
    }

    /**
     * Renders the whole window into a JPEG in imageDir and opens a share chooser with that file,
     * the item name as subject and a link built from adId. A write failure is ignored, so the
     * chooser opens even when no image was saved.
     */
    private void shareScreenshot(){
        // Create hidden directory
        ensureImageDirectory();
        // Take screenshot
        String imgFileName="Image_"
                +new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new java.util.Date())+".jpg";
        // The name carries a timestamp in yyyyMMdd_HHmmss form, so two shares within the same
        // second write to the same file.
        String imgFileFullName=imageDir.getPath()+File.separator+imgFileName;
        File imageFile=new File(imgFileFullName);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        View v = getWindow().getDecorView().getRootView();
        // The decor view is measured and laid out again at exactly the screen size, so the bitmap
        // has the display's pixel dimensions, for example 1080 by 1920.
        v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // ARGB_8888 takes four bytes per pixel, so a 1080 by 1920 capture needs 1080 × 1920 × 4 =
        // 8,294,400 bytes before compression.
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        try {
            FileOutputStream os = new FileOutputStream(imageFile);
            // JPEG quality 90 on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.flush();
            os.close();
        } catch (Exception ignored) {}
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, itemName);
        // Uri.fromFile gives a file URI pointing at the JPEG just written.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgFileFullName)));
        // The share text ends with the ad page link, with adId as its id query parameter.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi, check what I just found - "+
                itemName+"  https://www.classifieds.example/detail.php?id="+adId);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    // Confirm delete ad
    protected void confirmDelete() {
        // Only the Ok button starts DeleteAdTask; Cancel just dismisses the dialog, so nothing is
        // sent until the user confirms.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Do you want to permanently delete this ad?");
        // Add the buttons
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User clicked OK button
                // delete ad
                new DeleteAdTask().execute();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });
        // Show the AlertDialog
        builder.show();
    }

    /**
     * Fills in the uploader name, the joined address, the description, the photo click and the map
     * marker from fields set in onCreate, so it must run after those extras are read. It returns
     * early without a marker when the map cannot be obtained.
     */
    public void bindDetails()
    {
        TextView userName_ = (TextView) findViewById(R.id.user_name);
        // The literal text "null" and the empty string both give an empty name.
        if (!userName.equals("null") && !userName.equals("")) {
            userName_.setText(userName);
        } else {
            userName_.setText("");
        }
        userName_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users open their profile; anyone else goes to Login_Page with secretid
                // "3".
                loggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                        .getBoolean("isLoggedIn", false);
                if(loggedIn){
                    Intent profilePage = new Intent(Own_Detail_Page.this, My_Profile_Page.class);
                    startActivity(profilePage);
                }
                else{
                    Intent loginPage = new Intent(Own_Detail_Page.this, Login_Page.class);
                    loginPage.putExtra("secretid", "3");
                    startActivity(loginPage);
                }
            }
        });
        TextView u_addr = (TextView) findViewById(R.id.u_addr);
        // With address1 and address2 both empty, address3 and address4 are shown and address6 is
        // added only when it is not null. For example "A3", "A4" and null give "A3, A4".
        if (address1.equals("")) {
            if (address2.equals("")) {
                if (address6 == null) {
                    u_addr.setText(address3 + ", " + address4);
                } else {
                    u_addr.setText(address3 + ", " + address4 + ", " + address6);
                }
            } else {
                // Only address1 is empty here, so address2 leads and address3, address4 and
                // address6 follow.
                u_addr.setText(address2 + ", " + address3 + ", " + address4 + ", " + address6);
            }
        } else if (address2.equals("")) {
            if (address1.equals("")) {
                u_addr.setText(address3 + ", " + address4 + ", " + address6);
            } else {
                u_addr.setText(address1 + ", " + address3 + ", " + address4 + ", " + address6);
            }
        } else if (!address1.equals("") && !address2.equals("")) {
            if (!address2.equals("") && !address3.equals("") && !address4.equals("")) {
                u_addr.setText(address1 + ", " + address2 + ", " + address3 + ", " + address4 + ", " + address6);
            } else {
                u_addr.setText(address1 + ", " + address6);
            }
        } else {
            u_addr.setText(address3 + ", " + address4 + ", " + address6);
        }
        WebView disc = (WebView) findViewById(R.id.disc);
        // The replacements remove a fixed set of entity spellings with a capital first letter,
        // such as "&Nbsp;", and turn "&Amp;" into "&". Any other entity reaches the WebView
        // unchanged.
        String mywebContentTop = "<html><body><font color='#666'><p align=\"justify\">" + description
                .replace("&Nbsp;", "").replace("&Amp;", "&").replace("&Ndash;", "")
                .replace("&Rdquo;", "").replace("&Rsquo;", "").replace("&Uml;", "")
                .replace("&Ldquo;", "").replace("&Hellip;", "").replace("&Bull;", "")
                .replace("&Middot;", "")
                + "</p> </body></html>";
        // An empty description hides the WebView instead of loading an empty page.
        if (description.isEmpty()) {
            disc.setVisibility(View.GONE);
        } else {
            // loadData takes the HTML inline with the given MIME type and encoding.
            disc.loadData(mywebContentTop, "text/html", "utf-8");
            SpannableString spanString = new SpannableString("More..");
            spanString.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 5, 0);
        }
        // Same login split as the name label: the profile when logged in, otherwise Login_Page
        // with secretid "3". Only the logged-in path sends an analytics event.
        userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                        .getBoolean("isLoggedIn", false);
                if (loggedIn) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("My Profile")
                            .setAction("Own Detail Page").setLabel("My Image").build());
                    Intent in = new Intent(Own_Detail_Page.this, My_Profile_Page.class);
                    startActivity(in);
                } else {
                    Intent in = new Intent(Own_Detail_Page.this, Login_Page.class);
                    in.putExtra("secretid", "3");
                    startActivity(in);
                }
            }
        });
        // Try to obtain the map from the MapFragment.
        if (googleMap == null) {
            // getMap can return null when the map is not available. In that case a toast is shown
            // and bindDetails returns before any marker is added.
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (googleMap != null) {
            } else {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }
        // A single marker at latitude and longitude, titled from distanceKm; a value of 2.5 gives
        // "2.5km".
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latitude, longitude)).title(
                distanceKm + "km");
        googleMap.addMarker(markerOptions);
        // Zoom 14 gives a street-level view centred on the marker, and animateCamera moves there
        // smoothly.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(14).build();
        googleMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }

    /**
     * Routes Back by secret: "S" reopens Search_Listing with searchData, "C" opens
     * Category_Listing with keyId, "N" opens Non_Image_Listing with keyId and majorCatId, and "O"
     * or "A" just finish. super.onBackPressed is never called, so any other code leaves the
     * activity open. Each listing branch starts the new screen before finishing this one.
     */
    @Override
    public void onBackPressed() {
        if(secret.equals("S")){
            Intent intent=new Intent(Own_Detail_Page.this,Search_Listing.class);
            intent.putExtra("search_data",searchData);
            startActivity(intent);
            finish();
        }
        else if(secret.equals("C")){
            Intent intent=new Intent(Own_Detail_Page.this,Category_Listing.class);
            intent.putExtra("item",keyId);
            startActivity(intent);
            finish();
        }
        else if(secret.equals("N")){
            Intent intent=new Intent(Own_Detail_Page.this,Non_Image_Listing.class);
            intent.putExtra("item",keyId);
            intent.putExtra("majorCatid",majorCatId);
            startActivity(intent);
            finish();
        }
        else if(secret.equals("O")){
            finish();
        }
        else if(secret.equals("A")){
            finish();
        }
    }

    /**
     * Views are looked up first, then the extras are copied into fields, then FetchDetailTask
     * starts, then the buttons, pager and bindDetails are set up. The task's onPostExecute is
     * posted to the main thread, so it runs only after onCreate returns and bindDetails has wired
     * userPic.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.own_detail_page_activity);
        userImageView =(CircularImageView)findViewById(R.id.imgNetwork4);
        userPic =(ImageView)findViewById(R.id.user_pic);
        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        tracker = application.getTracker(AppController.TrackerId.APP_TRACKER);
        // The screen name applies to later hits, and the AppViewBuilder hit records this screen
        // view.
        tracker.setScreenName("Own_Detail_Page");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);
        dotsLayout =(LinearLayout)findViewById(R.id.CountDots);
        //Pager
        viewPager=(ViewPager)findViewById(R.id.pager);
        editButton=(Button)findViewById(R.id.edit);
        editPendingButton=(Button)findViewById(R.id.edit1);
        deleteButton=(Button)findViewById(R.id.delete);
        deletePendingButton=(Button)findViewById(R.id.delete1);
        pttButton=(Button)findViewById(R.id.ptt);
        gridAdapter = new ProductGridAdapter();
        approvedLayout=(LinearLayout)findViewById(R.id.approved);
        pendingLayout=(LinearLayout)findViewById(R.id.pending);
        Intent intent = getIntent();
        // getExtras is dereferenced for every key, so the launching Intent must carry a bundle.
        // getString gives null for any key that is absent.
        itemName= intent.getExtras().getString("itemname");
        secret = intent.getExtras().getString("secret");
        majorCatId=intent.getExtras().getString("majorCatid");
        price=intent.getExtras().getString("price");
        adStatus=intent.getExtras().getString("ad_stat");
        searchData=intent.getExtras().getString("key");
        keyId=intent.getExtras().getString("keyId");
        views=intent.getExtras().getString("views");
        adId=intent.getExtras().getString("id");
        userName=intent.getExtras().getString("userName");
        userEmail=intent.getExtras().getString("userEmail");
        userId=intent.getExtras().getString("user_id");
        description=intent.getExtras().getString("description");
        // getInt falls back to 0 when image_count is absent, which gives an empty dot array.
        imageCount=intent.getExtras().getInt("image_count");
        address1=intent.getExtras().getString("address1");
        address2=intent.getExtras().getString("address2");
        address3=intent.getExtras().getString("address3");
        address4=intent.getExtras().getString("address4");
        address6=intent.getExtras().getString("address6");
        mobileNo=intent.getExtras().getString("mobile_no");
        adType=intent.getExtras().getString("ad_type");
        // Coordinates arrive as strings. If either parse throws, the exception is swallowed, and a
        // latitude parsed before a failing longitude keeps its new value.
        try {
            latitude = Double.parseDouble(intent.getExtras().getString("latitude"));
            longitude = Double.parseDouble(intent.getExtras().getString("longitude"));
        }catch (Exception e){
        }
        try {
            // Any ad_type other than null, empty, "0" or "1" hides both edit buttons; delete and
            // push to top stay available.
            if (adType != null && !adType.isEmpty() && !adType.equals("0") && !adType.equals("1")) {
                editButton.setVisibility(View.GONE);
                editPendingButton.setVisibility(View.GONE);
            }
        }catch (Exception e){
        }
        // Fetch detail
        new FetchDetailTask().execute();
        // ad_stat "0" shows the pending layout with edit and delete. Any other value shows the
        // approved layout, which adds push to top.
        if(adStatus.equals("0")){
            approvedLayout.setVisibility(View.GONE);
            pendingLayout.setVisibility(View.VISIBLE);
            editPendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                            .getBoolean("isLoggedIn", false);
                    if (loggedIn) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("My Profile")
                                .setAction("Own Detail Page").setLabel("Edit Ad").build());
                        // The pending edit passes only ad_id, while the approved edit below also
                        // sends count and imag_name.
                        Intent profilePage = new Intent(Own_Detail_Page.this, Edit_Ad_Page.class);
                        profilePage.putExtra("ad_id", adId);
                        startActivity(profilePage);
                    } else {
                        Intent loginPage = new Intent(Own_Detail_Page.this, Login_Page.class);
                        // Every ad action sends a user who is not logged in to Login_Page with
                        // secretid "2".
                        loginPage.putExtra("secretid", "2");
                        startActivity(loginPage);
                    }
                }
            });
            deletePendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                            .getBoolean("isLoggedIn", false);
                    if (loggedIn) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("My Profile")
                                .setAction("Own Detail Page").setLabel("Delete Ad").build());
                        // Delete asks for confirmation first; confirmDelete starts DeleteAdTask
                        // only on Ok.
                        confirmDelete();
                    } else {
                        Intent loginPage = new Intent(Own_Detail_Page.this, Login_Page.class);
                        loginPage.putExtra("secretid", "2");
                        startActivity(loginPage);
                    }
                }
            });
        }
        else {
            approvedLayout.setVisibility(View.VISIBLE);
            pendingLayout.setVisibility(View.GONE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                            .getBoolean("isLoggedIn", false);
                    if(loggedIn) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("My Profile")
                                .setAction("Own Detail Page").setLabel("Edit Ad").build());
                        Intent profilePage = new Intent(Own_Detail_Page.this, Edit_Ad_Page.class);
                        profilePage.putExtra("ad_id", adId);
                        // count is imageCount as a string, and imag_name is the raw
                        // comma-separated viewImage.
                        profilePage.putExtra("count", String.valueOf(imageCount));
                        profilePage.putExtra("imag_name", viewImage);
                        startActivity(profilePage);
                    }
                    else {
                        Intent loginPage = new Intent(Own_Detail_Page.this, Login_Page.class);
                        loginPage.putExtra("secretid", "2");
                        startActivity(loginPage);
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                            .getBoolean("isLoggedIn", false);
                    if (loggedIn) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("My Profile")
                                .setAction("Own Detail Page").setLabel("Delete Ad").build());
                        confirmDelete();
                    } else {
                        Intent loginPage = new Intent(Own_Detail_Page.this, Login_Page.class);
                        loginPage.putExtra("secretid", "2");
                        startActivity(loginPage);
                    }
                }
            });
            pttButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                            .getBoolean("isLoggedIn", false);
                    if(loggedIn) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("My Profile")
                                .setAction("Own Detail Page").setLabel("PTT").build());
                        // Push to top runs at once, with no confirmation dialog.
                        new PushToTopTask().execute();
                    }
                    else {
                        Intent loginPage = new Intent(Own_Detail_Page.this, Login_Page.class);
                        loginPage.putExtra("secretid", "2");
                        startActivity(loginPage);
                    }
                }
            });
        }
        ImageView back = (ImageView) findViewById(R.id.back_01);
        ImageView share = (ImageView) findViewById(R.id.share_01);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("My Profile")
                        .setAction("Own Detail Page").setLabel("Back Arrow").build());
                // The back arrow reuses onBackPressed, so it follows the same secret-based route
                // as the system Back key.
                onBackPressed();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("My Profile")
                        .setAction("Own Detail Page").setLabel("Share Ad").build());
                shareScreenshot();
            }
        });
        // Read after the buttons are set up. The literal text "null" marks an ad with no images.
        viewImage= intent.getExtras().getString("viewImage");

        if(viewImage.equals("null")){
            final LinearLayout item =(LinearLayout)findViewById(R.id.item_image2);
            // With no images, the whole item_image2 block is hidden and no pager or dots are
            // built.
            item.setVisibility(View.GONE);
        }
        else {
            imageUrls = new ArrayList<>();
            String [] Split = viewImage.split(",");
            for (int cur_img = 0; cur_img < Split.length; cur_img++) {
                // Each name has every dot replaced with "_large." and gets the images path in
                // front. For example "a.jpg,b.png" yields URLs ending in "/images/a_large.jpg" and
                // "/images/b_large.png".
                this.imageUrls.add("https://img.classifieds.example/images/" + Split[cur_img].replace(".", "_large."));
            }
            // The dot count comes from imageCount, not from the number of split names, so the two
            // are expected to match.
            pageDots = new TextView[imageCount];
            for (int j = 0; j < imageCount; j++) {
                pageDots[j] = new TextView(this);
                pageDots[j].setText(".");
                pageDots[j].setTextSize(45);
                pageDots[j].setTypeface(null, Typeface.BOLD);
                pageDots[j].setTextColor(Color.GRAY);
                dotsLayout.addView(pageDots[j]);
            }
            imagePagerAdapter = new OwnImagePagerAdapter(this, imageUrls);
            viewPager.setAdapter(imagePagerAdapter);
            viewPager.setCurrentItem(0, true);
            // Highlight the dot of the current page
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                    // onPageScrolled fires repeatedly while dragging, with arg0 the index of the
                    // leftmost visible page. All dots turn gray and that page's dot turns white.
                    for (int x = 0; x < imageCount; x++) {
                        pageDots[x].setTextColor(Color.GRAY);
                    }
                    pageDots[arg0].setTextColor(Color.WHITE);

                }

                @Override
                public void onPageSelected(int arg0) {
                    // When a page settles as selected, the same recolouring marks that page.
                    for (int x = 0; x < imageCount; x++) {
                        pageDots[x].setTextColor(Color.GRAY);
                    }
                    pageDots[arg0].setTextColor(Color.WHITE);

                }

            });
        }
        // Needs the address, description, user and coordinate fields read earlier in onCreate.
        bindDetails();

        WebView p_title = (WebView) findViewById(R.id.p_title);
        // The title is wrapped in bold HTML and loaded like the description, so any markup in
        // itemName is rendered.
        String innerTitle = "<b>"+itemName +"</b>";
        String mywebContentTop = "<html><body><font color='#666'><p align=\"justify\">" + innerTitle + "</p> </body></html>";
        p_title.loadData(mywebContentTop, "text/html", "utf-8");

        TextView p_price = (TextView) findViewById(R.id.p_price);
        // These strings mean there is no price to show: zero in several spellings, "Negotiable",
        // "null" or empty. In those cases the price label is hidden.
        if (price.isEmpty()
                || price.equals("0")
                || price.equals("")
                || price.equals("Negotiable")
                || price.equals("null")
                || price.equals("00")
                || price.equals(".00")
                || price.equals("00.00")
                || price.equals("0.00")) {
            p_price.setVisibility(View.GONE);
        } else {
            // DecimalFormat applies the last grouping interval, three digits, and shows no
            // fraction digits. So 1234567 becomes "1,234,567" and 1499.75 becomes "1,500".
            DecimalFormat formatter = new DecimalFormat("##,##,###");
            double priceValue = Double.parseDouble(price);
            String yourFormattedString = formatter.format(priceValue);
            // Html.fromHtml turns the numeric character reference into the currency symbol placed
            // before the number.
            p_price.setText(Html.fromHtml("&#8377;")+yourFormattedString);

        }
        TextView p_views=(TextView)findViewById(R.id.views);
        // matches is a whole-string regex match, so only exactly "0" clears the label; "00" would
        // show "Ad views: 00".
        if(views.matches("0")){
            p_views.setText("");
        }
        else{
            p_views.setText("Ad views: "+views);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics records the period in which this
        // activity is started.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * POSTs push and ad_id to the user_detail endpoint off the main thread. On the message "ad
     * push to top" it returns to My_Profile_Page with a toast. doInBackground and onPostExecute
     * delegate to runInBackground and handlePushResult.
     */
    private class PushToTopTask extends AsyncTask<String, Void, String> {

        private String sendPushRequest(){
            // Every path returns a string: the body on HTTP 200, a status text for other codes, or
            // the exception text when the request throws.
            String result = "";
            HttpClient httpclient = new DefaultHttpClient();

            // Create HTTP request
            HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/user_detail.php");
            try{
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });

                // Form parameters sent to the server
                entity.addPart("push", new StringBody("push"));
                entity.addPart("ad_id", new StringBody(adId));
                httpPost.setEntity(entity);

                HttpResponse response = httpclient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 returns the body. Any other status yields a plain-text message
                // that the JSON parse in handlePushResult rejects.
                if (statusCode == 200) {
                    result = EntityUtils.toString(r_entity);
                } else {
                    result = "Error occurred! Http Status Code: " + statusCode;
                }

            }catch (Exception e){
                result=e.toString();
            }
            return result;

        }

        protected String runInBackground(String... params) {
            return sendPushRequest();
        }

        protected void handlePushResult(String result) {
            // AsyncTask's own onPostExecute adds no behaviour here; the handling is in this
            // method.
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // A non-JSON result, such as the error strings from sendPushRequest, throws
                    // here and is caught below without any message to the user.
                    JSONObject jObj = new JSONObject(result);
                    String message = jObj.getString("message");
                    if (message.equals("ad push to top")) {
                        Intent intent = new Intent(Own_Detail_Page.this, My_Profile_Page.class);
                        startActivity(intent);
                        // finish is called right after the profile is started, and the toast is
                        // shown from this finishing activity's context.
                        finish();
                        Toast toast=Toast.makeText(Own_Detail_Page.this, "Ad pushed to top", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    } else {
                        Toast toast=Toast.makeText(Own_Detail_Page.this, "changes not applied", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                }
            }catch (Exception e) {
            }

        }

        @Override
        protected String doInBackground(String... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handlePushResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    // Delete own ad from server
    private class DeleteAdTask extends AsyncTask<String, Void, String> {

        /**
         * Sends ad_del and ad_id as multipart fields and returns the body on HTTP 200, a status
         * message for other codes, or the exception text on failure.
         */
        private String sendDeleteRequest(){
            String result = "";
            HttpClient httpclient = new DefaultHttpClient();

            // Create HTTP request
            HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/user_detail.php");
            try{
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });

                // Form parameters sent to the server
                entity.addPart("ad_del", new StringBody("ad_del"));
                entity.addPart("ad_id", new StringBody(adId));
                httpPost.setEntity(entity);

                HttpResponse response = httpclient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    result = EntityUtils.toString(r_entity);
                } else {
                    result = "Error occurred! Http Status Code: " + statusCode;
                }

            }catch (Exception e){
                result=e.toString();
            }
            return result;

        }

        protected String runInBackground(String... params) {
            return sendDeleteRequest();
        }

        protected void handleDeleteResult(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    JSONObject jObj = new JSONObject(result);
                    String message = jObj.getString("message");
                    // Only the exact message "ad deleted" leaves this page for My_Profile_Page.
                    // Any other message shows "Ad not deleted", and a result that is not JSON is
                    // dropped without a message.
                    if (message.equals("ad deleted")) {
                        Intent intent = new Intent(Own_Detail_Page.this, My_Profile_Page.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast toast=Toast.makeText(Own_Detail_Page.this, "Ad not deleted", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                }
            }catch (Exception e) {
            }

        }

        @Override
        protected String doInBackground(String... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDeleteResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
    /**
     * Posts only ad_id to the same endpoint and reads user_image from the JSON reply to show the
     * uploader's photo. No other field of the reply is used.
     */
    private class FetchDetailTask extends AsyncTask<String, Void, String> {

        private String sendDetailRequest(){
            String result = "";
            HttpClient httpclient = new DefaultHttpClient();

            // Create HTTP request
            HttpPost httpPost = new HttpPost("https://www.classifieds.example/mobile_app/user_detail.php");
            try{
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                            }
                        });

                // Form parameters sent to the server
                entity.addPart("ad_id", new StringBody(adId));
                httpPost.setEntity(entity);

                HttpResponse response = httpclient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    result = EntityUtils.toString(r_entity);
                } else {
                    result = "Error occurred! Http Status Code: " + statusCode;
                }

            }catch (Exception e){
                result=e.toString();
            }
            return result;

        }

        protected String runInBackground(String... params) {
            return sendDetailRequest();
        }

        /**
         * Runs on the main thread after onCreate has finished, so userPic and userImageView are
         * already set up.
         */
        protected void handleDetailResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    userImage = jObj.getString("user_image");
                    // equalsIgnoreCase(null) is false for any string, so this block always runs
                    // once user_image is read. A missing key throws before this point and leaves
                    // the placeholder userPic in place.
                    if (!userImage.equalsIgnoreCase(null)) {
                        // Swaps the plain userPic placeholder for the circular view, then loads
                        // the thumbnail into it.
                        userPic.setVisibility(View.GONE);
                        userImageView.setVisibility(View.VISIBLE);
                        loadUserImage(userImageView);
                        // The circular view gets the same login-split click as userPic, without
                        // the analytics event.
                        userImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE)
                                        .getBoolean("isLoggedIn", false);
                                if (loggedIn) {
                                    Intent profilePage = new Intent(Own_Detail_Page.this, My_Profile_Page.class);
                                    startActivity(profilePage);
                                } else {
                                    Intent loginPage = new Intent(Own_Detail_Page.this, Login_Page.class);
                                    loginPage.putExtra("secretid", "3");
                                    startActivity(loginPage);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDetailResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

    }
}
