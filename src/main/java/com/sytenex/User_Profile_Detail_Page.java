/*
 * Shows the detail screen for one classified ad, using values passed in the launching intent: an
 * image pager with page dots, title, price, address, description, a map marker and the distance
 * from a second coordinate pair. onCreate copies the extras into fields, several of them static,
 * and only then fills the views, partly itself and partly through populateDetails. Most taps first
 * send an analytics event and then act: dialing, sharing a screenshot, reporting the ad, or, for a
 * logged-in user, posting a reply or message response that is followed by an SMS request. Each
 * network call runs in its own AsyncTask that posts a multipart form and returns the response
 * body, an error text or the exception text; onPostExecute parses that as JSON and quietly does
 * nothing when parsing fails.
 */
package com.sytenex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class User_Profile_Detail_Page extends android.support.v7.app.AppCompatActivity {
	/**
	 * These fields are static, so they outlive this instance and each new detail page overwrites
	 * them; onCreate sets them from the intent before any click handler or task reads them.
	 */
	public static String mobileNo = null;
	public static String userName;
	public static String userEmail;
	public static String userId;

	TextView reAdView;
	/**
	 * Holds the image_count extra; it sizes dotViews and bounds every dot loop, so it must be at
	 * least the number of pager pages, which is the number of comma-separated names in viewImage.
	 */
	public static int imageCount;
	/**
	 * Set by ensureImageDirectory and read by shareScreenshot to build the screenshot path.
	 */
	static File imageDirectory;
	/**
	 * Fetched once from the MapFragment on the first populateDetails call and reused after that.
	 */
	private GoogleMap map;
	public String adId = null;
	boolean isLoggedIn;
	/**
	 * email comes from the EmailTable preferences and goes into every response post; the other
	 * three are filled by the message and reply handlers and read later by SendSmsTask.
	 */
	String email, senderMobile, mobileSuffix, proxyIp;

	ArrayList<String> imageUrls;
	CircularImageView userImageView;
	PhotoPagerAdapter pagerAdapter;
	Tracker tracker;
	ImageView userPicView;
	String userImage;
	private String latitudeText;
	private String longitudeText;
	public String description;
	public static String callUri;
	private double userLatitude;
	private double userLongitude;
	/**
	 * The ad's own location, parsed from the intent; it places the marker, centres the camera, is
	 * the second point in the distance and is forwarded to the map page.
	 */
	public static double longitude = 0.0;
	public static double latitude = 0.0;
	public String viewImage = null;
	public String addressLine1 = null, addressLine2 = null, city = null,
			state = null, country = null;
	/**
	 * Whole kilometres, truncated. Because it is static, it keeps 0 or a value set by an earlier
	 * page whenever the distance branch in onCreate is skipped, and that value still goes to the
	 * map page as diskm.
	 */
	static int distanceKm;
	/**
	 * One bold "." TextView per image, added to dotsLayout; the pager listener paints the current
	 * one white and the rest gray.
	 */
	static TextView[] dotViews;
	ViewPager pager;
	LinearLayout messageLayout;
	private LinearLayout dotsLayout;
	ProductGridAdapter helper;
	Button replyButton, messageButton;
	TextView distanceView;
	String itemName = null, price = null;

	// Helper functions
    // Helper function: Trigonometry
	private static double toRadians(double degrees)
    {	
        return degrees * Math.PI / 180.0;
    }
 
    private static double toDegrees(double radians) 
    {
        return radians * 180.0 / Math.PI;
    }
 
    // generate distance between 2 latitude and longitude
    private static double distanceBetween(double lat1, double lon1, double lat2, double lon2, String unit) 
    {
        // Spherical law of cosines: the cosine of the central angle between the points is built
        // from both latitudes and the longitude gap theta.
        double theta = lon1 - lon2;
 
        double dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + Math.cos(toRadians(lat1)) * 
                      Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
        
        // For two identical points, rounding can push dist slightly above 1, so acos gives NaN;
        // the (int) cast in onCreate turns that into 0, which shows as few meters.
        dist = Math.acos(dist);
        dist = toDegrees(dist);
        // Each degree of arc times 60 gives nautical miles, and times 1.1515 gives statute miles.
        // For example, points at (0,0) and (0,1) are 1 degree apart, which gives about 69.09
        // miles.
        dist = dist * 60 * 1.1515;
 
        if (unit.equals("K"))
        {
            // Miles to kilometres, so the 69.09-mile example becomes about 111.19 km; any unit
            // other than "K" returns miles.
            dist = dist * 1.609344;
        }
 
        return (dist);
    }
	// Load the poster's profile pic into the round image view
	private void loadUserImage(CircularImageView imageView){
		// Every "." in userImage becomes "_th.", so "/u/p.jpg" turns into "/u/p_th.jpg" before the
		// host is put in front; a name with several dots gets several "_th" inserts.
		String newImageUrl = "https://img.classifieds.example" + userImage.replace(".", "_th.");

		com.koushikdutta.ion.Ion.with(this)
				.load(newImageUrl)
				.asBitmap()
				.setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception e, Bitmap result) {
						// Any load error, including a missing thumbnail, falls back to the bundled
						// user_photo drawable.
						if(e == null) {
							imageView.setImageBitmap(result);
						} else {
							imageView.setImageResource(R.drawable.user_photo);
						}
					}
				});
	}
	// Creating folder
	public static boolean ensureImageDirectory(){
		// The folder is a dot-named subfolder of the public Pictures directory.
		imageDirectory = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".CIImages");
		// Returns false only when the folder is missing and mkdirs also fails; an existing folder
		// returns true.
		if(!imageDirectory.exists() && !imageDirectory.mkdirs())
			return false;
		return true;
	}

	// Capture a screenshot of the detail page and share it
	private void shareScreenshot() {
		// The boolean result is not checked. If the folder cannot be made, the write below fails
		// inside its try and the share intent is still sent.
		ensureImageDirectory();
		SimpleDateFormat dateFormat =
				new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
		String date = dateFormat.format(new Date());
		// The name is "Image_" plus the date and time to the second, so two shares within the same
		// second write to the same file.
		String photoFile = imageDirectory.getPath() + File.separator + "Image_" + date + ".jpg";
		File file = new File(photoFile);


		//capture full screen
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		View rootView = getWindow().getDecorView().getRootView();
		// Measures the decor view at exactly the display size and lays it out again so it can be
		// drawn off-screen at full size.
		rootView.measure(
				View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.EXACTLY));
		rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
		// ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1920 screen needs about 8.3 MB before
		// compression.
		Bitmap bitmap = Bitmap.createBitmap(rootView.getMeasuredWidth(), rootView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		rootView.draw(canvas);
		try {
			OutputStream fout = new FileOutputStream(file);
			// JPEG at quality 90. Any stream error is swallowed by the empty catch.
			bitmap.compress(
					Bitmap.CompressFormat.JPEG, 90, fout);
			fout.flush();
			fout.close();
		} catch (Exception e) {
		}
		// The chooser intent carries the saved file as a file URI stream, plus text that links to
		// the ad by adId.
		Intent share = new Intent(
				Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(
				Intent.EXTRA_SUBJECT,
				"Subject test");
		share.putExtra(
				Intent.EXTRA_STREAM,
				Uri.fromFile(new File(photoFile)));
		share.putExtra(
				Intent.EXTRA_TEXT,
				"Hi, check what I just found - " + itemName + "  https://www.classifieds.example/detail.php?id="+ adId);
		startActivity(Intent.createChooser(share,
				"Share via"));
	}

	// Display all content on the page
	public void populateDetails() {
		// All setup steps share this one try, so a step that throws, such as a null userName or
		// map, skips every step after it without a message.
		try {
			// Call button: track the event, dial the number and report a call response
			Button callButton = (Button) findViewById(R.id.call_button);
			callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Detail Page")
							.setAction("Call")
							.build());
					// The stored mobileNo gets a fixed "+91" prefix to form the dial URI; the same
					// static value is sent to the map page and used as the SMS receiver.
					callUri = "tel:+91" + mobileNo;
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse(callUri));
					if (android.support.v4.app.ActivityCompat.checkSelfPermission(User_Profile_Detail_Page.this,
							"android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED){
						startActivity(callIntent);
						// The response is reported only on the granted path, right after the
						// dialer is launched; its result is ignored.
						new CallResponseTask().execute();
					} else {
						// Not granted yet: ask for it, and the next tap places the call.
						android.support.v4.app.ActivityCompat.requestPermissions(User_Profile_Detail_Page.this,
								new String[]{"android.permission.CALL_PHONE"}, 0);
					}
				}
			});
			
			TextView userNm = (TextView) findViewById(R.id.user_name);
			// The literal text "null", as well as empty, leaves the name blank.
			if(userName.equals("null") || userName.equals(""))
				userNm.setText("");
			
			else
				userNm.setText(userName);
			
			TextView u_addr = (TextView) findViewById(R.id.u_addr);
			// When addressLine1 is empty, addressLine2 is used if it is present. When only
			// addressLine2 is empty, addressLine1 leads. For example, "A" and "" with city C,
			// state S and country N give "A, C, S, N".
			if (addressLine1.equals("")){
				if (addressLine2.equals(""))
					u_addr.setText(city + ", " + state + ", " + country);
				else 					
					u_addr.setText(addressLine2 + ", " + city + ", " + state + ", " + country);	
			}
			else if (addressLine2.equals("")){
				if (addressLine1.equals(""))
					u_addr.setText(city + ", " + state + ", " + country);
				else 					
					u_addr.setText(addressLine1 + ", " + city + ", " + state + ", " + country);
			}
			else if (addressLine1.equals("")|| addressLine2.equals("")){
				u_addr.setText(city + ", " + state + ", " + country);					
			}
			else if (!addressLine1.equals("") && !addressLine2.equals("")){ 
				if (!addressLine2.equals("") && (city.equals("")|| state.equals("")))
					u_addr.setText(addressLine1 + ", " + country);				
				else
					u_addr.setText(addressLine1 + ", " + addressLine2 + ", " + city + ", " + state + ", " + country);					
			}
			
			// Webview Description field			
			WebView disc = (WebView) findViewById(R.id.disc);
			
		   // Only these exact capitalised entity spellings are rewritten. &Amp; becomes "&" and
		   // the others are removed, while lowercase forms such as &nbsp; pass through unchanged.
		   String update="<html><body><font color='#666'><p align=\"justify\">"+ description.replace("&Nbsp;","").replace("&Amp;","&").replace("&Ndash;","").replace("&Rdquo;","").replace("&Rsquo;","").replace("&Uml;","").replace("&Ldquo;","").replace("&Hellip;","").replace("&Bull;","").replace("&Middot;","") +"</p> </body></html>";
		   // An empty description hides the WebView instead of loading an empty page.
		   if (description.isEmpty()){
			   disc.setVisibility(View.GONE);
		   }
		   else {			
			   disc.loadData(update, "text/html","utf-8");
			   Spannable word = new SpannableString("More..");
			   word.setSpan(new ForegroundColorSpan(0xFF0000FF), 0, 5, 0);
		   }			

			// Set map code
			// check if map is already loaded
			if (map == null) {
				// When getMap returns null, the toast appears and the next map call throws into
				// the outer catch, so no marker or click handler is set.
				map = ((MapFragment) getFragmentManager().findFragmentById(
						R.id.map)).getMap();
				// check if map is successfully created
				if (map == null) {
					Toast.makeText(getApplicationContext(),
							"Sorry! unable to create maps", Toast.LENGTH_SHORT)
							.show();
				}
			}
			MarkerOptions marker = new MarkerOptions().position(
					new LatLng(latitude, longitude)).title("");

			map.addMarker(marker);
			LatLng mapcenter = new LatLng(latitude, longitude);
			
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(latitude, longitude)).zoom(14).build();
			map.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			
			// To enable user to click on map and go to map details page
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Detail Page")
							.setAction("Map")
							.build());
					// Opens the map page with the ad's coordinates and address parts, the raw
					// latitude and longitude text, the dialing number and the current distanceKm.
					Intent intent = new Intent(User_Profile_Detail_Page.this,
							Detail_Map_Page.class);
					intent.putExtra("diskm", distanceKm);
					intent.putExtra("ad_id", adId);
					intent.putExtra("lat", latitude);
					intent.putExtra("long", longitude);					
					intent.putExtra("number", mobileNo);
					intent.putExtra("city", city);
					intent.putExtra("country", country);
					intent.putExtra("add1", addressLine1);
					intent.putExtra("locality", addressLine2);
					intent.putExtra("state", state);
					intent.putExtra("latitu", latitudeText);
					intent.putExtra("longitu", longitudeText);
					User_Profile_Detail_Page.this.startActivity(intent);
				}
			});			
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_page_activity);
		// Track Actions In Google Analytics
		AppController application = (AppController) getApplication();
        // The tracker comes from the AppController application object. Setting the screen name
        // before the view hit tags that hit with this page.
        tracker = application.getTracker(AppController.TrackerId.APP_TRACKER);
        tracker.setScreenName("User_Profile_Detail_Page");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);
		dotsLayout = (LinearLayout) findViewById(R.id.CountDots);
		pager = (ViewPager) findViewById(R.id.pager);
		helper=new ProductGridAdapter();
		messageLayout= (LinearLayout)findViewById(R.id.my_message);
		// The shared layout hides the response row until a count check this page does not make.
		findViewById(R.id.visibile).setVisibility(View.VISIBLE);
		findViewById(R.id.pleasewait).setVisibility(View.GONE);
		messageButton = (Button)findViewById(R.id.msg_button);
		replyButton = (Button)findViewById(R.id.reply_button);
		userImageView = (CircularImageView)findViewById(R.id.imgNetwork2);
		distanceView = (TextView)findViewById(R.id.dista);
		userPicView = (ImageView)findViewById(R.id.user_pic);
		// An empty string when no email has been saved; the response posts still send it.
		SharedPreferences myTable = this.getSharedPreferences("EmailTable", MODE_PRIVATE);
		email = myTable.getString("email", "");
		reAdView = (TextView)findViewById(R.id.re_ad);
		reAdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Detail Page")
						.setAction("Ad Report")
						.build());
				Toast.makeText(getApplicationContext(), " please wait",
						Toast.LENGTH_LONG).show();
				// The toast appears straight away, and ReportAdTask runs the request off the UI
				// thread.
				new ReportAdTask().execute();
			}
		});
		ImageView share = (ImageView)findViewById(R.id.share_01);
		// Capturing the values passed with the intent
		Intent i = getIntent();
		// getExtras() must not be null here, and a missing image_count reads as 0, which leaves
		// dotViews empty and draws no dots.
		imageCount = i.getExtras().getInt("image_count");
		dotViews = new TextView[imageCount];
		viewImage = i.getExtras().getString("viewImage");
		itemName = i.getExtras().getString("itemname");
		price = i.getExtras().getString("price");
		// adId must be set before UserDetailTask starts below, because its form sends it.
		adId = i.getExtras().getString("id");
		userName = i.getExtras().getString("userName");
        userEmail = i.getExtras().getString("userEmail");
        userId = i.getExtras().getString("user_id");
		description = i.getExtras().getString("description");
		addressLine1 = i.getExtras().getString("address1");
		addressLine2 = i.getExtras().getString("address2");
		city = i.getExtras().getString("address3");
		state = i.getExtras().getString("address4");
		country = i.getExtras().getString("address6");
		mobileNo = i.getExtras().getString("mobile_no");
		// Both coordinate extras must parse as decimals; anything else throws
		// NumberFormatException out of onCreate.
		latitude = Double.parseDouble(i.getExtras().getString("latitude"));
		longitude = Double.parseDouble(i.getExtras().getString("longitude"));
		latitudeText = i.getExtras().getString("latit");
		longitudeText = i.getExtras().getString("longit");
		// Runs in the background while onCreate goes on; its onPostExecute swaps in the poster's
		// photo later.
		new UserDetailTask().execute();
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Detail Page")
						.setAction("Detail Share")
						.build());
				// Share code
				shareScreenshot();
			}
		});
		// Runs after every field it reads has been copied from the intent.
		populateDetails();
		
		WebView p_title = (WebView) findViewById(R.id.p_title);
		// The title is HTML-escaped before it goes into markup, so characters such as < and &
		// display literally.
		String update="<html><body><font color='#666'><p align=\"justify\"><b>"+ TextUtils.htmlEncode(itemName) +"</b></p> </body></html>";
		
		p_title.loadData(update, "text/html","utf-8");
		
		TextView p_price = (TextView) findViewById(R.id.p_price);
		// With several grouping separators, DecimalFormat uses only the last interval, so this
		// groups by threes. The pattern has no fraction digits, so decimals are rounded.
		DecimalFormat formatter = new DecimalFormat("##,##,###");
		// These placeholder strings hide the price. Any other value must parse as a number, since
		// parseDouble below is not guarded.
		if (price.isEmpty() || price.equals("0") || price.equals("")|| price.equals("Negotiable")|| price.equals("00")|| price.equals("null")|| price.equals(".00")|| price.equals("00.00")|| price.equals("0.00"))
			 p_price.setVisibility(View.GONE);	
		else {	
			// For example, "1234567.89" is formatted as "1,234,568".
			String yourFormattedString = formatter.format(Double.parseDouble(price));
			// Html.fromHtml turns the numeric character reference into one character.
			// Concatenating it with a String flattens it to plain text placed before the number.
			p_price.setText(Html.fromHtml("&#8377;") + yourFormattedString);
		}
		
		// Distance between the user and the ad's location
		if ((latitudeText.equals("0.0") && longitudeText.equals("0.0")|| (latitudeText.equals("") && longitudeText.equals(""))))
			distanceView.setText("");
		else if (latitudeText.equals("Unknown") && longitudeText.equals("Unknown"))
			distanceView.setText("");
		else {
			userLatitude = Double.parseDouble(latitudeText);
			userLongitude = Double.parseDouble(longitudeText);
			// The (int) cast truncates, so 0.7 km becomes 0 and 42.9 km becomes 42.
			distanceKm = (int) distanceBetween(userLatitude,userLongitude, latitude, longitude,"K");		
			// 0 shows few meters, above 100 shows nothing, and values such as 42 show "42 kms from
			// you".
			if (distanceKm == 0 )
				distanceView.setText("few meters from you");		
			else if (distanceKm > 100)
				distanceView.setText("");
			else 			
				distanceView.setText(distanceKm +" kms from you");	
		}
		//Split the images with ',' and then show them in detail page
		if(viewImage.equals("null")){
			LinearLayout belowImg = (LinearLayout)findViewById(R.id.item_image);
         	belowImg.setVisibility(View.GONE);
		}
		else {
			imageUrls = new ArrayList<String>();
	        String[] IncomingImageArr = viewImage.split(",");
	        for (int index = 0; index < IncomingImageArr.length; index++) {
                // Each "." in a name becomes "_large.", so "a.jpg" maps to "a_large.jpg" under the
                // images path.
                imageUrls.add("https://img.classifieds.example/images/" + IncomingImageArr[index].replace(".","_large."));
	        }
	        for (int index = 0; index < IncomingImageArr.length; index++){}
			// Creates one gray dot per imageCount, not per URL, and adds each one to dotsLayout in
			// order.
			for(int mdots = 0; mdots < imageCount; mdots++)
			{
				dotViews[mdots] = new TextView(this);
				dotViews[mdots].setText(".");
				dotViews[mdots].setTextSize(45);
				dotViews[mdots].setTypeface(null, Typeface.BOLD);
				dotViews[mdots].setTextColor(Color.GRAY);
				dotsLayout.addView(dotViews[mdots]);
			}
			
			// The adapter receives the URL list together with adId and mobileNo.
			pagerAdapter = new PhotoPagerAdapter(this,
					imageUrls, adId, mobileNo);
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(0, true);
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}				
				@Override
				public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
					// Repaints every dot gray and then highlights position, which during a drag is
					// the leftmost visible page.
					for (int i=0; i < imageCount; i++)
						dotViews[i].setTextColor(Color.GRAY);
					dotViews[position].setTextColor(Color.WHITE);
				}				
				@Override
				public void onPageSelected(int page) {
					for (int i=0; i < imageCount; i++)
						dotViews[i].setTextColor(Color.GRAY);
					dotViews[page].setTextColor(Color.WHITE);
				}
			});
		}
		
		ImageView back = (ImageView) findViewById(R.id.back_01);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Detail Page")
						.setAction("Detail Back")
						.build());
				// Closes this page and returns to whichever activity started it.
				User_Profile_Detail_Page.this.finish();
			}
		});
		messageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Detail Page")
						.setAction("Message")
						.build());
				SharedPreferences isLoggedInTable = getSharedPreferences(
						"SessionTable", MODE_PRIVATE);
				// The login flag is reread from SessionTable on each tap, so logging in elsewhere
				// takes effect without reopening the page.
				isLoggedIn = isLoggedInTable.getBoolean("isLoggedIn", false);
				if (isLoggedIn){
					SharedPreferences user_data = getSharedPreferences("MeriProfile", MODE_PRIVATE); 
					String number = user_data.getString("u_mobile","");
					// The sender fields are refreshed only when a profile mobile is stored;
					// otherwise they keep their earlier values, or null on first use.
					if(!number.equals("")) {
						SharedPreferences mobileTable = getSharedPreferences("MeriProfile", MODE_PRIVATE);
						senderMobile = mobileTable.getString("u_mobile", "");
						SharedPreferences proxyTable = getSharedPreferences("Proxy", MODE_PRIVATE);
						proxyIp = proxyTable.getString("ip", "");
						// The first token is skipped and the second becomes mobileSuffix, so
						// "AA-BBBB" gives "BBBB"; a stored value without a "-" makes the second
						// nextToken throw NoSuchElementException.
						StringTokenizer st = new StringTokenizer(senderMobile,"-");
						st.nextToken();
						mobileSuffix = st.nextToken();
			        }	
					// Runs even when no profile mobile is stored, and the SMS step that follows it
					// sends whatever mobileSuffix and proxyIp last held.
					new MessageResponseTask().execute();
				}
				else {
				// Users who are not logged in are sent to Login_Page with secretid "2" instead.
				Intent intent = new Intent(User_Profile_Detail_Page.this,Login_Page.class);
				intent.putExtra("secretid", "2");				
				User_Profile_Detail_Page.this.startActivity(intent);
				}
				
			}
		});
		
		replyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Detail Page")
						.setAction("Reply")
						.build());
				SharedPreferences isLoggedInTable = getSharedPreferences(
						"SessionTable", MODE_PRIVATE);
				isLoggedIn = isLoggedInTable.getBoolean("isLoggedIn", false);
				if (isLoggedIn){
					SharedPreferences user_data = getSharedPreferences("MeriProfile", MODE_PRIVATE); 
					String number = user_data.getString("u_mobile","");
					// Same sender setup as the message handler; only the response task started
					// below differs.
					if(!number.equals("")) {
						SharedPreferences mobileTable = getSharedPreferences("MeriProfile", MODE_PRIVATE);
						senderMobile = mobileTable.getString("u_mobile", "");
						SharedPreferences proxyTable = getSharedPreferences("Proxy", MODE_PRIVATE);
						proxyIp = proxyTable.getString("ip", "");
						StringTokenizer st = new StringTokenizer(senderMobile,"-");
						st.nextToken();
						mobileSuffix = st.nextToken();
			        }	
					new ReplyResponseTask().execute();
				}
				else {
					Intent intent = new Intent(User_Profile_Detail_Page.this,Login_Page.class);
					intent.putExtra("secretid", "2");
					User_Profile_Detail_Page.this.startActivity(intent);
				}			
			}
		});
		
	}


	/**
	 * Fetches the poster's details for adId and shows their photo when the server returns one.
	 */
	private class UserDetailTask extends AsyncTask<String, Void, String> {				
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			return postRequest();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure, postRequest returns non-JSON text, so the JSONObject constructor throws
			// into the empty catch and the default picture stays.
			if (result != null) {
				try {
					JSONObject jObj = new JSONObject(result);					
					userImage = jObj.getString("user_image");
					// The text "null", in any letter case, keeps the default picture; any other
					// value hides user_pic and loads the thumbnail into the round view.
					if (!userImage.equalsIgnoreCase("null")){
						userPicView.setVisibility(View.GONE);
						userImageView.setVisibility(View.VISIBLE);
						loadUserImage(userImageView);						
					}
				} catch (Exception e){}
			}
		}
		private String postRequest() {		
			HttpClient client = new DefaultHttpClient();		
			HttpPost postRequest = new HttpPost("https://www.classifieds.example/classifieds_app/user_detail.php");
			String responseStr="";	
			try {
				// The progress callback is a no-op; the entity is used only as a multipart form
				// holder.
				ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {				
					@Override
					public void onProgress(long num) {					
					}
				});			
				entity.addPart("ad_id",new StringBody(adId));			
				postRequest.setEntity(entity);
				HttpResponse response   =  client.execute(postRequest);
				HttpEntity resEntity = response.getEntity();		
				int status = response.getStatusLine().getStatusCode();
				// Only status 200 returns the body. Other statuses and thrown exceptions return
				// descriptive text, which callers see as unparseable JSON.
				if(status == HttpStatus.SC_OK)
					responseStr = EntityUtils.toString(resEntity);
				else
					responseStr = "Error occurred! Http Status Code: " + status;	      
			} catch (Exception e) {
				responseStr = e.toString();	
			}
			return responseStr;
		}
	}

	// Reports a call response for the ad in the background
	private class CallResponseTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return postResponse();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		private String postResponse() {

			HttpClient client = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(
					"https://www.classifieds.example/classifieds_app/response_live.php");
			String responseStr = "";

			try {

				ProgressMultipartEntity entity = new ProgressMultipartEntity(
						new ProgressMultipartEntity.ProgressListener() {
							@Override
							public void onProgress(long num) {
							}
						});

				// Same form as the reply and message responses, except that response_type is "2"
				// here, against "1" for reply and "3" for message.
				entity.addPart("ad_id", new StringBody(adId));
				entity.addPart("email", new StringBody(email));
				entity.addPart("response_source", new StringBody("3"));
				entity.addPart("response_type", new StringBody("2"));

				postRequest.setEntity(entity);
				HttpResponse response = client.execute(postRequest);
				HttpEntity resEntity = response.getEntity();

				int status = response.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_OK) {
					responseStr = EntityUtils.toString(resEntity);
				} else {
					responseStr = "Error occurred! Http Status Code: " + status;
				}

			} catch (Exception e) {
				responseStr = e.toString();
			}

			return responseStr;

		}
	}
	
	/**
	 * Posts a reply response for the ad behind a modal spinner, then chains SendSmsTask.
	 */
	private class ReplyResponseTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();					
			// The ProgressDialog's content is replaced by a tinted spinner on a transparent
			// window, and it cannot be cancelled, so it blocks input until onPostExecute dismisses
			// it.
			progressDialog = ProgressDialog.show(User_Profile_Detail_Page.this, null, null);	    	
	    	ProgressBar mProgressBar = new ProgressBar(User_Profile_Detail_Page.this, null, android.R.attr.progressBarStyle);    	
	    	mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"),    
	        android.graphics.PorterDuff.Mode.SRC_IN);    	
	    	progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	    	
	    	progressDialog.setContentView(mProgressBar);    	
	    	progressDialog.setCancelable(false);  	
	    	progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			return postResponse();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();			
			// Starts the SMS request whatever the response post returned.
			new SendSmsTask().execute();		
		}
		private String postResponse() {		
			HttpClient client = new DefaultHttpClient();		
			HttpPost postRequest = new HttpPost("https://www.classifieds.example/classifieds_app/response_live.php");
			String responseStr="";			
			try {				
				ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {					
					@Override
					public void onProgress(long num) {						
					}
				});			
				entity.addPart("ad_id",new StringBody(adId));
				entity.addPart("email", new StringBody(email));
				entity.addPart("response_source",new StringBody("3"));
				entity.addPart("response_type",new StringBody("1"));				
				postRequest.setEntity(entity);
				HttpResponse response   =  client.execute(postRequest);
				HttpEntity resEntity = response.getEntity();		
				int status = response.getStatusLine().getStatusCode();
				if(status == HttpStatus.SC_OK){	    		        	
					responseStr = EntityUtils.toString(resEntity);
				}				
				else{	    		        	
					responseStr = "Error occurred! Http Status Code: "+ status;
				}	      
			} catch (Exception e) {	            
				responseStr = e.toString();
			}
			return responseStr;
		}
	}
	
	/**
	 * Same flow as ReplyResponseTask but posts response_type "3" before chaining SendSmsTask.
	 */
	private class MessageResponseTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();					
			progressDialog = ProgressDialog.show(User_Profile_Detail_Page.this, null, null);	    	
	    	ProgressBar mProgressBar = new ProgressBar(User_Profile_Detail_Page.this, null, android.R.attr.progressBarStyle);    	
	    	mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"),    
	        android.graphics.PorterDuff.Mode.SRC_IN);    	
	    	progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	    	
	    	progressDialog.setContentView(mProgressBar);    	
	    	progressDialog.setCancelable(false);  	
	    	progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			return postResponse();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();			
			new SendSmsTask().execute();		
		}
		private String postResponse() {		
			HttpClient client = new DefaultHttpClient();		
			HttpPost postRequest = new HttpPost("https://www.classifieds.example/classifieds_app/response_live.php");
			String responseStr="";			
			try {				
				ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {					
					@Override
					public void onProgress(long num) {						
					}
				});			
				entity.addPart("ad_id",new StringBody(adId));
				entity.addPart("email", new StringBody(email));
				entity.addPart("response_source",new StringBody("3"));
				entity.addPart("response_type",new StringBody("3"));				
				postRequest.setEntity(entity);
				HttpResponse response   =  client.execute(postRequest);
				HttpEntity resEntity = response.getEntity();		
				int status = response.getStatusLine().getStatusCode();
				if(status == HttpStatus.SC_OK){	    		        	
					responseStr = EntityUtils.toString(resEntity);
				}				
				else{	    		        	
					responseStr = "Error occurred! Http Status Code: "+ status;
				}	      
			} catch (Exception e) {	            
				responseStr = e.toString();
			}
			return responseStr;
		}
	}
	
	/**
	 * Posts the sender's mobile suffix, the ad's mobile number, the stored proxy ip and the ad id
	 * to the SMS endpoint, then toasts the server's error field.
	 */
	private class SendSmsTask extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();					
			progressDialog = ProgressDialog.show(User_Profile_Detail_Page.this, null, null);	    	
	    	ProgressBar mProgressBar = new ProgressBar(User_Profile_Detail_Page.this, null, android.R.attr.progressBarStyle);    	
	    	mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"),    
	        android.graphics.PorterDuff.Mode.SRC_IN);    	
	    	progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	    	
	    	progressDialog.setContentView(mProgressBar);    	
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
			// The spinner is dismissed only inside this non-null check.
			if (result != null) {
				progressDialog.dismiss();
				try {
					JSONObject jObj = new JSONObject(result);
					// Whatever text the server puts in the error field is shown as the toast,
					// whether it signals success or failure; a response without that field shows
					// nothing.
					String error = jObj.getString("error");
					Toast.makeText(User_Profile_Detail_Page.this, error, Toast.LENGTH_LONG).show();						
				} catch (Exception e) {					
				}
			}
		}
		private String postSms() {					
			HttpClient client = new DefaultHttpClient();		
			HttpPost postRequest = new HttpPost("https://www.classifieds.example/classifieds_app/sms_adpost.php");
			String responseStr="";			
			try {				
				ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {					
					@Override
					public void onProgress(long num) {						
					}
				});			
				entity.addPart("sender_mobile",new StringBody(mobileSuffix));
				entity.addPart("receiver_mobile", new StringBody(mobileNo));
				entity.addPart("ip",new StringBody(proxyIp));
				entity.addPart("ad",new StringBody(adId));
				postRequest.setEntity(entity);
				HttpResponse response   =  client.execute(postRequest);
				HttpEntity resEntity = response.getEntity();		
				int status = response.getStatusLine().getStatusCode();
				if(status == HttpStatus.SC_OK){	    		        	
					responseStr = EntityUtils.toString(resEntity);
				}				
				else{	    		        	
					responseStr = "Error occurred! Http Status Code: "+ status;
				}	      
			} catch (Exception e) {	            
				responseStr = e.toString();
			}
			return responseStr;
		}
	}
	
	/**
	 * Reports the ad for adId and, once the server confirms, hides the report link.
	 */
	private class ReportAdTask extends AsyncTask<String, Void, String> {		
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
			if (result != null) {
					try {
						JSONObject jObj = new JSONObject(result);
						String msg = jObj.getString("message");
						// The link is hidden only after the response parses and contains a message
						// field; otherwise it stays visible and can be tapped again.
						reAdView.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					} catch (Exception e){}
				}
			}

		private String postReport() {
			
			HttpClient client = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost("https://www.classifieds.example/report_ad.php?");
			String responseStr = "";

			try {

				ProgressMultipartEntity entity = new ProgressMultipartEntity(
						new ProgressMultipartEntity.ProgressListener() {
							@Override
							public void onProgress(long num) {
							}
						});

				entity.addPart("ad_id", new StringBody(adId));
				// The form carries just adId and the fixed value "report".
				entity.addPart("report", new StringBody("report"));
				
				postRequest.setEntity(entity);
				HttpResponse response = client.execute(postRequest);
				HttpEntity resEntity = response.getEntity();

				int status = response.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_OK) {
					responseStr = EntityUtils.toString(resEntity);
				} else 
					responseStr = "Error occurred! Http Status Code: " + status;

			} catch (Exception e) {
				responseStr = e.toString();
			}
				
			return responseStr;

		}
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // Reporting start and stop to GoogleAnalytics lets it time this screen's sessions
        // automatically.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with reportActivityStart in onStart; it runs after super.onStop.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
