/*
 * Shows an item's images full screen in a ViewPager that starts at the position passed in the
 * extras, above a row of dots, one per image. The dot for the current page is white and the others
 * gray. The image URL list comes from OwnImagePagerAdapter's static field, and the dot count comes
 * from Own_Detail_Page.imageCount. Screen views and back presses are sent to the app's analytics
 * tracker.
 */
package com.sytenex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class Own_Detail_Image_Page extends Activity {
	private LinearLayout dotsLayout;
	ViewPager imagePager;
	ImagePagerAdapter adapter;
	static TextView[] dotsImage;
	int position;
	String itemName = null;
	/**
	 * Read once when the activity is constructed; the pager's page indexes are used directly as
	 * indexes into dotsImage, so this must be at least the number of pages.
	 */
	private int count = Own_Detail_Page.imageCount;
	Tracker tracker;
	private ArrayList<String> imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullview);

		tracker = ((AppController) this.getApplication()).getTracker(AppController.TrackerId.APP_TRACKER);
		tracker.setScreenName("Own_Detail_Image_Page");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.enableAdvertisingIdCollection(true);

		Bundle data = getIntent().getExtras();
		itemName = (String) data.get("itemname");
		// The "position" extra must be present: unboxing a missing value throws.
		position = (Integer) data.get("position");

		TextView title = (TextView)findViewById(R.id.title);
		title.setText(itemName);

		ImageView backButton = (ImageView) findViewById(R.id.go_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Own Detail").setAction("Image Back").build());
				finish();
			}
		});

		dotsLayout = (LinearLayout)findViewById(R.id.count);

		dotsImage = new TextView[count];

		for(int j=0; j<count; j++){
			dotsImage[j] = new TextView(this);
			dotsImage[j].setText(".");
			dotsImage[j].setTextSize(45);
			dotsImage[j].setTypeface(null, Typeface.BOLD);
			dotsImage[j].setTextColor(Color.GRAY);
			dotsLayout.addView(dotsImage[j]);
		}

		// Taken from the adapter class's static field, so it must be filled before this screen
		// opens.
		imageUrls = OwnImagePagerAdapter.imageUrls;
		for(int k=0; k<count; k++){
		}

		imagePager = (ViewPager)findViewById(R.id.gallery);
		adapter = new ImagePagerAdapter(Own_Detail_Image_Page.this, imageUrls, position);
		imagePager.setAdapter(adapter);
		imagePager.setCurrentItem(position);
		imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int i) {}

			@Override
			public void onPageScrolled(int i, float v, int i2) {
				for(int k=0; k<count; k++){
					dotsImage[k].setTextColor(Color.GRAY);
				}
				dotsImage[i].setTextColor(Color.WHITE);
			}

			@Override
			public void onPageSelected(int i) {
				for(int k=0; k<count; k++){
					dotsImage[k].setTextColor(Color.GRAY);
				}
				dotsImage[i].setTextColor(Color.WHITE);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
