/*
 * Lists ad search results in a RecyclerView, with a banner ad in every tenth row starting at
 * position 5. getItemViewType picks the row kind, and createItemViewHolder builds either an AdView
 * or a non_image row. bindItem fills listing rows with the title and a price or salary line
 * formatted from the raw price text. Tapping a listing opens Own_Detail_Page when the ad's user
 * email matches the one stored in "EmailTable", and Category_Detail otherwise. It passes the ad's
 * fields as extras and finishes the current activity, so the context must be an Activity.
 */
package com.sytenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenex.POJO.Responses;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.List;

public class ResultsAdapter extends RecyclerView.Adapter {

    private List<Responses> responses;
    private Context context;
    /**
     * View-type codes returned by getItemViewType and checked in createItemViewHolder; the two
     * values only need to differ.
     */
    int adViewType = 5;
    int listingViewType = 1;
    String userEmail=null;
    String categoryId = null;
    /**
     * Shared by all rows and overwritten on each bind and each click, so it holds only the most
     * recently parsed price.
     */
    String price = "null";

    /**
     * categoryId must be non-null because bindItem calls equals on it. userEmail defaults to "",
     * so an ad whose user email is also "" counts as the user's own.
     */
    public ResultsAdapter(Context context, List<Responses> responses, String categoryId) {
        this.context = context;
        this.responses = responses;
        this.categoryId = categoryId;
        SharedPreferences sharedPreferences = context.getSharedPreferences("EmailTable", context.MODE_PRIVATE);
        userEmail = sharedPreferences.getString("email", "");
    }

    @Override
    public int getItemCount() {
        return this.responses.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder itemViewHolder;
        if (viewType == adViewType) {
            AdView adView = new AdView(context);
            adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 150));
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            final float scale = context.getResources().getDisplayMetrics().density;
            // Converts the 150dp banner height to pixels: with density 2.0, 150 * 2 + 0.5 = 300.5
            // truncates to 300; the +0.5 rounds to the nearest pixel.
            int pixels = (int) (150 * scale + 0.5f);
            adView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    pixels
            ));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // bindItem skips ad positions, so this holder's listing fields are never used for
            // banner rows.
            itemViewHolder = new ItemViewHolder(adView);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate
                            (R.layout.non_image, parent, false);
            itemViewHolder = new ItemViewHolder(v);
        }
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ItemViewHolder)viewHolder,i);
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        // Mirrors getItemViewType, so the data item at an ad position is not shown as a listing.
        if (position % 10 != 5) {
            if (responses.get(position).getAd_title().isEmpty()) {
                holder.adTitle.setVisibility(View.GONE);
            } else {
                holder.adTitle.setVisibility(View.VISIBLE);
                holder.adTitle.setText(responses.get(position).getAd_title());
            }
            try {
                // Drops the decimal part and keeps only digits, so "Rs. 12,500/-" ends as "12500".
                price = responses.get(position).getPrice().replaceAll("\\.\\d*$", "").replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "");
                price = price.replaceAll("[^\\d]", "");
            } catch (Exception e) {
                // No price: shown as negotiable, not as the previous row's price.
                price = "null";
            }

            // Category 661 labels the amount as a price and every other category as a salary; the
            // two branches differ only in label and pattern.
            if (categoryId.equals("661")) {
                // After the digit-only cleanup, the text here can be "", "0", "00" or "null", and
                // each shows Negotiable. For example, "Negotiable" is stripped to "", and "0.00"
                // loses ".00" in the first step and becomes "0".
                if (price.equals("0") || price.equals("Negotiable") || price.equals("")
                        || price.equals("00") || price.equals("null") || price.equals(".00") || price.equals("00.00") || price.equals("0.00")) {

                    holder.priceText.setText("Price : Negotiable");
                } else {
                    // DecimalFormat applies the last grouping interval to every group, so this
                    // pattern groups by threes: 12500 formats as 12,500 and 1250000 as 1,250,000.
                    DecimalFormat formatter = new DecimalFormat("##,##,###");
                    String toGetFormatted = formatter.format(Double.parseDouble(price));
                    // Html.fromHtml turns the numeric entity into the currency character placed
                    // before the amount.
                    holder.priceText.setText("Price : "+ Html.fromHtml("&#8377;") + toGetFormatted);

                }
            } else {
                if (price.equals("0") || price.equals("Negotiable") || price.equals("")
                        || price.equals("00") || price.equals("null")|| price.equals(".00") || price.equals("00.00") || price.equals("0.00")) {

                    holder.priceText.setText("Salary : Negotiable");
                } else {
                    // This pattern also groups by threes, for the same reason as the price
                    // pattern.
                    DecimalFormat formatter = new DecimalFormat("#,##,###");
                    String toGetFormatted = formatter.format(Double.parseDouble(price));

                    holder.priceText.setText("Salary : " + Html.fromHtml("&#8377;") + toGetFormatted);
                }
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // userEmail was read once in the constructor; getUser_email() must be non-null
                    // or this click throws.
                    if (responses.get(position).getUser_email().equals(userEmail)) {
                        Intent intent = new Intent(context, Own_Detail_Page.class);
                        intent.putExtra("secret", "N");
                        intent.putExtra("majorCatid", categoryId);
                        intent.putExtra("images", responses.get(position).getImg_name());
                        intent.putExtra("keyId", responses.get(position).getCat_id());
                        intent.putExtra("viewImage", responses.get(position).getImg_name());
                        intent.putExtra("id", responses.get(position).getAd_id());
                        intent.putExtra("itemname", responses.get(position).getAd_title());
                        intent.putExtra("views", responses.get(position).getAd_views());
                        intent.putExtra("ad_stat", responses.get(position).getStatus_flag());
                        // Recomputes the price from the raw text at click time, keeps only digits,
                        // and passes the result as the "price" extra.
                        price = responses.get(position).getPrice().replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "");
                        price = price.replaceAll("[^\\d]", "");
                        intent.putExtra("price", price);
                        intent.putExtra("description", responses.get(position).getAd_description());
                        intent.putExtra("latitude", responses.get(position).getLocation_lat());
                        intent.putExtra("longitude", responses.get(position).getLocation_long());
                        intent.putExtra("userName", responses.get(position).getUser_name());
                        intent.putExtra("userEmail", responses.get(position).getUser_email());
                        intent.putExtra("user_id", responses.get(position).getUser_id());
                        intent.putExtra("mobile_no", responses.get(position).getUser_mobile());
                        intent.putExtra("image_count", responses.get(position).getAd_has_picture());
                        intent.putExtra("address1", responses.get(position).getLocation_address());
                        intent.putExtra("address2", responses.get(position).getLocation_locality());
                        intent.putExtra("address3", responses.get(position).getLocation_city());
                        intent.putExtra("address4", responses.get(position).getLocation_state());
                        intent.putExtra("address6", responses.get(position).getLocation_country());
                        // Finishing removes this list from the back stack; the cast fails unless
                        // the context is an Activity.
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    } else {
                        // Another user's ad gets the same extras as above except views and
                        // ad_stat, plus latit and longit.
                        Intent intent = new Intent(context, Category_Detail.class);
                        intent.putExtra("secret", "N");
                        intent.putExtra("majorCatid", categoryId);
                        intent.putExtra("images", responses.get(position).getImg_name());
                        intent.putExtra("keyId", responses.get(position).getCat_id());
                        intent.putExtra("viewImage", responses.get(position).getImg_name());
                        intent.putExtra("id", responses.get(position).getAd_id());
                        intent.putExtra("itemname", responses.get(position).getAd_title());
                        price = responses.get(position).getPrice().replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "");
                        price = price.replaceAll("[^\\d]", "");
                        intent.putExtra("price", price);
                        intent.putExtra("userEmail", responses.get(position).getUser_email());
                        intent.putExtra("description", responses.get(position).getAd_description());
                        intent.putExtra("latitude", responses.get(position).getLocation_lat());
                        intent.putExtra("longitude", responses.get(position).getLocation_long());
                        intent.putExtra("userName", responses.get(position).getUser_name());
                        intent.putExtra("user_id", responses.get(position).getUser_id());
                        intent.putExtra("mobile_no", responses.get(position).getUser_mobile());
                        intent.putExtra("image_count", responses.get(position).getAd_has_picture());
                        intent.putExtra("address1", responses.get(position).getLocation_address());
                        intent.putExtra("address2", responses.get(position).getLocation_locality());
                        intent.putExtra("address3", responses.get(position).getLocation_city());
                        intent.putExtra("address4", responses.get(position).getLocation_state());
                        intent.putExtra("address6", responses.get(position).getLocation_country());
                        intent.putExtra("latit", responses.get(position).getLatit());
                        intent.putExtra("longit", responses.get(position).getLongit());
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }

                }
            });
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewType){

        return  createItemViewHolder(viewGroup,viewType);
    }

    // Positions 5, 15, 25, ... hold an ad banner
    @Override
    public int getItemViewType(int position) {
        return position % 10 == 5 ? adViewType : listingViewType;
    }

    /**
     * Used for both row kinds; for banner rows the lookups find none of the listing views.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView   adTitle, priceText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.linear);
            adTitle = (TextView) itemView.findViewById(R.id.ad_title);
            priceText = (TextView) itemView.findViewById(R.id.price);
        }
    }

}
