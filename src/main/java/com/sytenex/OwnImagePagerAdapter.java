/*
 * Builds pages for an image pager from the static imageUrls list, which each new adapter replaces,
 * with the page count taken from the static Own_Detail_Page.imageCount. Each page inflates
 * viewownpager_item and adds a NetworkImageView loaded through the shared ImageLoaderHolder.
 * Tapping the image opens Own_Detail_Image_Page with only the page position.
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

public class OwnImagePagerAdapter extends PagerAdapter {

    private ImageLoader imageLoader;
    public static ArrayList<String> imageUrls;
    RelativeLayout container;
    String[] slots = new String[10];
    String defaultTitle = null;
    Context context;

    public OwnImagePagerAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }
    @Override
    public int getCount() {
        return Own_Detail_Page.imageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity to the root view returned from instantiateItem.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.viewownpager_item, container, false);

        this.container = (RelativeLayout) itemView.findViewById(R.id.prod);

        // All the image setup sits inside the try, so when the URL lookup or loading throws, for
        // example when the count exceeds the list size, the page is still added but has no image
        // view and no click handler.
        try{

            NetworkImageView imageView = new NetworkImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageLoader = ImageLoaderHolder.getInstance(context).getImageLoader();
            // The loading drawable is shown both while fetching and if the request fails.
            imageLoader.get(imageUrls.get(position), ImageLoader.getImageListener(imageView, R.drawable.deatil_loading, R.drawable.deatil_loading));
            imageView.setImageUrl(imageUrls.get(position), imageLoader);
           this.container.addView(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, Own_Detail_Image_Page.class);
                    intent.putExtra("itemname", "Gallery");
                    intent.putExtra("position",position);
                    context.startActivity(intent);

                }
            });
        } catch (Exception e) {

            }

        container.addView(itemView);
        return itemView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
