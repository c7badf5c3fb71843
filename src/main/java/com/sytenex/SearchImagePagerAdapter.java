package com.sytenex;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

/**
 * Full-screen pages of one ad's images for Search_Detail_Image_Page, each loaded by URL through
 * the shared Volley ImageLoader. The page count is Search_Detail.imageCount, the same count
 * Search_Detail_Image_Page draws its dots from.
 */
public class SearchImagePagerAdapter extends PagerAdapter {

    Context context;
    private ArrayList<String> imageUrls;

    // position is the page the caller opens on; it sets that on the ViewPager itself.
    public SearchImagePagerAdapter(Context context, ArrayList<String> imageUrls, int position) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return Search_Detail.imageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.pager_item, container, false);
        RelativeLayout holder = (RelativeLayout) itemView.findViewById(R.id.img_pager_item);

        NetworkImageView imageView = new NetworkImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setDefaultImageResId(R.drawable.deatil_loading);
        imageView.setErrorImageResId(R.drawable.deatil_loading);
        imageView.setImageUrl(imageUrls.get(position), ImageLoaderHolder.getInstance(context).getImageLoader());
        holder.addView(imageView);

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
