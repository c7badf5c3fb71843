/*
 * Turns a list of rejected ads into grid cells, each showing a formatted price, a title and the
 * first listed image. Each cell is inflated anew and filled from the ad at its position. It also
 * gets a newly built image view whose picture is fetched through the loader from
 * ImageLoaderHolder. Tapping a cell only shows a short toast, and getCount and getItem read the
 * caller's list directly.
 */
package com.sytenex;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.sytenex.POJO.Urads;

import java.text.DecimalFormat;
import java.util.List;

public class RejectedAdsAdapter extends BaseAdapter {
    private Context context;
    private List<Urads> rejectedAds;
    ImageLoader imageLoader;

    public RejectedAdsAdapter(Context context, List<Urads> rejectedAds) {
        this.context = context;
        this.rejectedAds = rejectedAds;
    }

    @Override
    public int getCount() {
        return rejectedAds.size();
    }

    @Override
    public Object getItem(int i) {
        return rejectedAds.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * The passed convertView is never reused: a fresh sold_item layout is inflated on each call,
     * so the image view added to GridItem below never stacks up on a recycled cell.
     */
    public View getView(final int i, View convertView, ViewGroup parent) {
        LayoutInflater reqInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = reqInflater.inflate(R.layout.sold_item, parent, false);

        final RelativeLayout mainLayout = (RelativeLayout) convertView.findViewById(R.id.GridItem);

        TextView price_text = (TextView) convertView.findViewById(R.id.price);
        // The decimal part is dropped, then only digits are kept, so "Rs. 2,500" becomes "2500"
        // and "1050.00" becomes "1050". Zero or empty results hide the price, because
        // parseDouble needs digits.
        String onlyNo = rejectedAds.get(i).getPrice().replaceAll("\\.\\d*$", "")
                .replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "")
                .replaceAll("[^\\d]", "");
        if (onlyNo.equals("0") || onlyNo.equals("Negotiable") || onlyNo.equals("") || onlyNo.equals("00") ||
                onlyNo.equals("null") || onlyNo.equals(".00") || onlyNo.equals("00.00")
                || onlyNo.equals("0.00")) {
            price_text.setVisibility(View.GONE);
        } else {
            // When a pattern has several grouping separators, DecimalFormat uses only the last
            // interval, so digits group in threes: 2500 prints as "2,500" and 250000 as "250,000".
            DecimalFormat myFormatter = new DecimalFormat("##,##,###");
            String result_price = myFormatter.format(Double.parseDouble(onlyNo));
            // Html.fromHtml turns the numeric entity into its currency character, which is placed
            // before the grouped number.
            price_text.setText(Html.fromHtml("&#8377;") + result_price);
        }

        TextView itemTitle = (TextView) convertView.findViewById(R.id.title);
        // An empty title hides the view rather than leaving a blank line.
        if (rejectedAds.get(i).getAd_title().isEmpty()) {
            itemTitle.setVisibility(View.GONE);
        } else {
            itemTitle.setText(rejectedAds.get(i).getAd_title());
        }

        final SquareNetworkImageView sImageView = new SquareNetworkImageView(context);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
        sImageView.setLayoutParams(param);
        sImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader = ImageLoaderHolder.getInstance(context).getImageLoader();
        // The image field holds the text "null" when the ad has no picture. The loader is then
        // handed that same text, and its listener shows no_img1 while loading and on error.
        if (rejectedAds.get(i).getAll_images().trim().equals("null")) {
            imageLoader.get(rejectedAds.get(i).getAll_images().trim(), ImageLoader.getImageListener(sImageView,R.drawable.no_img1,R.drawable.no_img1));
            sImageView.setImageUrl(rejectedAds.get(i).getAll_images().trim(), imageLoader);
        } else {
            final String strName = rejectedAds.get(i).getAll_images();
            // Only the first comma-separated file name is shown, and every dot in it becomes
            // "_m.". So "car.jpg,seat.jpg" requests "car_m.jpg" under the images path, and nlogo
            // stands in while loading or on error.
            String ar[] = strName.split(",");
            String final_string = ar[0].replace(".", "_m.");
            imageLoader.get("https://www.cimg.in/images/" + final_string, ImageLoader.getImageListener(sImageView,R.drawable.nlogo,R.drawable.nlogo));
            sImageView.setImageUrl("https://www.cimg.in/images/" + final_string, imageLoader);
        }
        mainLayout.addView(sImageView);
        // The listener sits on the whole cell layout, so a tap on the cell shows the toast.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast.makeText(context,"Rejected ads",Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }
}
