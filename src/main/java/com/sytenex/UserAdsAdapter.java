/*
 * Shows a user's ads as grid cells and opens a detail screen when one is tapped. The constructor
 * reads the signed-in email from the "EmailTable" preferences once. Each getView inflates a fresh
 * cell, fills in the price, approval state, title and first image from the ad at its position, and
 * wires a click listener. That listener compares the ad's owner email with the stored one and
 * starts Own_Detail_Page for the owner or Category_Detail for anyone else, copying the ad's fields
 * into Intent extras. The latit and longit values it forwards are the ones UserAdsFragment sets on
 * each ad.
 */
package com.sytenex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.sytenex.POJO.Ulads;

import java.text.DecimalFormat;
import java.util.List;

public class UserAdsAdapter extends BaseAdapter {
    private Context context;
    private List<Ulads> ads;
    ImageLoader imageLoader;
    String loggedInEmail=null;


    public UserAdsAdapter(Context context, List<Ulads> ads) {
        this.context = context;
        this.ads = ads;
        SharedPreferences sharedPreferences = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
        // This falls back to an empty string when no email is stored, so it then matches only an
        // ad whose owner email is also empty.
        loggedInEmail = sharedPreferences.getString("email","");
    }
    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int i) {
        return ads.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * A new sale_item layout is inflated on each call instead of reusing convertView, so the image
     * view added below never stacks on a recycled cell. The position is final because the click
     * listener reads it later.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater reqInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = reqInflater.inflate(R.layout.sale_item, parent, false);

        final RelativeLayout mainLayout = (RelativeLayout) convertView.findViewById(R.id.GridItem);

        TextView price_text = (TextView) convertView.findViewById(R.id.price);
        // Punctuation and then every other non-digit are stripped, so "Rs. 2,500/-" becomes
        // "2500". A decimal point goes too while its digits stay, so "12.50" becomes "1250". A
        // result of "", "0" or "00" hides the price, because parseDouble needs digits.
        String onlyNo = ads.get(position).getPrice()
                .replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "")
                .replaceAll("[^\\d]", "");
        if (onlyNo.equals("0") || onlyNo.equals("Negotiable") || onlyNo.equals("") || onlyNo.equals("00") ||
                onlyNo.equals("null") || onlyNo.equals(".00") || onlyNo.equals("00.00")
                || onlyNo.equals("0.00")) {
            price_text.setVisibility(View.GONE);
        } else {
            // Only the last grouping interval counts, so digits group in threes: 250000 shows as
            // "250,000". The numeric entity passed to Html.fromHtml supplies the currency sign in
            // front.
            DecimalFormat myFormatter = new DecimalFormat("##,##,###");
            String result_price = myFormatter.format(Double.parseDouble(onlyNo));
            price_text.setText(Html.fromHtml("&#8377;") + result_price);
        }

        TextView pending_status = (TextView)convertView.findViewById(R.id.pending);
        // A status flag of "0" marks an ad not yet approved, and any other value hides the label.
        if (ads.get(position).getStatus_flag().equals("0")) {
            pending_status.setVisibility(View.VISIBLE);
            pending_status.setText("Approval pending");
        } else {
            pending_status.setVisibility(View.GONE);
        }

        TextView itemTitle = (TextView) convertView.findViewById(R.id.title);
        if (ads.get(position).getAd_title().isEmpty()) {
            itemTitle.setVisibility(View.GONE);
        } else {
            itemTitle.setText(ads.get(position).getAd_title());
        }


        final SquareNetworkImageView sImageView = new SquareNetworkImageView(context);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
        sImageView.setLayoutParams(param);
        sImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader = ImageLoaderHolder.getInstance(context).getImageLoader();
        // The text "null" means the ad has no picture. The loader is handed that same text, and
        // its listener keeps no_img1 on the view while loading and on error.
        if (ads.get(position).getAll_images().trim().equals("null")) {
            imageLoader.get(ads.get(position).getAll_images().trim(), ImageLoader.getImageListener(sImageView,R.drawable.no_img1,R.drawable.no_img1));
            sImageView.setImageUrl(ads.get(position).getAll_images().trim(), imageLoader);
        } else {
            final String strName = ads.get(position).getAll_images();
            // Only the first comma-separated name is used, with every dot turned into "_m.". So
            // "bike.png,seat.png" loads "bike_m.png" from the images path, showing nlogo until it
            // arrives or if it fails.
            String ar[] = strName.split(",");
            String final_string = ar[0].replace(".", "_m.");
            imageLoader.get("https://www.cimg.in/images/" + final_string, ImageLoader.getImageListener(sImageView,R.drawable.nlogo,R.drawable.nlogo));
            sImageView.setImageUrl("https://www.cimg.in/images/" + final_string, imageLoader);
        }
        // The image view is added to GridItem, which also takes the click listener for the cell.
        mainLayout.addView(sImageView);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The choice of screen rests on this equality. The owner gets Own_Detail_Page,
                // which also receives the view count and status flag. Others get Category_Detail,
                // which also receives the coordinates the fragment supplied.
                if (ads.get(position).getUser_email().equals(loggedInEmail)) {
                    Intent owmDetail = new Intent(context, Own_Detail_Page.class);
                    owmDetail.putExtra("secret", "O");
                    owmDetail.putExtra("id", ads.get(position).getAd_id());
                    owmDetail.putExtra("itemname", ads.get(position).getAd_title());
                    owmDetail.putExtra("views", ads.get(position).getAd_views());
                    owmDetail.putExtra("ad_stat", ads.get(position).getStatus_flag());
                    // The price extra uses the same stripping as the cell, so it is a digit-only
                    // string, possibly empty, and never the grouped text.
                    String onlyNo = ads.get(position).getPrice()
                            .replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "")
                            .replaceAll("[^\\d]", "");
                    owmDetail.putExtra("price",onlyNo);
                    owmDetail.putExtra("description", ads.get(position).getAd_description());
                    owmDetail.putExtra("latitude", ads.get(position).getLocation_lat());
                    owmDetail.putExtra("longitude", ads.get(position).getLocation_long());
                    owmDetail.putExtra("userName", ads.get(position).getUser_name());
                    owmDetail.putExtra("userEmail",ads.get(position).getUser_email());
                    owmDetail.putExtra("user_id",ads.get(position).getUser_id());
                    owmDetail.putExtra("mobile_no",ads.get(position).getUser_mobile());
                    owmDetail.putExtra("image_count",ads.get(position).getImg_count());
                    owmDetail.putExtra("address1",ads.get(position).getAddress());
                    owmDetail.putExtra("address2",ads.get(position).getLocality());
                    owmDetail.putExtra("address3",ads.get(position).getCity());
                    owmDetail.putExtra("address4", ads.get(position).getState());
                    owmDetail.putExtra("address6",ads.get(position).getCountry());
                    // Both image extras carry the full comma-separated list, or the text "null"
                    // when there are no images.
                    if (ads.get(position).getAll_images().trim().equals("null")) {
                        owmDetail.putExtra("images", "null");
                        owmDetail.putExtra("viewImage", "null");
                    } else {
                        owmDetail.putExtra("images", ads.get(position).getAll_images());
                        owmDetail.putExtra("viewImage",ads.get(position).getAll_images());
                    }
                    context.startActivity(owmDetail);
                } else {
                    // For other users' ads this sends the same core fields as the owner screen,
                    // without views and ad_stat, plus latit and longit.
                    Intent category = new Intent(context, Category_Detail.class);
                    category.putExtra("secret", "O");
                    category.putExtra("id", ads.get(position).getAd_id());
                    category.putExtra("itemname", ads.get(position).getAd_title());
                    String onlyNo = ads.get(position).getPrice()
                            .replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "")
                            .replaceAll("[^\\d]", "");
                    category.putExtra("price",onlyNo);
                    category.putExtra("userEmail",ads.get(position).getUser_email());
                    category.putExtra("description", ads.get(position).getAd_description());
                    category.putExtra("latitude", ads.get(position).getLocation_lat());
                    category.putExtra("longitude", ads.get(position).getLocation_long());
                    category.putExtra("userName", ads.get(position).getUser_name());
                    category.putExtra("user_id",ads.get(position).getUser_id());
                    category.putExtra("mobile_no",ads.get(position).getUser_mobile());
                    category.putExtra("image_count",ads.get(position).getImg_count());
                    category.putExtra("address1",ads.get(position).getAddress());
                    category.putExtra("address2",ads.get(position).getLocality());
                    category.putExtra("address3",ads.get(position).getCity());
                    category.putExtra("address4", ads.get(position).getState());
                    category.putExtra("address6",ads.get(position).getCountry());
                    // These are the coordinates UserAdsFragment copied onto every ad from its own
                    // arguments, not the ad's location_lat and location_long sent above.
                    category.putExtra("latit",ads.get(position).getLatit());
                    category.putExtra("longit",ads.get(position).getLongit());
                    if (ads.get(position).getAll_images().trim().equals("null")) {
                        category.putExtra("images", "null");
                        category.putExtra("viewImage", "null");
                    } else {
                        category.putExtra("images", ads.get(position).getAll_images());
                        category.putExtra("viewImage",ads.get(position).getAll_images());
                    }
                    context.startActivity(category);
                }
            }
        });
        return convertView;
    }
}
