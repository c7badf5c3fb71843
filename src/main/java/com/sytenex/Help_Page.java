/*
 * An Android screen that shows one of three text panels (help, pp or tou), filled into WebViews
 * from string resources, inside a navigation drawer whose header reflects the saved login state.
 * onCreate reads the "multi" and "confidentialid" extras into static fields and uses them to pick
 * the visible panel, then wires the drawer, header and buttons. Sell actions go through
 * checkPermissions; on API 23+ it may ask for permissions with request code 1, and
 * onRequestPermissionsResult then continues to startCameraOrLogin or shows a dialog.
 * startCameraOrLogin and openProfile read "isLoggedIn" from "SessionTable" and route to another
 * screen, finishing this one.
 */
package com.sytenex;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pkmmte.view.CircularImageView;

public class Help_Page extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
/**
 * Filled with the default display's size in pixels near the end of onCreate.
 */
private Point screenSize;

	private ImageView flashButton;
	LinearLayout helpLayout,ppLayout,touLayout;
	WebView helpWebView,ppWebView,touWebView;
    TextView ppButton,touButton;

	/**
	 * These are static, so each onCreate that gets extras overwrites the values seen by every
	 * instance; a missing extra stores null.
	 */
	public static String confidentialId;
	public static String multiFlag;

	// Profile Fields
	public static String userName = null, userMobile = null;
	/**
	 * Looked up inside navHeader in onCreate; openProfile and the header click handlers assume
	 * that lookup has already run.
	 */
	TextView signOutView,signInView,usernameView,userMobileView;
	ImageView brandImage;
	CircularImageView userImageView;
	/**
	 * A cached copy of "isLoggedIn", re-read from "SessionTable" by onCreate, startCameraOrLogin
	 * and openProfile before each decision.
	 */
	boolean loggedIn;
	/**
	 * Set only in onCreate's logged-in branch, from "u_image" with default "", and appended to the
	 * image host by loadUserImage.
	 */
	String userImagePath;
    ImageView  userPicView;
	View navHeader;

	/**
	 * Builds the image URL by plain concatenation, so a path of "/u/7.jpg" is fetched from the
	 * host followed by "/u/7.jpg". Ion loads it asynchronously as a Bitmap, and the callback later
	 * sets either the bitmap or the placeholder on the given view.
	 */
	private void loadUserImage(final CircularImageView imageView) {
		// get network resource
		String imageUrl ="https://www.img.samplemart.example"+userImagePath;

		com.koushikdutta.ion.builder.Builders.Any.B builder = com.koushikdutta.ion.Ion.with(this).load(imageUrl);

		// execute request into target
		builder.asBitmap().setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
			@Override
			public void onCompleted(Exception ex, Bitmap bitmap) {
				// A null exception means the download and decode succeeded; any failure falls to
				// the placeholder drawable.
				if (ex == null)
					imageView.setImageBitmap(bitmap);
				else imageView.setImageResource(R.drawable.user_photo); // draw placeholder if download failed
			}
		});
	}


	/**
	 * Assigned in onCreate; every click handler that sends an analytics event depends on it being
	 * set there first.
	 */
	Tracker tracker;

	/**
	 * Each branch first sends a "Menu" event named after the item, then acts: Home and Categories
	 * open their screen and finish this one, Sell defers to checkPermissions, and Profile defers
	 * to openProfile. Whatever the item, the drawer is closed afterwards and true is returned so
	 * the item is treated as handled.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {

		int id = menuItem.getItemId();

		if (id == R.id.nav_home) {
			tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction ("Home").build());
			Intent i = new Intent(Help_Page.this, Category_Activity.class);
			startActivity(i);
			finish();

		}
		else if (id == R.id.nav_sell) {
			tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction ("Sell").build());
			checkPermissions();

		} else if (id == R.id.nav_categories) {
			tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction ("Categories").build());
			Intent categories = new Intent(Help_Page.this,
					Category_Activity1.class);
			startActivity(categories);
			finish();

		} else if (id == R.id.nav_profile) {
			tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction ("My Profile").build());
			openProfile();

		} else if (id == R.id.nav_rate) {
			tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction ("Rate Us").build());
			// Builds a market URI from this app's package name; if no installed app handles it,
			// startActivity throws, and the catch shows a toast instead.
			final Uri uri = Uri.parse("market://details?id=" + getPackageName());
			final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
			try
			{
				startActivity(rateAppIntent);
			}
			catch(Exception ex){

				Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
			}

		} else if (id == R.id.nav_help) {
			// Only the event is recorded, since the user is already on this screen.
			tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction ("Help").build());


		} else if (id == R.id.nav_contact) {
			tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction ("Contact Us").build());
			// ACTION_SENDTO with a mailto URI limits the chooser to email apps; finish runs only
			// when startActivity did not throw, so on failure the toast shows and the screen stays
			// open.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+"feedback@samplemart.example"));
			intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Samplemart app");
			intent.putExtra(Intent.EXTRA_TEXT, "");
			try {
				startActivity(Intent.createChooser(intent, "Send mail..."));
				finish();
			} catch (Exception ex) {
				Toast.makeText(Help_Page.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
			}
		}

		// Reached for every item, including branches that already called finish.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}

	/**
	 * On API 23+, if CAMERA and WRITE_EXTERNAL_STORAGE are both granted, it goes straight to
	 * startCameraOrLogin and returns true. Otherwise it asks for the three permissions and returns
	 * false, and the user's answer arrives later in onRequestPermissionsResult. Below API 23 the
	 * runtime check is skipped and the flow always continues.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean checkPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (ContextCompat.checkSelfPermission(this, permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) ==
							PackageManager.PERMISSION_GRANTED) {
				startCameraOrLogin();

				return true;
			} else {

				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.CAMERA)) {
					new AlertDialog.Builder(this);

					// Request code 1 is the case that onRequestPermissionsResult switches on;
					// change both together or the result is ignored.
					ActivityCompat.requestPermissions(this,
							new String[]{permission.CAMERA,permission.WRITE_EXTERNAL_STORAGE,permission.READ_EXTERNAL_STORAGE
							}, 1);
				} else {
					ActivityCompat.requestPermissions(this,
							new String[]{permission.CAMERA,permission.WRITE_EXTERNAL_STORAGE,permission.READ_EXTERNAL_STORAGE
							}, 1);
				}

				// False means the outcome is pending until the permission callback runs.
				return false;
			}
		} else {

			startCameraOrLogin();

			return true;
		}
	}

	/**
	 * A logged-in user goes to CameraActivity, and anyone else to Login_Page with "secretid" "1"
	 * (openProfile passes "3" for the same extra); this screen finishes in both cases.
	 */
	public void startCameraOrLogin(){
		SharedPreferences sharedPref = getSharedPreferences("SessionTable",
				Context.MODE_PRIVATE);
		loggedIn = sharedPref.getBoolean("isLoggedIn", false);
		if (loggedIn) {

			Intent i = new Intent(Help_Page.this,CameraActivity.class);

			startActivity(i);
			finish();

		} else {

			Intent i = new Intent(Help_Page.this, Login_Page.class);
			i.putExtra("secretid", "1");
			startActivity(i);
			finish();
		}
	}

	/**
	 * When logged in it opens My_Profile_Page and finishes, but the method keeps running and still
	 * updates this screen's header. equalsIgnoreCase(null) returns false for any string, so the
	 * image branch runs whenever userImagePath is non-null. That field is set only in onCreate's
	 * logged-in branch; if it is still null here, the call throws.
	 */
	public void openProfile() {
		SharedPreferences sharedPref = getSharedPreferences("SessionTable",
				Context.MODE_PRIVATE);

		loggedIn = sharedPref.getBoolean("isLoggedIn", false);
		if (loggedIn) {
			Intent i = new Intent(Help_Page.this, My_Profile_Page.class);
			startActivity(i);
			finish();

			// finish only schedules the close, so these header updates still run on this instance.
			signInView.setVisibility(View.GONE);
			signOutView.setVisibility(View.VISIBLE);
			if(!userImagePath.equalsIgnoreCase(null))
			{
                userPicView.setVisibility(View.GONE);
				userImageView.setVisibility(View.VISIBLE);
				loadUserImage(userImageView);
			}

			usernameView.setText(userName);
			usernameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Help_Page.this, My_Profile_Page.class);
					startActivity(i);
				}
			});
			userMobileView.setText(userMobile);
			userMobileView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Help_Page.this, My_Profile_Page.class);
					startActivity(i);
				}
			});
		} else {
			// Not logged in: Login_Page receives "secretid" "3".
			Intent i = new Intent(Help_Page.this, Login_Page.class);
			i.putExtra("secretid", "3");
			startActivity(i);
			finish();
		}

	}

	/**
	 * The tracker is fetched before any listener is attached, because most of the handlers below
	 * send events through it. Launching without extras closes the screen at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.confidential);
		AppController application = (AppController) getApplication();
		tracker = application.getTracker(AppController.TrackerId.APP_TRACKER);

		tracker.setScreenName("Help_Page");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.enableAdvertisingIdCollection(true);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		brandImage= (ImageView) findViewById(R.id.name);
		brandImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent home = new Intent(Help_Page.this,
						Category_Activity.class);
				startActivity(home);
				finish();

			}
		});

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		// Callers pass "multi"; the pp and tou links below put "confidentialid" (with "multi" "0") on
		// this intent. They decide which panel is shown further down.
		Intent intent = getIntent();
		// Without the return, setup would continue for a screen that is already finishing.
		if(intent.getExtras()==null) {
			finish();
			return;
		}
		else {
			// getStringExtra gives null for an absent key, and null never equals "1" in the panel
			// selection below, so the tou panel is chosen.
			confidentialId= intent.getStringExtra("confidentialid");
			multiFlag= intent.getStringExtra("multi");

		}


		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

      	// The header is inflated separately and added to the NavigationView, so its child views
      	// must be found through navHeader rather than the activity.
      	navHeader = LayoutInflater.from(this).inflate(R.layout.nav_header_main, null);
		navigationView.addHeaderView(navHeader);
		usernameView = (TextView) navHeader.findViewById(R.id.username);
		userMobileView = (TextView) navHeader.findViewById(R.id.usermobile);
		signInView = (TextView) navHeader.findViewById(R.id.user_sign_in);
		signOutView = (TextView) navHeader.findViewById(R.id.sign_out);
		userImageView = (CircularImageView) navHeader.findViewById(R.id.imgNetwork7);
        userPicView = (ImageView) navHeader.findViewById(R.id.user_pic_home);

		SharedPreferences sharedPref = getSharedPreferences("SessionTable",
				Context.MODE_PRIVATE);
		loggedIn = sharedPref.getBoolean("isLoggedIn", false);
		// When logged out, the header is left as the layout defines it and the profile fields are
		// not loaded.
		if (loggedIn) {
			signInView.setVisibility(View.GONE);
			signOutView.setVisibility(View.VISIBLE);
			SharedPreferences profilePrefs = getSharedPreferences("MeriProfile",
					Context.MODE_PRIVATE);
			// Missing profile keys default to "", so userImagePath is never null in this branch
			// and loadUserImage always runs.
			userName = profilePrefs.getString("u_name", "");
			userMobile = profilePrefs.getString("u_mobile", "");
			userImagePath=profilePrefs.getString("u_image", "");
			if(!userImagePath.equalsIgnoreCase(null))
			{
                userPicView.setVisibility(View.GONE);
				userImageView.setVisibility(View.VISIBLE);
				loadUserImage(userImageView);
			}
			usernameView.setText(userName);
			usernameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction ("Name").build());
					Intent i = new Intent(Help_Page.this, My_Profile_Page.class);
					startActivity(i);
				}
			});
			userMobileView.setText(userMobile);
			userMobileView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent i = new Intent(Help_Page.this, My_Profile_Page.class);
					startActivity(i);
				}
			});
		}

		// Sign-out updates the header in place without leaving this screen. It removes "user" from
		// "ProfileTable" with a synchronous commit, then tells SessionManager the user is logged
		// out.
		signOutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction ("Sign Out").build());
				signOutView.setVisibility(View.GONE);
				signInView.setVisibility(View.VISIBLE);
				userImageView.setVisibility(View.GONE);
                userPicView.setVisibility(View.VISIBLE);
				usernameView.setVisibility(View.GONE);
				userMobileView.setVisibility(View.GONE);
				SharedPreferences sharedPref = getSharedPreferences(
						"ProfileTable", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.remove("user");
				editor.commit();
				SessionManager sessionManager = new SessionManager(Help_Page.this);
				sessionManager.setLoggedIn(false);

			}
		});

		// Both sign-in and the image route to openProfile, which sends a logged-out user to
		// Login_Page.
		signInView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction ("Sign In").build());
				openProfile();
			}
		});
		userImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction ("Image").build());
				openProfile();
			}
		});

		// A tap elsewhere on the header takes the same route, without an analytics event.
		navHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfile();
			}
		});


		Display display = getWindowManager().getDefaultDisplay();
		screenSize = new Point();
		display.getSize(screenSize);

		helpWebView = (WebView) findViewById(R.id.help);
		helpLayout= (LinearLayout) findViewById(R.id.for_help);
		ppButton = (TextView) findViewById(R.id.pp);
		ppLayout = (LinearLayout) findViewById(R.id.for_pp1);
		ppWebView = (WebView) findViewById(R.id.pp1);

		touButton = (TextView) findViewById(R.id.tou);
		touLayout = (LinearLayout) findViewById(R.id.for_tou1);
		touWebView = (WebView) findViewById(R.id.tou1);


        // Only exactly "1" counts. With multi "1" the layout is left as inflated. Otherwise
        // confidentialid "1" shows the pp panel, and any other value (or none) shows the tou panel.
        if(!"1".equals(multiFlag))
		{
			if("1".equals(confidentialId))
			{
				helpLayout.setVisibility(View.GONE);
				ppLayout.setVisibility(View.VISIBLE);

			}
			else {

				helpLayout.setVisibility(View.GONE);
				ppLayout.setVisibility(View.GONE);
				touLayout.setVisibility(View.VISIBLE);
			}
        }

		// All three WebViews are filled here whatever panel is visible, so the pp and tou buttons
		// only have to switch visibility. Each resource string is placed inside a grey, justified
		// paragraph.
		String html1 = "<html><body><font color='#666' size = '5dp'>" + "<p align=\"justify\">"+getString(R.string.help)+"</p> </body></html>";
		helpWebView.loadData(html1, "text/html","utf-8");
		helpWebView.setBackgroundColor(getResources().getColor(R.color.help));

         String html2 = "<html><body><font color='#666' >" + "<p align=\"justify\">"+getString(R.string.pp)+"</p> </body></html>";
        ppWebView.loadData(html2, "text/html","utf-8");
        ppWebView.setBackgroundColor(getResources().getColor(R.color.help));

        String html3 = "<html><body><font color='#666'>" + "<p align=\"justify\">"+getString(R.string.tou)+"</p> </body></html>";
        touWebView.loadData(html3, "text/html","utf-8");
        touWebView.setBackgroundColor(getResources().getColor(R.color.help));




		// Besides showing the pp panel, this writes extras onto the activity's intent: with multi
		// "0" and confidentialid "1", onCreate's selection would choose the pp panel.
		ppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                helpLayout.setVisibility(View.GONE);
                ppLayout.setVisibility(View.VISIBLE);
                getIntent().putExtra("multi", "0").putExtra("confidentialid", "1");
            }
        });

		touButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				helpLayout.setVisibility(View.GONE);
				ppLayout.setVisibility(View.GONE);
				touLayout.setVisibility(View.VISIBLE);
				// "2" is not "1", so onCreate's selection would choose the tou panel for this
				// intent.
				getIntent().putExtra("multi", "0").putExtra("confidentialid", "2");
			}
		});



		flashButton = (ImageView) findViewById(R.id.flash);
		// Sends a "Sell" event, then takes the same permission path as the drawer's Sell item.
		flashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Sell").setAction ("Help_Page").build());

				checkPermissions();

			}
		});

		getIntent().setAction("Already created");
	}



	/**
	 * Only request code 1 is handled. allgranted ends true only if every entry is granted: for
	 * {GRANTED, DENIED, GRANTED} it becomes true, then false, and the loop breaks. An empty result
	 * array leaves it false. If the rationale should be shown, OK calls checkPermissions again;
	 * otherwise the dialog offers this app's system settings page.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1: {

				// true only when every requested permission was granted
				boolean allgranted = false;

				for(int i=0;i<grantResults.length;i++)
				{
					if(grantResults[i]== PackageManager.PERMISSION_GRANTED)
					{
						allgranted=true;

					}
					else {
						allgranted=false;

						break;
					}
				}

				if (allgranted) {
					startCameraOrLogin();

				} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						permission.CAMERA)) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
							this);
					builder.setMessage("Samplemart need to access your Camera & Storage to continue");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									dialog.cancel();

									checkPermissions();

								}
							});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

						}});
					builder.show();

				} else {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
							this);
					builder.setMessage("Samplemart need to access your Camera & Storage to continue");
					builder.setPositiveButton("Go to Settings",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									dialog.cancel();

									Intent intent = new Intent();
									intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package",
											getPackageName(), null);
									intent.setData(uri);
									startActivity(intent);



								}
							});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

						}
					});

					builder.show();

				}

				return;

			}

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics sees when this screen becomes
		// visible and when it stops.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
