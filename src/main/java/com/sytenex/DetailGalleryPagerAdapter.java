/*
 * Builds the pages of an ad's image gallery, each a viewpager_item holding a NetworkImageView
 * loaded through the shared ImageLoaderHolder, and opens FullScreen at the tapped position. The
 * constructor publishes its list through the static imageUrls and also keeps its own references to
 * that list and to DetailPage.imageCount. Pages therefore render from this pager's data even after
 * another detail page replaces the statics. The ad and user details given to the constructor are
 * only forwarded as extras.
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

public class DetailGalleryPagerAdapter extends PagerAdapter {

    private ImageLoader imageLoader;
    public static ArrayList<String> imageUrls;
    // This pager's own images and page count; the static list and DetailPage.imageCount belong to
    // the newest detail page, and are set back to these when FullScreen opens from this one.
    ArrayList<String> pageUrls;
    int pageCount;
    RelativeLayout container;
    String[] slots = new String[10];
    String defaultTitle = null;
    String userName;
    String title;
    String tempImage;
    String userImage;
    Context context;
    String adIds;

    public DetailGalleryPagerAdapter(Context context, ArrayList<String> imageUrls, String adIds, String userName, String title, String tempImage, String userImage) {
        this.context = context;
        this.imageUrls = imageUrls;
        pageUrls = imageUrls;
        // Captured once here, so DetailPage.imageCount must already hold this ad's count when the
        // adapter is created; a later change to it does not alter this pager.
        pageCount = DetailPage.imageCount;
        this.adIds = adIds;
        this.userName = userName;
        this.title = title;
        this.tempImage = tempImage;
        this.userImage = userImage;

    }
    @Override
    public int getCount() {
        // Must not exceed pageUrls.size(), or instantiateItem throws for the extra pages.
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check against the root returned by instantiateItem, which is what destroyItem
        // later removes.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.viewpager_item, container, false);

        // Reassigned for every page, so the field only refers to the most recently built page's
        // image holder.
        this.container = (RelativeLayout) itemView.findViewById(R.id.prod);

        NetworkImageView imageView = new NetworkImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageLoader = ImageLoaderHolder.getInstance(context).getImageLoader();
        imageLoader.get(pageUrls.get(position), ImageLoader.getImageListener(imageView, R.drawable.deatil_loading, R.drawable.deatil_loading));
        imageView.setImageUrl(pageUrls.get(position), imageLoader);
        this.container.addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageUrls = pageUrls;
                DetailPage.imageCount = pageCount;
                Intent intent = new Intent(context, FullScreen.class);
                intent.putExtra("itemname", "Gallery");
                // The tapped index lets the full-screen view start at the same image; the other
                // extras carry the ad id string and the poster's name, image, title and temporary
                // image.
                intent.putExtra("position",position);
                intent.putExtra("ids", adIds);
                intent.putExtra("userName", userName);
                intent.putExtra("title", title);
                intent.putExtra("temp_image", tempImage);
                intent.putExtra("userImage", userImage);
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
