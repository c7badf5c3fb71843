/*
 * Binds recommended ads (Prads) to card rows in a RecyclerView and opens a detail screen when a
 * row is tapped. onCreateViewHolder delegates to createAdViewHolder, and onBindViewHolder hands
 * each row to bindAd. bindAd sets the price and title and installs the click listener. The
 * constructor keeps the caller's list itself, so changes the owning fragment makes to it show
 * after a notify call. A tap compares the ad's seller number with userMobile to choose between the
 * owner page and the public detail page, and copies the ad's fields into Intent extras.
 */
package com.sytenex;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenex.POJO.Prads;

import java.util.List;

public class RecommendedAdapter extends RecyclerView.Adapter {
    String filterText = null;
    private List<Prads> ads;
    private Context context;
    /**
     * The phone number compared with each ad's seller number when a row is tapped.
     */
    String userMobile;

    public RecommendedAdapter(Context context, List<Prads> items, String userMobile) {
        this.context = context;
        this.ads = items;
        this.userMobile = userMobile;
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id identifies a row only until the list changes.
        return position;
    }

    public AdViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_row1, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter receives was made by
        // createAdViewHolder.
        AdViewHolder itemHolder = (AdViewHolder) holder;

        bindAd(itemHolder, position);
    }

    /**
     * position is final so the click listener can read it; it is the position at bind time, and
     * rows are bound again when the list changes and is notified.
     */
    public void bindAd(AdViewHolder holder, final int position) {

        // drop the decimal part, then keep only the digits of the price
        String priceText = ads.get(position).getPrice().replaceAll("\\.\\d*$", "").replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "").replaceAll("[^\\d]", "");
        // The last two passes leave digits only. For example, "Rs. 2,500/-" becomes "2500" and
        // shows as ₹2500, and "1050.00" becomes "1050". A price with no digits becomes "" and
        // shows Negotiable, as do "0" and "00".
        if (priceText.isEmpty() || priceText.equals("0") || priceText.equals("Negotiable") || priceText.equals("") || priceText.equals("00") || priceText.equals("null")) {
            holder.priceView.setText("Negotiable");
        } else {
            // Html.fromHtml turns the entity into the rupee sign, and concatenating with a String
            // calls toString on the Spanned, so the view gets plain text.
            holder.priceView.setText(Html.fromHtml("&#8377;") + priceText);

        }

        // Rows are recycled, so both branches set visibility. Without the VISIBLE call, a row
        // whose earlier ad had no title would keep its title hidden for the next ad.
        if (ads.get(position).getAd_title().isEmpty()) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(ads.get(position).getAd_title());
        }

        // A new listener replaces the old one on every bind, so a recycled row never opens the
        // previous ad.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the user's own ads open the owner page, all others the public detail page
                if (ads.get(position).getUser_mobile().equals(userMobile)) {
                    // The owner page also gets views, ad_stat and ad_type. The public page instead
                    // gets latit and longit.
                    Intent i = new Intent(context, Own_Detail_Page.class);
                    i.putExtra("secret", "O");
                    i.putExtra("id", ads.get(position).getAd_id());
                    i.putExtra("itemname", (ads.get(position).getAd_title()));
                    i.putExtra("views", (ads.get(position).getAd_views()));
                    i.putExtra("ad_stat", (ads.get(position).getStatus_flag()));

                    // The same three passes as on the card, so "price" carries digits only. For
                    // example, "1050.00" gives "1050", and a price with no digits gives an empty
                    // string.
                    String priceNumber = ads.get(position).getPrice().replaceAll("\\.\\d*$", "").replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "").replaceAll("[^\\d]", "");
                    i.putExtra("price", priceNumber);

                    i.putExtra("description", ads.get(position).getAd_description());

                    i.putExtra("latitude", ads.get(position).getLocation_lat());
                    i.putExtra("longitude", ads.get(position).getLocation_long());
                    i.putExtra("userName", ads.get(position).getUser_name());
                    i.putExtra("userEmail", ads.get(position).getUser_email());
                    i.putExtra("user_id", ads.get(position).getUser_id());
                    i.putExtra("mobile_no", ads.get(position).getUser_mobile());
                    i.putExtra("image_count", ads.get(position).getImg_count());
                    i.putExtra("ad_type", ads.get(position).getAd_type());
                    i.putExtra("address1", ads.get(position).getAddress());
                    i.putExtra("address2", ads.get(position).getLocality());
                    i.putExtra("address3", ads.get(position).getCity());
                    i.putExtra("address4", ads.get(position).getState());
                    i.putExtra("address6", ads.get(position).getCountry());


                    // A list that is the text "null" after trimming sends "null" under both keys;
                    // otherwise the untrimmed string goes unchanged under both "images" and
                    // "viewImage".
                    if (ads.get(position).getAll_images().trim().equals("null")) {
                        i.putExtra("images", "null");
                        i.putExtra("viewImage", "null");

                    } else {
                        i.putExtra("images", ads.get(position).getAll_images());
                        i.putExtra("viewImage", ads.get(position).getAll_images());
                    }
                    // The context is the activity that created the adapter, so the detail screen
                    // starts in that activity's task.
                    context.startActivity(i);
                } else {
                    Intent i = new Intent(context, Category_Detail.class);
                    i.putExtra("secret", "O");
                    i.putExtra("id", ads.get(position).getAd_id());
                    i.putExtra("itemname", (ads.get(position).getAd_title()));
                    // The buyer-facing page receives the same digits-only price as the owner page.
                    String priceNumber = ads.get(position).getPrice().replaceAll("\\.\\d*$", "").replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "").replaceAll("[^\\d]", "");
                    i.putExtra("price", priceNumber);
                    i.putExtra("userEmail", ads.get(position).getUser_email());
                    i.putExtra("description", ads.get(position).getAd_description());

                    i.putExtra("latitude", ads.get(position).getLocation_lat());
                    i.putExtra("longitude", ads.get(position).getLocation_long());
                    i.putExtra("userName", ads.get(position).getUser_name());
                    i.putExtra("user_id", ads.get(position).getUser_id());
                    i.putExtra("mobile_no", ads.get(position).getUser_mobile());
                    i.putExtra("image_count", ads.get(position).getImg_count());
                    i.putExtra("address1", ads.get(position).getAddress());
                    i.putExtra("address2", ads.get(position).getLocality());
                    i.putExtra("address3", ads.get(position).getCity());
                    i.putExtra("address4", ads.get(position).getState());
                    i.putExtra("address6", ads.get(position).getCountry());

                    // RecommendedFragment sets these on every ad to the viewer's coordinates, or
                    // "0.0" when none are known. They travel next to the ad's own location_lat and
                    // location_long.
                    i.putExtra("latit", ads.get(position).getLatit());
                    i.putExtra("longit", ads.get(position).getLongit());

                    if (ads.get(position).getAll_images().trim().equals("null")) {
                        i.putExtra("images", "null");
                        i.putExtra("viewImage", "null");
                    } else {
                        i.putExtra("images", ads.get(position).getAll_images());
                        i.putExtra("viewImage", ads.get(position).getAll_images());
                    }
                    context.startActivity(i);
                }
            }
        });

    }

    /**
     * View creation goes through createAdViewHolder, so the row layout is set in one place.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAdViewHolder(parent, viewType);
    }

    /**
     * Looks up the three row views once per inflated row, so binding reuses them instead of
     * searching the view tree each time.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView titleView;
        TextView priceView;

        public AdViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.ad_title);
            // The price text goes into the view with id salary.
            priceView = (TextView) view.findViewById(R.id.salary);
            container = (LinearLayout) view.findViewById(R.id.linear);
        }
    }

}
