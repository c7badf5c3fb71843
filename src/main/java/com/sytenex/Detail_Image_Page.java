/*
 * Shows an ad's images full screen in a swipeable pager with a row of dot indicators, and lets the
 * user call or message about the ad. onCreate reads the ad name, id, start position and a mobile
 * number from the launching intent, builds one grey dot per image counted by
 * User_Profile_Detail_Page.imageCount, and gives PhotoPagerAdapter.imageUrls to a
 * ProfileImagePagerAdapter. Page change callbacks turn one dot white and the rest grey. The call
 * button dials and then records the call through RecordCallTask. The message and reply buttons
 * check the stored login flag and either post a response through SendResponseTask or open
 * Login_Page, and the screen view and each click are sent to a Google Analytics tracker.
 */
package com.sytenex;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Detail_Image_Page extends Activity {

	/**
	 * Index of the image to show first; taken from the intent and used as the pager's starting
	 * item.
	 */
	int position;
	ViewPager galleryPager;
	ProfileImagePagerAdapter galleryAdapter;
	private ArrayList<String> imageList;
	private LinearLayout countLayout;
	/**
	 * Static, so one array is shared by every instance of this activity; each onCreate replaces it
	 * with a new array sized to dotCount.
	 */
	static TextView[] dotViews;
	User_Profile_Detail_Page profile = new User_Profile_Detail_Page();
	String itemName = null;
	String adId;
	String sellerMobile;
	/**
	 * Fixed when the activity object is built, so later changes to
	 * User_Profile_Detail_Page.imageCount don't affect this screen.
	 */
	private int dotCount;
	/**
	 * Read when the instance is constructed; the call button dials this number, not sellerMobile
	 * from the intent.
	 */
	private String phoneNumber = User_Profile_Detail_Page.mobileNo;
	Tracker tracker;

	LinearLayout messageLayout;
	Button messageButton;
	Button replyButton;
	String email;
	boolean loggedIn;
	/**
	 * Filled only by the message and reply handlers, when a logged-in user has a stored mobile
	 * number.
	 */
	String userMobile, proxyIp, userMobileTail;
	
	public Detail_Image_Page() {

		// Runs before onCreate, so imageCount must already be set when the activity is launched; a
		// count of zero leaves the dot row empty.
		dotCount = User_Profile_Detail_Page.imageCount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen);
		
		AppController application = (AppController) getApplication();
		// Set up before any listener is attached, since every click handler below sends an event
		// through it.
		tracker = application.getTracker(AppController.TrackerId.APP_TRACKER);
		tracker.setScreenName("Detail_Image_Page");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.enableAdvertisingIdCollection(true);
		
		SharedPreferences preferences_email = getSharedPreferences("EmailTable", MODE_PRIVATE);
		// Defaults to an empty string, which is then posted as the email part if no address was
		// saved.
		email = preferences_email.getString("email","");
		
		// getExtras returns null for an intent with no extras, and a missing position makes the
		// Integer unboxing throw, so the launcher must supply these extras.
		Bundle bundle = getIntent().getExtras();
		itemName = (String) bundle.get("itemname");
		adId = (String) bundle.get("ids");
		position = (Integer) bundle.get("position");
		sellerMobile =(String) bundle.get("mobile");
		
		
		messageLayout = (LinearLayout) findViewById(R.id.my_message);
		messageButton = (Button) findViewById(R.id.msg_button);
		replyButton = (Button) findViewById(R.id.reply_button);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(itemName);

		ImageView backButton = (ImageView) findViewById(R.id.go_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 tracker.send(new HitBuilders.EventBuilder().setCategory("Sale Detail").setAction("Image Back").build());
				finish();
			}
		});

		Button callBtn = (Button) findViewById(R.id.call_button);
		callBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Sale Detail").setAction("Image Call").build());
				// Prefixes the country code, so a stored number 9876543210 becomes
				// tel:+919876543210.
				String number = "tel:+91" + phoneNumber;
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse(number));
				// Without the CALL_PHONE permission the click only sends the analytics event: no
				// call is placed and no permission is requested. The call is recorded only after
				// startActivity returns.
				if (ActivityCompat.checkSelfPermission(Detail_Image_Page.this,
						Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					  startActivity(callIntent);
					  new RecordCallTask().execute();
					
				}
			}
		});

		countLayout = (LinearLayout) findViewById(R.id.count);
		// One TextView per image; with dotCount 3 this builds three grey dots, and a page callback
		// later turns one white.
		dotViews = new TextView[dotCount];

		for (int i = 0; i < dotCount; i++) { // TextViews to indicate position

			dotViews[i] = new TextView(this);
			dotViews[i].setText(".");
			dotViews[i].setTextSize(45);
			dotViews[i].setTypeface(null, Typeface.BOLD);
			dotViews[i].setTextColor(Color.GRAY);
			countLayout.addView(dotViews[i]);

		}

		// Uses the static URL list filled elsewhere; the pager shows whatever it holds when this
		// screen opens.
		imageList = PhotoPagerAdapter.imageUrls;

		galleryPager = (ViewPager) findViewById(R.id.gallery);
		galleryAdapter = new ProfileImagePagerAdapter(Detail_Image_Page.this,
				imageList, position);
		galleryPager.setAdapter(galleryAdapter);
		// No dot is highlighted by this step, since the page change listener is added after it.
		galleryPager.setCurrentItem(position);

		galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position indexes dotViews, so it must stay below dotCount. A pager with more images
				// than imageCount would go past the array here.
				for (int i = 0; i < dotCount; i++) {
					// Clears every dot before lighting one, so only the current page's dot stays
					// white during a drag.
					dotViews[i].setTextColor(Color.GRAY);
				}
				dotViews[position].setTextColor(Color.WHITE);
			}

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dotCount; i++) {
					dotViews[i].setTextColor(Color.GRAY);
				}
				// Same reset as in onPageScrolled, applied once the pager settles on a page.
				dotViews[position].setTextColor(Color.WHITE);

			}
		});
		
		messageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				tracker.send(new HitBuilders.EventBuilder().setCategory("Sale Detail").setAction("Image Message").build());
				SharedPreferences prefsLogin = getSharedPreferences("SessionTable", MODE_PRIVATE);
				loggedIn = prefsLogin.getBoolean("isLoggedIn", false);

				// The login flag is reread on each click, so logging in on another screen takes
				// effect without recreating this one.
				if (loggedIn == true) {

					// An empty stored mobile skips the lookups below but still sends the response.
					if (getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_mobile", "").equals("")) {

					} else {
						SharedPreferences preferences = getSharedPreferences("MeriProfile", MODE_PRIVATE);
						userMobile = preferences.getString("u_mobile", "");
						SharedPreferences preferencesiP = getSharedPreferences("Proxy", MODE_PRIVATE);
						proxyIp = preferencesiP.getString("ip","");
						// Keeps the text after the first hyphen: 91-98765 gives 98765. A number
						// without a hyphen makes the second nextToken throw
						// NoSuchElementException.
						StringTokenizer tok = new StringTokenizer(userMobile, "-");
						tok.nextToken();
						userMobileTail = tok.nextToken();
						
					}
					new SendResponseTask().execute();
				} else {

					Intent loginPage = new Intent(Detail_Image_Page.this,
							Login_Page.class);
					// The reply button sends the same extra, so both paths open Login_Page the
					// same way.
					loginPage.putExtra("secretid", "2");
					startActivity(loginPage);

				}
			}
		});
		
		replyButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs under Detail Page instead of Sale Detail; apart from that category and
				// action it repeats the message button's logic.
				tracker.send(new HitBuilders.EventBuilder().setCategory("Detail Page").setAction("Reply").build());
				SharedPreferences prefsLogin = getSharedPreferences("SessionTable", MODE_PRIVATE);
				loggedIn = prefsLogin.getBoolean("isLoggedIn", false);

				if (loggedIn == true) {

					if (getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_mobile", "").equals("")) {

					} else {
						SharedPreferences preferences = getSharedPreferences("MeriProfile", MODE_PRIVATE);
						userMobile = preferences.getString("u_mobile", "");
						
						SharedPreferences preferencesiP = getSharedPreferences("Proxy", MODE_PRIVATE);
						proxyIp = preferencesiP.getString("ip","");
						
						StringTokenizer tok = new StringTokenizer(userMobile, "-");
						tok.nextToken();
						userMobileTail = tok.nextToken();
						
					}
					new SendResponseTask().execute();
				} else {

					Intent loginPage = new Intent(Detail_Image_Page.this,Login_Page.class);
					loginPage.putExtra("secretid", "2");
					startActivity(loginPage);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees when this screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Posts a response of type 1 for the current ad while a modal spinner blocks the screen.
	 */
	private class SendResponseTask extends AsyncTask<String, Void, String> {

		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and reads adId and email from the activity; params is
			// ignored.
			return sendResponse();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The result string is not shown; it only ends the spinner, which onPreExecute made
			// non-cancelable.
			progressDialog.dismiss();
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a bare dialog, then replaces its content with an orange spinner on a
			// transparent background.
			progressDialog = ProgressDialog.show(Detail_Image_Page.this, null,
					null);
			ProgressBar circleProgressBar = new ProgressBar(
					Detail_Image_Page.this, null,
					android.R.attr.progressBarStyle);
			circleProgressBar.getIndeterminateDrawable().setColorFilter(
					Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
			progressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			progressDialog.setContentView(circleProgressBar);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		/**
		 * Never throws: returns the body on HTTP 200, an error string with the code otherwise, and
		 * the exception's text if building or sending the request fails.
		 */
		private String sendResponse() {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPostRequest = new HttpPost(
					"https://www.listings.example/mobile_app/response_live.php");

			String result = null;
			try {

				ProgressMultipartEntity entity = new ProgressMultipartEntity(
						new ProgressMultipartEntity.ProgressListener() {
							@Override
							public void onProgress(long progress) {
							}
						});

				// Multipart text fields; RecordCallTask sends the same four with response_type 2
				// instead of 1.
				entity.addPart("ad_id", new StringBody(adId));
				entity.addPart("email", new StringBody(email));
				entity.addPart("response_source", new StringBody("3"));
				entity.addPart("response_type", new StringBody("1"));

				httpPostRequest.setEntity(entity);

				HttpResponse response = httpClient.execute(httpPostRequest);
				HttpEntity resEntity = response.getEntity();
				final int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode == HttpStatus.SC_OK) {
					result = EntityUtils.toString(resEntity);
				} else {
					result = "Error occurred! Http Status Code: " + statusCode;
				}

			} catch (Exception e) {
				result = e.toString();
			}
			return result;
		}

	}

    /**
     * Posts a response of type 2 after a call is started, with no dialog, so the user isn't
     * blocked.
     */
    private class RecordCallTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return sendResponse();
    }

    @Override
    protected void onPostExecute(String result) {
        // The server's reply is dropped.
        super.onPostExecute(result);
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Same request and error handling as SendResponseTask.sendResponse, differing only in
     * response_type.
     */
    private String sendResponse() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPostRequest = new HttpPost(
                "https://www.listings.example/mobile_app/response_live.php");

        String result = null;
        try {

            ProgressMultipartEntity entity = new ProgressMultipartEntity(
                    new ProgressMultipartEntity.ProgressListener() {
                        @Override
                        public void onProgress(long progress) {
                        }
                    });

            entity.addPart("ad_id", new StringBody(adId));
            entity.addPart("email", new StringBody(email));
            entity.addPart("response_source", new StringBody("3"));
            entity.addPart("response_type", new StringBody("2"));

            httpPostRequest.setEntity(entity);

            HttpResponse response = httpClient.execute(httpPostRequest);
            HttpEntity resEntity = response.getEntity();
            final int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                result = EntityUtils.toString(resEntity);
            } else {
                result = "Error occurred! Http Status Code: " + statusCode;
            }

        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

}
}
