package com.sytenex;

import android.content.Context;

import java.util.ArrayList;

/**
 * Full-screen pages of one ad's images for Detail_Image_Page, as CategoryImagePagerAdapter2 makes
 * them. The page count is User_Profile_Detail_Page.imageCount, the same count Detail_Image_Page
 * draws its dots from.
 */
public class ProfileImagePagerAdapter extends CategoryImagePagerAdapter2 {

    public ProfileImagePagerAdapter(Context context, ArrayList<String> imageUrls, int position) {
        super(context, imageUrls, position);
    }

    @Override
    public int getCount() {
        return User_Profile_Detail_Page.imageCount;
    }
}
