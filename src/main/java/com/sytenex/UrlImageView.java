package com.sytenex;

import android.content.Context;

import com.android.volley.toolbox.NetworkImageView;

/**
 * An ImageView that loads its picture from a URL: setImageUrl(url, imageLoader) fetches it on
 * Volley's network threads and shows the bitmap when it arrives.
 */
public class UrlImageView extends NetworkImageView {

    public UrlImageView(Context context) {
        super(context);
    }
}
