package com.sytenex;

import android.content.Context;

import java.util.ArrayList;

/**
 * Full-screen pages of one ad's images for Search_Detail_Image_Page, as CategoryImagePagerAdapter2
 * makes them. The page count is Search_Detail.imageCount, the same count Search_Detail_Image_Page
 * draws its dots from.
 */
public class SearchImagePagerAdapter extends CategoryImagePagerAdapter2 {

    public SearchImagePagerAdapter(Context context, ArrayList<String> imageUrls, int position) {
        super(context, imageUrls, position);
    }

    @Override
    public int getCount() {
        return Search_Detail.imageCount;
    }
}
