/*
 * Supplies the pages of an image pager. Each page inflates the pager_item layout and adds a
 * UrlImageView that fills its RelativeLayout. The page then starts loading the image for that
 * position's URL through the shared Volley ImageLoader from ImageLoaderHolder. The page count
 * comes from the static Own_Detail_Page.imageCount, not from the URL list, so that count must not
 * exceed the list's size or get(position) fails in instantiateItem.
 */
package com.sytenex;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    Context context;
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Overwritten on each instantiateItem call, so it refers only to the most recently created
     * page.
     */
    RelativeLayout pagerItemLayout;
    private ImageLoader imageLoader;
    int startPosition;

    String imageSlots[] = new String[10];

    public ImagePagerAdapter(Context context, ArrayList<String> imageUrls, int startPos) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.startPosition = startPos;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View viewLayout = inflater.inflate(R.layout.pager_item, container,
                false);

        pagerItemLayout = (RelativeLayout) viewLayout.findViewById(
                R.id.img_pager_item);

        UrlImageView imageView = new UrlImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);

        imageLoader = ImageLoaderHolder.getInstance(context).getImageLoader();

        // getImageListener shows deatil_loading both while the request runs and on error;
        // setImageUrl then hands the view the same URL and loader.
        imageLoader.get(imageUrls.get(position),ImageLoader.getImageListener(imageView,
                R.drawable.deatil_loading,R.drawable.deatil_loading));
        imageView.setImageUrl(imageUrls.get(position), imageLoader);

        pagerItemLayout.addView(imageView);

        container.addView(viewLayout);

        return viewLayout;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The object is the inflated root returned by instantiateItem, so this cast and the one in
        // isViewFromObject rely on pager_item's root being a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
    @Override
    public int getCount() {
        return Own_Detail_Page.imageCount;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches only the exact root view created for it.
        return view == ((RelativeLayout) object);
    }

}
