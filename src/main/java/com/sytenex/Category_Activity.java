/*
 * Runs a category browser with HomeFragment as its base screen, all in containerFrame.
 * openCategory looks up the category id, writes it and the major id to the "ParentId" preferences,
 * then opens a CategoryListFragment or, for a leaf, calls chooseCategory to start a listing
 * activity and finish. Back pops the fragment stack, then closes the drawer, and only then shows a
 * dialog. Which dialog appears depends on updateFlag, read from the "update_sqlite" preferences in
 * onCreate. The dialog's exit choices finish the screen and call loadInterstitialAd, which shows
 * the ad once it has loaded.
 */
package com.sytenex;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Category_Activity extends android.support.v7.app.AppCompatActivity implements FragmentNavigator {
    /**
     * Set in onCreate; showFragment and openCategory dereference it, so they can only run after
     * onCreate.
     */
    FragmentManager fragmentManager;
	/**
	 * Null until loadInterstitialAd runs; showInterstitialAd is only reached from that method's
	 * onAdLoaded callback.
	 */
	InterstitialAd interstitialAd;

    	private void showInterstitialAd() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

    int selectedIndex = 0;
    @Override
    public void showFragment(Fragment fragment,String title) {
    	
        // The title argument is not used here; addToBackStack lets onBackPressed pop back to the
        // previous fragment.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.containerFrame, fragment);
        transaction.addToBackStack(null);

        transaction.commit();
        
    }

	@Override
	public void chooseCategory(String categoryName) {
			
		// Reads the ids that openCategory commits just before calling here. Missing keys give "",
		// which takes the image-listing branch with an empty "item".
		String curr_majorcat_id = getSharedPreferences("ParentId", MODE_PRIVATE).getString("majorCatId", "");
		String curr_catid= getSharedPreferences("ParentId", MODE_PRIVATE).getString("nextCatId", "");

		// Categories 422 and 661 are shown in the listing without images
		if(curr_majorcat_id.equals("422") || curr_majorcat_id.equals("661"))
		{
		// Only this branch passes "majorCatid" on to the listing.
		Intent intent= new Intent(Category_Activity.this, Non_Image_Listing.class);
		intent.putExtra("item", curr_catid);
	    intent.putExtra("catname",categoryName);
	    intent.putExtra("majorCatid", curr_majorcat_id);
		startActivity(intent);
		// finish removes this screen from the task, so the listing takes its place.
		finish();
		}
		else{
		Intent intent= new Intent(Category_Activity.this, Category_Listing.class);
		intent.putExtra("item", curr_catid);
	    intent.putExtra("catname",categoryName);
		startActivity(intent);
		finish();}
	}

	@Override
	public void openCategory(String categoryName, int majorCategoryId) {

		SuggestionDatabase db = new SuggestionDatabase(this);
		// getCategoryId's String result must be numeric, or parseInt throws NumberFormatException
		// before any preference is written.
		int id= Integer.parseInt(db.getCategoryId(categoryName));
		
		String majorCat_id=Integer.toString(majorCategoryId);
			
	    // Committed before chooseCategory, which reads these values back from the same file.
	    SharedPreferences.Editor prefs = getSharedPreferences("ParentId", MODE_PRIVATE).edit();
		prefs.putString("majorCatId", majorCat_id);
		prefs.putString("nextCatId", Integer.toString(id));
		prefs.commit();
		
  	  // A leaf category ends browsing here; any other category opens one more level below it.
  	  if(db.isLeafCategory(id)){
			chooseCategory(categoryName);
  	  }
  	  else{

		// The major id is passed on so deeper levels call openCategory with the same major
		// category.
		CategoryListFragment fragment=new CategoryListFragment(id,majorCategoryId);
  	  FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.containerFrame, fragment);
        transaction.addToBackStack(null);

        transaction.commit();
}
	}

	
	public void loadInterstitialAd() {
	
		// Each call creates a new ad object and replaces the field, using the ad unit id from
		// string resources.
		interstitialAd = new InterstitialAd(Category_Activity.this);
		interstitialAd.setAdUnitId(getString(R.string.inter_ad_id));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);

		// onAdLoaded shows the ad as soon as it arrives, so loading here also means displaying it.
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Action to take when interstitial ad gets closed
				try {
					// Starting the follow-up screen can throw, and any exception is dropped here.
					Intent intent = new Intent(Category_Activity.this,
							ShowAfterIntertialAd.class);
					startActivity(intent);
				} catch (Exception e) {

				}
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Action to take when interstitial ad gets loaded
				showInterstitialAd();
			}
		});
		
	}	
	/**
	 * Opened on the "update_sqlite" file, which holds both the "LastLogin" string and the
	 * "update_sqlite" day number.
	 */
	private SharedPreferences preferences;
	
	private SharedPreferences.Editor preferencesEditor;

    	/**
    	 * Captured once in onCreate in yyyy-MM-dd HH:mm:ss form, and stored on every back press.
    	 */
    	String lastLogin;
    	int dayOfMonth;
	/**
	 * Holds the stored "update_sqlite" int, or 0 when that key is absent.
	 */
	int updateFlag;
    @Override
    public void onBackPressed() {
	// With nothing stored, updateFlag is 0, so this branch stores the day of the month, for
	// example 7, and shows the rating dialog. On the next launch updateFlag reads 7. Days run from
	// 1 to 31 and are never 0, so later launches take the plain exit-dialog branch.
	if (updateFlag==0) {
		preferencesEditor.putString("LastLogin", lastLogin).commit();
		preferencesEditor.putInt("update_sqlite", dayOfMonth).commit();
		FragmentManager manager = getFragmentManager();
		// Back is handled in this order: pop a pushed fragment, else close an open drawer, else
		// show the dialog.
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
		} else {
			DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawer(Gravity.START);
			} else {
			AlertDialog rateDialog = new AlertDialog.Builder(this)
			.setTitle("Rate Listora \ud83d\ude0a")
			.setMessage("Please take a moment & rate us 5 stars on app store if you enjoy using this app")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					 // A market: URI opens the app's store page; with no app to handle it,
					 // startActivity throws and a toast is shown instead.
					 Uri uri = Uri.parse("market://details?id=" + getPackageName());
					    Intent intentsend = new Intent(Intent.ACTION_VIEW, uri);
				        try{
				            startActivity(intentsend);
				        } catch(Exception e){
				            Toast.makeText(Category_Activity.this, " unable to find market app", Toast.LENGTH_LONG).show();
				        }}}).setNegativeButton("No", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int id){
						String to = "feedback@listora.example";
						// ACTION_SENDTO with a mailto: URI limits the chooser to mail apps, with
						// the subject filled in.
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
						emailIntent.setData(Uri.parse("mailto:" + to));
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for listora app");
						emailIntent.putExtra(Intent.EXTRA_TEXT, "");
						try
						{
							startActivity(Intent.createChooser(emailIntent,
									"Send mail..."
									));
								}
							catch (Exception e)
							{
								Toast.makeText(Category_Activity.this,
										"There is no email client installed.",
										Toast.LENGTH_SHORT).show();
							}
						}
				}).setNeutralButton("Exit", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int id){
						// Finishes and hides the task, then starts the ad load that will show the
						// interstitial.
						Category_Activity.this.finish();
						Category_Activity.this.moveTaskToBack(true);
						loadInterstitialAd();
						
						
					}
					
					
				}).create();
			rateDialog.show();
			}}}
	else {
		// This branch stores only LastLogin, so the stored day, and with it the choice of exit
		// dialog, stays as it is.
		preferencesEditor.putString("LastLogin", lastLogin).commit();
		FragmentManager manager = getFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
		} else {
			DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawer(Gravity.START);
			} else {
			AlertDialog exitDialog = new AlertDialog.Builder(this)
			.setTitle("Exit")
			.setMessage("Are you sure you want to exit?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					Category_Activity.this.finish();
					Category_Activity.this.moveTaskToBack(true);
					loadInterstitialAd();
					
					
				}
			}).setNegativeButton("No", null).create();
			exitDialog.show();
			}}}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.nearme_category);
		 fragmentManager = getFragmentManager();
	      
	        FragmentTransaction transaction = fragmentManager.beginTransaction();
	        // Added without addToBackStack, so it is the base: with an empty back stack, back
	        // falls through to the drawer and the dialog.
	        transaction.add(R.id.containerFrame,new HomeFragment());
	        transaction.commit();

    	lastLogin  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		preferences = getApplicationContext().getSharedPreferences(
				"update_sqlite", MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		// Parsed from the two-digit day ("07" gives 7), so the value always falls between 1 and
		// 31.
		dayOfMonth = Integer.parseInt(new SimpleDateFormat("dd")
				.format(new Date()));
		updateFlag = preferences.getInt("update_sqlite", 0);
		
	}

	
}
