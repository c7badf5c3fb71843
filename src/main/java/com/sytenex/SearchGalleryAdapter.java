/*
 * Pages through a listing's gallery images in a ViewPager. instantiateItem inflates
 * searchviewpager_item and adds a full-size Volley NetworkImageView to its prod layout. Tapping
 * the image opens Search_Detail_Image_Page with the page position, ids and mobile, and destroyItem
 * removes the page again. The page count comes from Search_Detail.imageCount rather than from
 * imageUrls, so imageUrls must hold at least that many entries.
 */
package com.sytenex;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class SearchGalleryAdapter extends PagerAdapter {

	Context context;
	String[] slots = new String[10];
	RelativeLayout productView;
	String tag = null;
	String ids, mobile;
	private ImageLoader imageLoader;

	public SearchGalleryAdapter(Context context, ArrayList<String> imageUrls, String ids, String mobile) {

		this.context = context;
		// imageUrls is static, so creating another adapter replaces the URLs seen by every
		// instance.
		SearchGalleryAdapter.imageUrls = imageUrls;
		this.ids = ids;
		this.mobile = mobile;

	}

	public static ArrayList<String> imageUrls;

	@Override
	public int getCount() {
		return Search_Detail.imageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The inflated page root must be a RelativeLayout, or this cast and the one in destroyItem
		// fail.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.searchviewpager_item,
				container, false);
		productView = (RelativeLayout) itemView.findViewById(R.id.prod);

		NetworkImageView image = new NetworkImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		image.setLayoutParams(params);

		// Both the listener and setImageUrl target the same view, which shows deatil_loading until
		// the image arrives or fails.
		imageLoader = ImageLoaderHolder.getInstance(context).getImageLoader();
		imageLoader.get(imageUrls.get(position), ImageLoader.getImageListener(
					image, R.drawable.deatil_loading, R.drawable.deatil_loading));
		image.setImageUrl(imageUrls.get(position), imageLoader);
		productView.addView(image);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewImage = new Intent(context,
						Search_Detail_Image_Page.class);
				viewImage.putExtra("itemname", "Gallery");
				viewImage.putExtra("position", position);
				viewImage.putExtra("ids", ids);
				viewImage.putExtra("mobile", mobile);
				context.startActivity(viewImage);
			}
		});

		container.addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}
}
