/*
 * Sizes an ImageView to a fixed 2:3 width-to-height box in portrait and 3:2 in landscape,
 * shrinking whichever offered dimension is too large so the box fits inside the space the parent
 * allows.
 */
package com.sytenex;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are read here; the measure-spec modes are never consulted.
        int heightSize = MeasureSpec
                .getSize(heightMeasureSpec);
        int widthSize = MeasureSpec
                .getSize(widthMeasureSpec);

        // width:height is 2:3 in portrait and 3:2 in landscape
        double aspectWidth = 2.0;
        double aspectHeight = 3.0;
        double aspect = aspectWidth / aspectHeight;

        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Example for 1080x1920 in portrait: 1080 is not above 1920*2/3=1280, so height becomes
        // 1080*1.5+0.5, cast to 1620. In landscape 1920x1080, 1080 is not above 1280, so width
        // becomes 1620, giving 3:2. The +0.5 rounds to nearest before the int cast.
        if (portrait) {
            if (widthSize > heightSize * aspect) {
                widthSize = (int) (aspect * heightSize + 0.5);
            } else {
                heightSize = (int) (widthSize / aspect + 0.5);
            }
        } else {
            if (heightSize > widthSize * aspect) {
                heightSize = (int) (aspect * widthSize + 0.5);
            } else {
                widthSize = (int) (heightSize / aspect + 0.5);
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }
}
