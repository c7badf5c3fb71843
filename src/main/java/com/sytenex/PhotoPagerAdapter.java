/*
 * Supplies pages for an image pager. Each page inflates viewpager_item, adds a NetworkImageView
 * fetched through the shared ImageLoaderHolder, and opens Detail_Image_Page at the tapped position
 * with the ad ids and mobile number. The page count is the static
 * User_Profile_Detail_Page.imageCount, and the URLs are the static imageUrls list, which every new
 * adapter replaces.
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

public class PhotoPagerAdapter extends PagerAdapter {

    private ImageLoader imageLoader;
    public static ArrayList<String> imageUrls;
    RelativeLayout container;
    String[] slots = new String[10];
    String defaultTitle = null;
    Context context;
    String adIds;
    String mobile;

    public PhotoPagerAdapter(Context context, ArrayList<String> imageUrls, String adIds, String mobile){
        this.context = context;
        this.imageUrls = imageUrls;
        this.adIds = adIds;
        this.mobile = mobile;

    }

    @Override
    public int getCount() {
        // Must not exceed the size of imageUrls: there is no try around the loading, so an
        // out-of-range position throws from instantiateItem.
        return User_Profile_Detail_Page.imageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.viewpager_item, container, false);

        // Holds the last page's image holder; the parameter of the same name is the pager, which
        // receives the whole page.
        this.container = (RelativeLayout) itemView.findViewById(R.id.prod);

        NetworkImageView imageView = new NetworkImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageLoader = ImageLoaderHolder.getInstance(context).getImageLoader();
        // The loading drawable doubles as the error image.
        imageLoader.get(imageUrls.get(position), ImageLoader.getImageListener(imageView, R.drawable.deatil_loading, R.drawable.deatil_loading));
        imageView.setImageUrl(imageUrls.get(position), imageLoader);
        this.container.addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, Detail_Image_Page.class);
                intent.putExtra("itemname", "Gallery");
                intent.putExtra("position",position);
                intent.putExtra("ids", adIds);
                intent.putExtra("mobile", mobile);
                context.startActivity(intent);

            }
        });

        container.addView(itemView);
        return itemView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page root that instantiateItem returned for this position.
        container.removeView((RelativeLayout) object);
    }
}
