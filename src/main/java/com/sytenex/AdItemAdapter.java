/*
 * Fills a RecyclerView grid from a list of ad responses, placing a banner AdView at positions 3,
 * 7, 11 and so on, and a grid item everywhere else. getItemViewType and bindItem both test
 * position % 4 == 3, so the ad holders built by createItemViewHolder are never bound. A bound item
 * shows a cleaned and grouped price, its title and its first image. A tap opens one of two detail
 * screens, chosen by comparing the ad's user email with the login email read in the constructor,
 * and then finishes the hosting activity.
 */
package com.sytenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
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

/**
 * Adapter for recycling ad grid items
 */
public class AdItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Responses> responses;
    /**
     * Holds the login email, or "" when none is stored; each tap compares it with the ad's user
     * email to decide which detail screen opens.
     */
    String email = null;//Checking whether the ad is owned by the person or not

    public AdItemAdapter(Context context, List<Responses> responses) {
        super();
        this.context = context;
        this.responses = responses;

        //Getting login email
        SharedPreferences sharedPreferences = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
        // Read once here, so a login change made after construction is only seen by a newly built
        // adapter.
        email = sharedPreferences.getString("email", "");
    }

    /**
     * Holds the grid item views; an AdView root has none of these ids, so for ad positions the
     * fields stay null and must not be touched.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView priceView, titleView;
        ImageView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.lt);
            priceView = (TextView) itemView.findViewById(R.id.price);
            titleView = (TextView) itemView.findViewById(R.id.title);
            imageView = (ImageView) itemView.findViewById(R.id.ad_image);
        }
    }

    @Override
    public int getItemCount() {
        return responses.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    /**
     * View type codes: getItemViewType returns one of the two and createItemViewHolder branches on
     * viewTypeAd, so only their being different matters.
     */
    int viewTypeAd = 3;
    int viewTypeItem = 1;
    /**
     * Result of the latest price cleaning, shared by all bindings; each bindItem call overwrites
     * it and reads it only within that same call.
     */
    String lastPrice = "null";

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeAd) {
            AdView adView = new AdView(context);
            adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 200));
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // The ad slot is 200 dp tall, and this converts that to pixels so the layout matches
            // the requested ad size, e.g. a density of 2.0 gives 400 px.
            int height = Math.round(200 * context.getResources().getDisplayMetrics().density);
            adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            return new ItemViewHolder(adView);
        } else {
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
            return new ItemViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The cast holds for every holder because createItemViewHolder returns an ItemViewHolder
        // for both view types.
        bindItem((ItemViewHolder) vh, position);
    }

    public void bindItem(ItemViewHolder holder, final int position) {
        // Positions 3, 7, 11 and so on hold banner ads (see getItemViewType) and are left unbound.
        if (position % 4 != 3) {
            //Cleaning price:
            try {
                // Cuts a trailing dot and the digits after it before the digit-only filter runs,
                // so that "1050.00" ends as "1050" rather than "105000".
                String price = responses.get(position).getPrice().replaceAll("\\.\\d*$", "");
                // Drops the decimal part, strips punctuation, and the next line keeps only digits.
                // For example, "Rs. 1,50,000/-" becomes "150000" and "1050.00" becomes "1050".
                String pattern = "[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*";
                String cleanString = price.replaceAll(pattern, "");
                lastPrice = cleanString.replaceAll("[^\\d]", "");

                // Visibility is set in both branches because holders are recycled and may still
                // carry the previous item's state.
                if (lastPrice.equals("0") || lastPrice.equals("Negotiable") || lastPrice.equals("") || lastPrice.equals("00") || lastPrice.equals("null") || lastPrice.equals(".00") || lastPrice.equals("00.00") || lastPrice.equals("0.00")) {
                    holder.priceView.setVisibility(View.GONE);

                } else {
                    // Parses the digit string as a double and groups it with this pattern, then
                    // the price view shows it after a currency symbol built from an HTML entity.
                    DecimalFormat formatter = new DecimalFormat("##,##,###");
                    double amount = Double.parseDouble(lastPrice);
                    String formattedNumber = formatter.format(amount);
                    holder.priceView.setVisibility(View.VISIBLE);
                    holder.priceView.setText(Html.fromHtml("&#8377;") + formattedNumber);

                }

            } catch (Exception e) {
            }

            //Checking and Setting title
            if (responses.get(position).getAd_title().isEmpty()) {
                // Hidden for an empty title and shown otherwise, again set both ways because the
                // holder may be recycled.
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(responses.get(position).getAd_title());
            }

            //Checking and Setting image:
            if (responses.get(position).getImg_name().equals("null")) { //If there is no image for the ad
                // The literal string "null" marks an ad without images; Picasso is still given
                // that string, and no_img1 shows as both the placeholder and the error image.
                com.squareup.picasso.Picasso.with(context).load(responses.get(position).getImg_name()).placeholder(R.drawable.no_img1).error(R.drawable.no_img1).into(holder.imageView);
            } else {
                //Set image here
                String[] images = responses.get(position).getImg_name().split(",");
                // Only the first comma-separated name is used, and replace inserts "_large" before
                // every dot, e.g. "car.jpg" becomes "car_large.jpg" and "a.b.jpg" becomes
                // "a_large.b_large.jpg".
                final String imageName = images[0].replace(".", "_large.");
                Log.i("HelloImage1", "https://media.example/images/" + imageName);
                com.squareup.picasso.Picasso.with(context).load("https://media.example/images/" + imageName).placeholder(R.drawable.nlogo).error(R.drawable.nlogo).into(holder.imageView);
            }

            // The listener keeps the bind-time position and reads whatever response sits at that
            // index when tapped.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The owner goes to Own_Detail_Page, which also gets views, status and ad
                    // type; anyone else goes to Category_Detail, which gets latit and longit
                    // instead. Both receive the price reduced to digits.
                    if (responses.get(position).getUser_email().equals(email)) {
                        Intent i = new Intent(context, Own_Detail_Page.class);
                        i.putExtra("secret", "C");
                        i.putExtra("images", responses.get(position).getImg_name());
                        i.putExtra("keyId", responses.get(position).getCat_id());
                        i.putExtra("viewImage", responses.get(position).getImg_name());
                        i.putExtra("id", responses.get(position).getAd_id());
                        i.putExtra("itemname", responses.get(position).getAd_title());
                        i.putExtra("views", responses.get(position).getAd_views());
                        i.putExtra("ad_stat", responses.get(position).getStatus_flag());
                        i.putExtra("price", responses.get(position).getPrice().replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "").replaceAll("[^\\d]", ""));
                        i.putExtra("description", responses.get(position).getAd_description());
                        i.putExtra("latitude", responses.get(position).getLocation_lat());
                        i.putExtra("longitude", responses.get(position).getLocation_long());
                        i.putExtra("userName", responses.get(position).getUser_name());
                        i.putExtra("userEmail", responses.get(position).getUser_email());
                        i.putExtra("user_id", responses.get(position).getUser_id());
                        i.putExtra("mobile_no", responses.get(position).getUser_mobile());
                        i.putExtra("image_count", responses.get(position).getAd_has_picture());
                        i.putExtra("ad_type", responses.get(position).getAd_type());
                        i.putExtra("address1", responses.get(position).getLocation_address());
                        i.putExtra("address2", responses.get(position).getLocation_locality());
                        i.putExtra("address3", responses.get(position).getLocation_city());
                        i.putExtra("address4", responses.get(position).getLocation_state());
                        i.putExtra("address6", responses.get(position).getLocation_country());
                        context.startActivity(i);
                        // context must be an Activity for this cast; the grid screen is finished
                        // once the detail screen has been started.
                        Activity activity = (Activity) context;
                        activity.finish();
                    } else {
                        Intent i = new Intent(context, Category_Detail.class);
                        //Data:
                        i.putExtra("secret", "C");
                        i.putExtra("images", responses.get(position).getImg_name());
                        i.putExtra("keyId", responses.get(position).getCat_id());
                        i.putExtra("viewImage", responses.get(position).getImg_name());
                        i.putExtra("id", responses.get(position).getAd_id());
                        i.putExtra("itemname", responses.get(position).getAd_title());
                        i.putExtra("price", responses.get(position).getPrice().replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "").replaceAll("[^\\d]", ""));

                        i.putExtra("userEmail", responses.get(position).getUser_email());
                        i.putExtra("description", responses.get(position).getAd_description());
                        i.putExtra("latitude", responses.get(position).getLocation_lat());
                        i.putExtra("longitude", responses.get(position).getLocation_long());
                        i.putExtra("userName", responses.get(position).getUser_name());
                        i.putExtra("user_id", responses.get(position).getUser_id());
                        i.putExtra("mobile_no", responses.get(position).getUser_mobile());
                        i.putExtra("image_count", responses.get(position).getAd_has_picture());

                        i.putExtra("address1", responses.get(position).getLocation_address());
                        i.putExtra("address2", responses.get(position).getLocation_locality());
                        i.putExtra("address3", responses.get(position).getLocation_city());
                        i.putExtra("address4", responses.get(position).getLocation_state());
                        i.putExtra("address6", responses.get(position).getLocation_country());
                        i.putExtra("latit", responses.get(position).getLatit());
                        Log.i("maplatitude", responses.get(position).getLatit());
                        i.putExtra("longit", responses.get(position).getLongit());
                        context.startActivity(i);
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every fourth position starting at index 3 is an ad: 0 to 2 are items, 3 is an ad, 4 to 6
        // are items, 7 is an ad.
        return position % 4 == 3 ? viewTypeAd : viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
