package com.sytenex;

import android.content.Context;

import java.util.ArrayList;

/**
 * Full-screen pages of one ad's images for FullScreen, as CategoryImagePagerAdapter2 makes them.
 * The page count is DetailPage.imageCount, the same count FullScreen draws its dots from.
 */
public class ImageAdapter extends CategoryImagePagerAdapter2 {

    public ImageAdapter(Context context, ArrayList<String> imageUrls, int position) {
        super(context, imageUrls, position);
    }

    @Override
    public int getCount() {
        return DetailPage.imageCount;
    }
}
