/*
 * Keeps a Volley NetworkImageView square: after the normal measure pass, the measured height is
 * replaced by the measured width, so a 300 px wide view becomes 300 px tall.
 */
package com.sytenex;

import android.content.Context;

import com.android.volley.toolbox.NetworkImageView;

public class SquareNetworkImageView extends NetworkImageView {

    public SquareNetworkImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredWidth();
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
