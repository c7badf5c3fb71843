/*
 * Feeds a RecyclerView grid of classified listings from a list of Responses and turns every fourth
 * slot into a banner ad. getItemViewType picks the type by position. onCreateViewHolder builds
 * either an AdView or an inflated grid_item, and onBindViewHolder fills only the listing rows with
 * price, title and first image. Clicking a listing compares its user email with the email saved in
 * the "EmailTable" preferences at construction. A match opens the owner's detail screen, otherwise
 * the public detail screen opens, and either way the listing's fields go along as intent extras.
 */
package com.sytenex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenex.POJO.Responses;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.List;

public class AdGridAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<Responses> responses;
	/**
	 * Read once in the constructor, so whether a listing counts as the user's own is fixed for
	 * this adapter's lifetime; a later login needs a new adapter.
	 */
	String email = null;
	/**
	 * View type codes returned by getItemViewType and tested in createAdViewHolder; they only need
	 * to differ from each other.
	 */
	int adViewType = 3;
	int itemViewType = 1;
	/**
	 * Scratch value shared by every bind; each bind overwrites it before reading it.
	 */
	String price = "";

	public AdGridAdapter(Context context, List<Responses> responses) {
		this.context = context;
		this.responses = responses;
		SharedPreferences prefs = context.getSharedPreferences("EmailTable",
				Context.MODE_PRIVATE);
		email = prefs.getString("email", "");
	}

	@Override
	public int getItemCount() {
		// Ad slots are counted among the list entries, so the Responses at positions 3, 7, 11 and
		// so on are never bound or shown.
		return responses.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Serves both row types; for an ad row the item view is the AdView itself, so the lookups
	 * below find nothing there, and bindAdView relies on skipping ad positions.
	 */
	public class AdViewHolder extends RecyclerView.ViewHolder {

		TextView priceView, titleView;
		LinearLayout layout;
		ImageView imageView;

		public AdViewHolder(View itemView) {
			super(itemView);

			layout = (LinearLayout) itemView.findViewById(R.id.lt);
			priceView = (TextView) itemView.findViewById(R.id.price);
			titleView = (TextView) itemView.findViewById(R.id.title);
			imageView = (ImageView) itemView.findViewById(R.id.ad_image);
		}
	}

	/**
	 * viewType is the view type returned by getItemViewType.
	 */
	public AdViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
		View view;
		AdViewHolder holder = null;
		// The ad is requested once, when the holder is created; a recycled ad holder keeps the ad
		// it already loaded.
		if (viewType == adViewType) {
			AdView mAdView = new AdView(context);
			mAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 200));
			mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			float density = context.getResources().getDisplayMetrics().density;
			// AdSize takes 200 density-independent pixels but layout params need pixels, so the
			// height is scaled by density: 200 × 2.0 gives 400 px.
			int height = Math.round(200 * density);
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
					AdSize.FULL_WIDTH, height);
			mAdView.setLayoutParams(params);
			mAdView.loadAd(new AdRequest.Builder().build());
			holder = new AdGridAdapter.AdViewHolder(mAdView);
		} else {
			// attachToRoot is false because RecyclerView attaches the row itself.
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.grid_item, parent, false);

			holder = new AdGridAdapter.AdViewHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
		// The cast holds because onCreateViewHolder only builds AdViewHolder instances.
		bindAdView((AdGridAdapter.AdViewHolder) v, i);
	}

	public void bindAdView(AdViewHolder holder, final int position) {

		// Every fourth row is an ad view and needs no binding.
		if ((position % 4) != 3) {
			try {

				// The decimal part is dropped first, and the last replaceAll keeps digits only, so
				// "Rs. 1,50,000" becomes "150000" and "1050.00" becomes "1050".
				price = responses.get(position).getPrice().replaceAll("\\.\\d*$", "")
						.replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "")
						.replaceAll("[^\\d]", "");
				// The cleaned string holds digits only, so a zero price such as "0" or "00" hides
				// the price view, and "" covers a price with no digits at all.
				if (price.equals("0") || price.equals("Negotiable") || price.equals("")
						|| price.equals("00") || price.equals("null")
						|| price.equals(".00") || price.equals("00.00")
						|| price.equals("0.00")) {
					holder.priceView.setVisibility(View.GONE);
				}
				else{
					// DecimalFormat repeats only the last grouping size, so this pattern groups by
					// threes: 150000 prints as 150,000.
					DecimalFormat myFormatter = new DecimalFormat("##,##,###");
					String prices = myFormatter
							.format(Double.parseDouble(price));
					// &#8377; is the HTML entity for the rupee sign, which is prefixed to the
					// formatted amount.
					holder.priceView.setText(Html.fromHtml("&#8377;") + prices);
					// Visibility is set both ways because a recycled row may have been hidden for
					// an earlier listing; the title below does the same.
					holder.priceView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
			if (responses.get(position).getAd_title().isEmpty()) {
				holder.titleView.setVisibility(View.GONE);
			} else {
				String title = responses.get(position).getAd_title();
				holder.titleView.setText(title);
				holder.titleView.setVisibility(View.VISIBLE);
			}
			// A listing whose image name is the text "null" shows the no_img1 drawable as both
			// placeholder and error image.
			if (responses.get(position).getImg_name().equals("null")) {
				com.squareup.picasso.Picasso.with(context)
						.load(responses.get(position).getImg_name())
						.placeholder(R.drawable.no_img1)
						.error(R.drawable.no_img1)
						.into(holder.imageView);
			} else {
				// Image names are comma-separated and only the first is shown; every dot becomes
				// "_large.", so "car.jpg" loads "car_large.jpg".
				String[] imageNames = responses.get(position).getImg_name()
						.split(",");
				String value = imageNames[0];
				value = value.replace(".", "_large.");
				com.squareup.picasso.Picasso.with(context)
						.load("https://img.example/images/" + value)
						.placeholder(R.drawable.nlogo)
						.error(R.drawable.nlogo)
						.into(holder.imageView);
			}

			// The listener captures position at bind time and reads the Responses entry only when
			// the row is clicked.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ownership is an exact, case-sensitive match with the email saved in
					// preferences.
					if (responses.get(position).getUser_email().equals(email)) {
						Intent showAds = new Intent(context, Own_Detail_Page.class);
						showAds.putExtra("key", responses.get(position).getKey());
						showAds.putExtra("secret", "S");
						showAds.putExtra("images", responses.get(position).getImg_name());
						showAds.putExtra("viewImage", responses.get(position).getImg_name());
						showAds.putExtra("id", responses.get(position).getAd_id());
						showAds.putExtra("itemname", responses.get(position).getAd_title());
						showAds.putExtra("views", responses.get(position).getAd_views());
						showAds.putExtra("ad_stat", responses.get(position).getStatus_flag());
						// The price extra keeps only the digits of the raw price string.
						showAds.putExtra(
								"price",
								responses.get(position)
										.getPrice()
										.replaceAll(
												"[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*",
												"").replaceAll("[^\\d]", ""));
						showAds.putExtra("description", responses.get(position).getAd_description());
						showAds.putExtra("latitude", responses.get(position).getLocation_lat());
						showAds.putExtra("longitude", responses.get(position).getLocation_long());
						showAds.putExtra("userName", responses.get(position).getUser_name());
						showAds.putExtra("userEmail", responses.get(position).getUser_email());
						showAds.putExtra("user_id", responses.get(position).getUser_id());
						showAds.putExtra("mobile_no", responses.get(position).getUser_mobile());
						showAds.putExtra("image_count", responses.get(position).getAd_has_picture());
						showAds.putExtra("ad_type", responses.get(position).getAd_type());
						showAds.putExtra("address1", responses.get(position).getLocation_address());
						showAds.putExtra("address2", responses.get(position).getLocation_locality());
						showAds.putExtra("address3", responses.get(position).getLocation_city());
						showAds.putExtra("address4", responses.get(position).getLocation_state());
						showAds.putExtra("address6", responses.get(position).getLocation_country());
						context.startActivity(showAds);
					} else {

						// The public detail screen gets the key as "keyId" instead of "key". It
						// gets no views, ad_stat or ad_type, and it also receives latit and
						// longit.
						Intent showAds = new Intent(context, Category_Detail.class);
						showAds.putExtra("secret", "S");
						showAds.putExtra("keyId", responses.get(position).getKey());
						showAds.putExtra("images", responses.get(position).getImg_name());
						showAds.putExtra("viewImage", responses.get(position).getImg_name());
						showAds.putExtra("id", responses.get(position).getAd_id());
						showAds.putExtra("itemname", responses.get(position).getAd_title());
						showAds.putExtra(
								"price",
								responses.get(position)
										.getPrice()
										.replaceAll(
												"[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*",
												"").replaceAll("[^\\d]", ""));
						showAds.putExtra("userEmail", responses.get(position).getUser_email());
						showAds.putExtra("description", responses.get(position).getAd_description());
						showAds.putExtra("latitude", responses.get(position).getLocation_lat());
						showAds.putExtra("longitude",responses.get(position).getLocation_long());
						showAds.putExtra("userName", responses.get(position).getUser_name());
						showAds.putExtra("user_id", responses.get(position).getUser_id());
						showAds.putExtra("mobile_no", responses.get(position).getUser_mobile());
						showAds.putExtra("image_count",responses.get(position).getAd_has_picture());
						showAds.putExtra("address1", responses.get(position).getLocation_address());
						showAds.putExtra("address2", responses.get(position).getLocation_locality());
						showAds.putExtra("address3", responses.get(position).getLocation_city());
						showAds.putExtra("address4", responses.get(position).getLocation_state());
						showAds.putExtra("address6", responses.get(position).getLocation_country());
						showAds.putExtra("latit", responses.get(position).getLatit());
						showAds.putExtra("longit", responses.get(position).getLongit());
						context.startActivity(showAds);
					}
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Positions where position % 4 == 3 (3, 7, 11, …) are ads; all others are listings.
		return (position % 4) == 3 ? adViewType : itemViewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createAdViewHolder(parent, viewType);
	}

}
