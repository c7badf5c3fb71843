/*
 * Supplies the pages of an image pager. Each page inflates viewcatpager_item, adds a
 * NetworkImageView loaded through the shared ImageLoaderHolder, and opens
 * Category_Detail_Image_Page at that position when tapped. The page count comes from the static
 * Category_Detail.imageCount and the URLs from the static imageUrls list, which each new adapter
 * replaces for all instances. A load failure is caught, and the page still shows its empty image
 * view.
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

public class CategoryImagePagerAdapter extends PagerAdapter {

    private ImageLoader imageLoader;
    public static ArrayList<String> imageUrls;
    RelativeLayout container;
    String[] slots = new String[10];
    String defaultTitle = null;
    Context context;
    String adIds;
    String mobile;

    public CategoryImagePagerAdapter(Context context, ArrayList<String> imageUrls, String adIds, String mobile) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.adIds = adIds;
        this.mobile = mobile;
    }
    @Override
    public int getCount() {
        // Read on each call rather than stored.
        return Category_Detail.imageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.viewcatpager_item, container, false);

        // The field keeps the last page built; the container parameter is the pager itself and
        // receives the whole page below.
        this.container = (RelativeLayout) itemView.findViewById(R.id.prod);

        NetworkImageView imageView = new NetworkImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        try{
            imageLoader = ImageLoaderHolder.getInstance(context).getImageLoader();
            // The same loading drawable serves as both the default and the error image.
            imageLoader.get(imageUrls.get(position), ImageLoader.getImageListener(imageView, R.drawable.deatil_loading, R.drawable.deatil_loading));
            imageView.setImageUrl(imageUrls.get(position), imageLoader);
        } catch (Exception e) {

        }
        this.container.addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, Category_Detail_Image_Page.class);
                intent.putExtra("itemname", "Gallery");
                // The page index lets the image screen open at the same picture, along with the ad
                // ids and mobile number.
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
        container.removeView((RelativeLayout) object);
    }
}
