/*
 * Gates app start on a stored Google account and location access. onCreate opens AccountPicker
 * when "EmailTable" holds no email; onActivityResult stores the chosen email and login time, then
 * calls checkLocationPermission, which either requests location permission or creates
 * LocationHelper directly. Once permission is held and a location is available, goToCategories
 * registers for GCM if needed, copies the location into public static fields and replaces the
 * splash with Category_Activity. A denied permission leads to dialogs that ask again, open the
 * app's settings, or close.
 */
package com.sytenex;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.google.android.gms.common.AccountPicker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashScreen extends Activity {
	/**
	 * User Email Address
	 */
	public String accountEmail;
	String loginDate;
	/**
	 * Public static copies of the location, set in goToCategories and kept after the splash
	 * finishes.
	 */
	public static String latitude;
	public static String longitude;
	public static String addressLine1;
	public static String addressLine2;
	public static String city;
	public static String state;
	public static String postalCode;
	public static String country;
	boolean locationAvailable;
	public static boolean locationChecked = false;
	SharedPreferences prefs;
	public String email;
	GcmRegistrar gcmRegistrar;
	private LocationHelper locationHelper;

	/**
	 *
	 * Call the 'AccountPicker' function to allow the user to select their
	 * Email Address
	 */

	private void pickAccount() {
		// Lists only Google accounts; the choice comes back to onActivityResult under request code
		// 234.
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
				new String[] { "com.google" }, false, null, null, null, null);

		try {
			startActivityForResult(intent, 234);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true only when the permission was already held or the device predates runtime
	 * permissions; when it must ask, it returns false and the answer arrives in
	 * onRequestPermissionsResult with code 1.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean checkLocationPermission() {
		boolean granted = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_FINE_LOCATION)) {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
					// Both branches request fine and coarse location with the same code 1.
					ActivityCompat.requestPermissions(this,
							new String[]{
									Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION},
							1);

				} else {
					ActivityCompat.requestPermissions(this,
							new String[]{
									Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION},
							1);
				}
			} else {
				locationHelper = new LocationHelper(SplashScreen.this);
				locationAvailable = locationHelper.canGetLocation();
				if (!locationAvailable) {
					// With location off, only the settings alert is shown and goToCategories is
					// not called, so the splash stays.
					locationHelper.showSettingsAlert();
				} else {
						goToCategories();
				}
				email = prefs.getString("email", "");
				granted = true;
			}
		}else{
			locationHelper = new LocationHelper(SplashScreen.this);
			locationAvailable = locationHelper.canGetLocation();
			if (!locationAvailable) {
				locationHelper.showSettingsAlert();
			} else {
				goToCategories();
			}
			email = prefs.getString("email", "");
			granted = true;
		}
		return granted;
	}

	public void goToCategories(){
		// Registers only when no registration id is stored yet, so later launches skip it.
		gcmRegistrar = new GcmRegistrar(getApplicationContext());
		if (TextUtils.isEmpty(gcmRegistrar.getRegistrationId())) {
			gcmRegistrar.register();
		}
		// locationHelper must already be set; every caller creates it just before calling this.
		latitude = locationHelper.getLatitude();
		longitude = locationHelper.getLongitude();
		addressLine1 = locationHelper.getAddressLine1();
		addressLine2 = locationHelper.getAddressLine2();
		city = locationHelper.getCity();
		state = locationHelper.getState();
		postalCode = locationHelper.getPostalCode();
		country = locationHelper.getCountry();
		// finish() removes the splash, so going back from Category_Activity does not return here.
		Intent filterPage = new Intent(SplashScreen.this,Category_Activity.class);
		startActivity(filterPage);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Only a successful pick with code 234 goes on. The app needs the account, so a cancelled
		// pick closes the splash, and the next launch asks again.
		if (requestCode == 234 && resultCode == RESULT_OK) {

				// Set the account name to a string value
				accountEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
				// Stores the login time as day-month-year with a 24-hour clock.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd-MM-yyyy HH:mm:ss");
				loginDate = sdf.format(new Date());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("email", accountEmail);
				editor.putString("date", loginDate);
				// commit writes synchronously, so the email is saved before the location step
				// reads it.
				editor.commit();
				checkLocationPermission();

		} else if (requestCode == 234) {
			finish();
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		// An empty stored email means no account has been picked yet.
		prefs = getSharedPreferences("EmailTable", MODE_PRIVATE);
		if (prefs.getString("email", "").equals("")) {
			pickAccount();
		}else {
			email = prefs.getString("email", "");
			checkLocationPermission();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		if(requestCode == 1){
			// Granted only when there is at least one result and all of them are granted
			boolean allGranted = false;
			int i = 0;
			// An empty grantResults, as from an interrupted request, leaves allGranted false.
			while (i < grantResults.length){
				if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					allGranted = false;
					break;
				}
				i++;
				allGranted = true;
			}
			if(allGranted){
				locationHelper = new LocationHelper(SplashScreen.this);
				locationAvailable = locationHelper.canGetLocation();
				if (!locationAvailable) {
					locationHelper.showSettingsAlert();
				} else {
					goToCategories();
				}
				email = prefs.getString("email", "");
			} else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_FINE_LOCATION)) {
				// shouldShowRequestPermissionRationale returns false after a denial with "don't
				// ask again", so this dialog offers the app's settings page as the only way
				// forward.
				android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(
						SplashScreen.this);
				mBuilder.setMessage("Adboard need to access your Location to continue");
				mBuilder.setCancelable(false);
				mBuilder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
						// The splash closes; onCreate checks the permission again on the next
						// launch.
						finish();
					}
				});
				mBuilder.setNegativeButton("Close app",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				});
				mBuilder.show();
			}else {
				android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(
						SplashScreen.this);
				mBuilder.setCancelable(false);
				mBuilder.setMessage("Adboard need to access your Location to continue");
				// OK asks again through checkLocationPermission, since the system can still show
				// the request.
				mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						checkLocationPermission();
					}
				});
				mBuilder.setNegativeButton("Close app",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				});
				mBuilder.show();
			}
		}

	}

}
