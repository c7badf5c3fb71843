/*
 * An Animation that sets a view's height (when the image parameters are portrait) or its width
 * (otherwise) to the size measured in the constructor. That size is read once, so the view must
 * already be laid out when the animation is built. Each frame writes the same value regardless of
 * the interpolated time, then calls requestLayout so the change is applied.
 */
package com.sytenex;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    final int size;
    final View view;
    final boolean expandVertically;
    final int spacing;

    public ResizeAnimation(View view, ImageParameters imageParameters) {
        expandVertically = imageParameters.isPortrait();
        this.view = view;
        this.size = expandVertically ? this.view.getHeight() : this.view.getWidth();
        spacing = imageParameters.getSpacing();
    }


    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation transformation) {
        int newSize = this.size ;

        if (expandVertically) {
            view.getLayoutParams().height = newSize;
        } else {
            view.getLayoutParams().width = newSize;
        }
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
