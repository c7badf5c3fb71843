/*
 * Fills a grid of ads in which each cell shows the ad's price, title and image. A tap opens
 * Own_Detail_Page when the ad's user email matches currentUserEmail, and DetailPage otherwise. All
 * per-ad data sits in parallel lists indexed by position, several of them static and so shared by
 * every instance. They must be filled to the same length before the grid draws, since getCount
 * uses imageCounts and every other list is read at the same index.
 */
package com.sytenex;

import android.content.Context;
import android.content.Intent;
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

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProductGridAdapter extends BaseAdapter{
    private ImageLoader imageLoader;
    private Context context;
    private ArrayList<String> images;
    String[] slots = new String[10];
    public ArrayList<String> descriptions;
    public static ArrayList<String> latitudes;
    public static ArrayList<String> longitudes;
    public static ArrayList<String> userNames;
    public static ArrayList<String> userEmails;
    public static ArrayList<String> userIds;
    public static ArrayList<String> mobileNumbers;
    private ArrayList<String> titles;
    private ArrayList<String> prices;
    public static ArrayList<Integer> imageCounts;
    private ArrayList<String> viewImages;
    private ArrayList<String> adIds;
    private ArrayList<String> viewCounts;
    private ArrayList<String> distances;
    public static ArrayList<String> userImages;
    public static String selectedCategory = null;
    public static ArrayList<String> adStatuses;

    /**
     * When null, String.equals returns false for any non-null listed email, so taps open
     * DetailPage.
     */
    String currentUserEmail = null;

    public ArrayList<String> address1 = null;
    public ArrayList<String> address2 = null;
    public ArrayList<String> address3 = null;
    public ArrayList<String> address4 = null;
    public ArrayList<String> address5 = null;
    public ArrayList<String> address6 = null;
    public ArrayList<String> address7 = null;

    @Override
    public int getCount() {
            // The cell count is the number of image counts, so imageCounts sets how many entries
            // every other list must have.
            return imageCounts.size();
    }



    @Override
    public Object getItem(int position) {
        // Returns the image URL; getItemId always gives 0, so cells cannot be told apart by id.
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only the price, title and image lists are read while the cell is built; the rest are read
     * when it is tapped, so they must still hold the same entries then.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is not used, so every call inflates a fresh cell and builds a new image
        // view.
        final View itemView = inflater.inflate(R.layout.grid_item, parent, false);
        final RelativeLayout GridItem = (RelativeLayout)itemView.findViewById(R.id.GridItem);
        final TextView priceView = (TextView)itemView.findViewById(R.id.price);
        // A price of exactly "0" hides the price view, though the text is still formatted and set
        // below.
        if (prices.get(position).equals("0")) {
            priceView.setVisibility(View.GONE);
        }
        // DecimalFormat applies only the last grouping size, three digits here, and shows no
        // decimals. A price string of "1234567.6" parses, rounds and shows as 1,234,568, while a
        // non-numeric price makes parseDouble throw.
        DecimalFormat format = new DecimalFormat("#,##,###");
        double price = Double.parseDouble(prices.get(position));
        String formattedPrice = format.format(price);
        // The HTML entity is turned into its character and placed before the formatted number.
        priceView.setText(Html.fromHtml("&#8377;")  + formattedPrice);
        TextView titleView = (TextView)itemView.findViewById(R.id.title);
        if (titles.get(position).isEmpty()) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(titles.get(position));
        }

        SquareNetworkImageView grdImage = new SquareNetworkImageView(this.context);
        grdImage.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grdImage.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader = ImageLoaderHolder.getInstance(this.context).getImageLoader();
        // The logo drawable stands in while loading and if the request fails.
        imageLoader.get(images.get(position), ImageLoader.getImageListener(grdImage, R.drawable.nlogo, R.drawable.nlogo));
        grdImage.setImageUrl(images.get(position), imageLoader);
        GridItem.addView(grdImage);

        GridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userEmails.get(position).equals(currentUserEmail)) {
                    Intent myIntent = new Intent(context, Own_Detail_Page.class);
                    // An empty distances list sends the text "null" instead of a distance; the
                    // same applies to an empty userImages list below.
                    if (!distances.isEmpty()) {
                        myIntent.putExtra("dist", distances.get(position));
                    } else {
                        myIntent.putExtra("dist", "null");
                    }
                    // The whole image URL list is sent, not just this ad's entry.
                    myIntent.putExtra("images", images);
                    // Only the own-ad branch sends secret "A", the ad status and the view count.
                    myIntent.putExtra("secret", "A");
                    myIntent.putExtra("viewImage", viewImages.get(position));
                    if (userImages.isEmpty()) {
                        myIntent.putExtra("userImage", "null");
                    } else {
                        myIntent.putExtra("userImage", userImages.get(position));
                    }
                    myIntent.putExtra("id", adIds.get(position));
                    myIntent.putExtra("itemname", titles.get(position));
                    myIntent.putExtra("ad_stat", adStatuses.get(position));
                    myIntent.putExtra("price", prices.get(position));
                    myIntent.putExtra("description", descriptions.get(position));
                    myIntent.putExtra("latitude", latitudes.get(position));
                    myIntent.putExtra("longitude", longitudes.get(position));
                    myIntent.putExtra("userName", userNames.get(position));
                    myIntent.putExtra("userEmail", userEmails.get(position));
                    myIntent.putExtra("user_id", userIds.get(position));
                    myIntent.putExtra("views", viewCounts.get(position));
                    myIntent.putExtra("mobile_no", mobileNumbers.get(position));
                    myIntent.putExtra("image_count", imageCounts.get(position));

                    // Only address fields 1 to 4 and 6 are passed, and each of those lists must
                    // have been assigned, as they start null.
                    myIntent.putExtra("address1", address1.get(position));
                    myIntent.putExtra("address2", address2.get(position));
                    myIntent.putExtra("address3", address3.get(position));
                    myIntent.putExtra("address4", address4.get(position));
                    myIntent.putExtra("address6", address6.get(position));


                    context.startActivity(myIntent);

                } else {
                    // For other users' ads the extras match the own-ad branch, minus the secret,
                    // ad status and view count.
                    Intent myIntent = new Intent(context, DetailPage.class);
                    if (!distances.isEmpty()) {
                        myIntent.putExtra("dist", distances.get(position));
                    } else {
                        myIntent.putExtra("dist", "null");
                    }
                    myIntent.putExtra("images", images);
                    myIntent.putExtra("viewImage", viewImages.get(position));
                    if (userImages.isEmpty()) {
                        myIntent.putExtra("userImage", "null");
                    } else {
                        myIntent.putExtra("userImage", userImages.get(position));
                    }
                    myIntent.putExtra("id", adIds.get(position));
                    myIntent.putExtra("itemname", titles.get(position));
                    myIntent.putExtra("price", prices.get(position));
                    myIntent.putExtra("userEmail", userEmails.get(position));
                    myIntent.putExtra("description", descriptions.get(position));
                    myIntent.putExtra("latitude", latitudes.get(position));
                    myIntent.putExtra("longitude", longitudes.get(position));
                    myIntent.putExtra("userName", userNames.get(position));
                    myIntent.putExtra("user_id", userIds.get(position));
                    myIntent.putExtra("mobile_no", mobileNumbers.get(position));
                    myIntent.putExtra("image_count", imageCounts.get(position));

                    myIntent.putExtra("address1", address1.get(position));
                    myIntent.putExtra("address2", address2.get(position));
                    myIntent.putExtra("address3", address3.get(position));
                    myIntent.putExtra("address4", address4.get(position));
                    myIntent.putExtra("address6", address6.get(position));

                    context.startActivity(myIntent);

                }

            }
        });
        return itemView;
    }
}
