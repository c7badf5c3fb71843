/*
 * Binds a list of Plads ads to grid cells. For each position, getView inflates a sale_item row and
 * fills in the price, an approval label, the title and a square thumbnail loaded through Volley's
 * ImageLoader from the shared ImageLoaderHolder. It then attaches a click handler that reads the
 * same ad again by position. If the ad's mobile equals the number passed to the constructor, the
 * click opens Own_Detail_Page; otherwise it opens Category_Detail, copying the ad's fields into
 * intent extras.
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
import com.sytenex.POJO.Plads;

import java.text.DecimalFormat;
import java.util.List;

/**
 * This class inherits on BaseAdapter to contain dynamic list.
 * This adapter inflates each ad item of the list.
 */
public class ItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list read by getCount, getItem, getView and each click handler, always indexed by
     * the adapter position.
     */
    private List<Plads> plAds;
    ImageLoader imageLoader;
    /**
     * number is matched against each ad's user_mobile on click to decide which detail screen
     * opens.
     */
    String number,modi_number;
    String email=null;


    /**
     * Keeps references to the given list and values, so the list must be non-null before the
     * adapter is first asked for its count.
     */
    public ItemAdapter(Context context, List<Plads> plAds,String number,String email) {
        this.context = context;
        this.plAds = plAds;
        this.number = number;
        this.email=email;

    }

    @Override
    public int getCount() {
        // A null list would throw here, since size is called directly.
        return plAds.size();
    }

    @Override
    public Object getItem(int position) {
        return plAds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds a new row each call, so each row gets its own freshly created image view and click
     * listener bound to this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView = layoutInflater.inflate(R.layout.sale_item, parent, false);
        RelativeLayout relativeLayout = (RelativeLayout) gridView.findViewById(R.id.GridItem);
        TextView price = (TextView) gridView.findViewById(R.id.price);
        // Drops the decimal part and leaves only digits, e.g. "Rs. 1,25,000" becomes "125000" and
        // "1050.00" becomes "1050".
        String priceDigits=plAds.get(position).getPrice().replaceAll("\\.\\d*$", "").replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "").replaceAll("[^\\d]","");
        // Since priceDigits holds only digits at this point, the row's price is hidden when the
        // result is empty, "0" or "00". For example, "Negotiable" strips down to "" and is hidden.
        if(priceDigits.equals("0") || priceDigits.equals("Negotiable") || priceDigits.equals("") || priceDigits.equals("00") || priceDigits.equals("null") || priceDigits.equals(".00") || priceDigits.equals("00.00") || priceDigits.equals("0.00"))
        {
            price.setVisibility(View.GONE);
        }
        else
        {
            // DecimalFormat uses only the last grouping interval of a pattern, so digits are
            // grouped in threes: 125000 is formatted as "125,000". The separator follows the
            // default locale.
            final DecimalFormat formatter = new DecimalFormat("##,##,###");
            double amount = Double.parseDouble(priceDigits);
            String formattedPrice=formatter.format(amount);
            // The HTML entity renders the rupee sign, which is prefixed to the formatted amount.
            price.setText(Html.fromHtml("&#8377;")+formattedPrice);

        }

        TextView approval=(TextView) gridView.findViewById(R.id.pending);

        // A status flag of "0" marks an ad still awaiting approval. Any other value hides the
        // label.
        if(plAds.get(position).getStatus_flag().equals("0"))
        {
            approval.setVisibility(View.VISIBLE);
            approval.setText("Approval pending");
        }
        else
        {
            approval.setVisibility(View.GONE);
        }

        TextView title = (TextView) gridView.findViewById(R.id.title);
        // An empty title hides the title view instead of showing blank text.
        if (plAds.get(position).getAd_title().isEmpty()) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(plAds.get(position).getAd_title());
        }
        // The thumbnail view is created in code, sized to fill its parent and stretched with
        // FIT_XY, then added to the row's layout below.
        SquareNetworkImageView image = new SquareNetworkImageView(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The loader is fetched from the shared holder on every call and overwrites the field each
        // time.
        imageLoader = ImageLoaderHolder.getInstance(context).getImageLoader();

        // The image field holds the literal text "null" when an ad has no images. In that case it
        // is passed through unchanged as the URL, with no_img1 set as both the default and the
        // error image.
        if (plAds.get(position).getAll_images().trim().equals("null")) {
            imageLoader.get(plAds.get(position).getAll_images().trim(), ImageLoader.getImageListener(image, R.drawable.no_img1, R.drawable.no_img1));
            image.setImageUrl(plAds.get(position).getAll_images().trim(), imageLoader);
        } else {
            // first image of the list, in its "_m" (medium) variant
            String firstImage = plAds.get(position).getAll_images().split(",")[0].replace(".", "_m.");
            // Every dot in the first name gets "_m" inserted before it. For example, "a.jpg,b.jpg"
            // gives "a_m.jpg", which is appended to the images base URL. nlogo is used as both the
            // default and the error image.
            imageLoader.get("https://images.example/images/"+firstImage, ImageLoader.getImageListener(image, R.drawable.nlogo, R.drawable.nlogo));
            image.setImageUrl("https://images.example/images/" + firstImage, imageLoader);


        }

        // Adding the view is what makes the thumbnail appear inside the GridItem layout.
        relativeLayout.addView(image);

        // The click target is the GridItem layout, not the whole inflated row.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad's user_mobile is compared with the constructor's number using equals, so
                // a null user_mobile would throw here.
                if (plAds.get(position).getUser_mobile().equals(number)) {
                    Intent intent = new Intent(context, Own_Detail_Page.class);
                    intent.putExtra("secret", "O");
                    intent.putExtra("id",plAds.get(position).getAd_id());
                    intent.putExtra("itemname", plAds.get(position).getAd_title());
                    intent.putExtra("views",plAds.get(position).getAd_views());
                    intent.putExtra("ad_stat",plAds.get(position).getStatus_flag());
                    // The price extra keeps only the digits of the raw price string.
                    intent.putExtra("price", plAds.get(position).getPrice().replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "").replaceAll("[^\\d]",""));
                    intent.putExtra("description", plAds.get(position).getAd_description());
                    intent.putExtra("latitude", plAds.get(position).getLocation_lat());
                    intent.putExtra("longitude", plAds.get(position).getLocation_long());
                    intent.putExtra("userName",plAds.get(position).getUser_name());
                    intent.putExtra("userEmail",plAds.get(position).getUser_email());
                    intent.putExtra("user_id",plAds.get(position).getUser_id());
                    intent.putExtra("mobile_no",plAds.get(position).getUser_mobile());
                    intent.putExtra("image_count",plAds.get(position).getImg_count());
                    intent.putExtra("ad_type",plAds.get(position).getAd_type());
                    intent.putExtra("address1",plAds.get(position).getAddress());
                    intent.putExtra("address2",plAds.get(position).getLocality());
                    intent.putExtra("address3",plAds.get(position).getCity());
                    intent.putExtra("address4",plAds.get(position).getState());
                    intent.putExtra("address6",plAds.get(position).getCountry());
                    // The "null" marker is forwarded as-is, so the detail screen can recognise an
                    // ad with no images. Otherwise it receives the full comma-separated list in
                    // both extras.
                    if (plAds.get(position).getAll_images().trim().equals("null")) {
                        intent.putExtra("images", "null");
                        intent.putExtra("viewImage", "null");
                    } else {
                        intent.putExtra("images", plAds.get(position).getAll_images());
                        intent.putExtra("viewImage", plAds.get(position).getAll_images());
                    }
                    context.startActivity(intent);
                }
                else {
                    // Compared with the owner branch, this branch leaves out the views, status and
                    // ad type extras. It adds the device location instead.
                    Intent intent = new Intent(context, Category_Detail.class);
                    intent.putExtra("secret", "O");
                    intent.putExtra("id",plAds.get(position).getAd_id());
                    intent.putExtra("itemname", plAds.get(position).getAd_title());
                    intent.putExtra("price", plAds.get(position).getPrice().replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "").replaceAll("[^\\d]",""));
                    intent.putExtra("userEmail",plAds.get(position).getUser_email());
                    intent.putExtra("description", plAds.get(position).getAd_description());
                    intent.putExtra("latitude", plAds.get(position).getLocation_lat());
                    intent.putExtra("longitude", plAds.get(position).getLocation_long());
                    intent.putExtra("userName",plAds.get(position).getUser_name());
                    intent.putExtra("user_id",plAds.get(position).getUser_id());
                    intent.putExtra("mobile_no",plAds.get(position).getUser_mobile());
                    intent.putExtra("image_count",plAds.get(position).getImg_count());
                    intent.putExtra("address1",plAds.get(position).getAddress());
                    intent.putExtra("address2",plAds.get(position).getLocality());
                    intent.putExtra("address3",plAds.get(position).getCity());
                    intent.putExtra("address4",plAds.get(position).getState());
                    intent.putExtra("address6",plAds.get(position).getCountry());
                    // The device location is read from LocationHelper's static fields and sent as
                    // strings.
                    intent.putExtra("latit", String.valueOf(LocationHelper.latitude));
                    intent.putExtra("longit", String.valueOf(LocationHelper.longitude));
                    if (plAds.get(position).getAll_images().trim().equals("null")) {
                        intent.putExtra("images", "null");
                        intent.putExtra("viewImage", "null");
                    } else {
                        intent.putExtra("images", plAds.get(position).getAll_images());
                        intent.putExtra("viewImage", plAds.get(position).getAll_images());
                    }
                    context.startActivity(intent);

                    }
            }
        });


        // The same inflated row is returned; the thumbnail and click handler are already attached
        // to its GridItem layout.
        return gridView;
    }
}
