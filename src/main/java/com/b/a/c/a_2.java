/*
 * Static helpers that fit a decoded image to a target size; no state is shared between them.
 * computeImageSampleSize picks an integer reduction factor for decoding. defineTargetSizeForView
 * takes the view's own size and falls back to a maximum size for any side that is not positive.
 * computeImageScale gives the float factor that fits the source into the target for the given
 * scale type.
 */
package com.b.a.c;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class a_2 {
    public static int computeImageSampleSize(ImageSize imageSize, ImageSize targetSize, ViewScaleType scaleType, boolean powerOf2Scale) {
        int sampleSize = 1;
        int width = imageSize.getWidth();
        int height = imageSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        // These are integer quotients, so a target width or height of 0 throws ArithmeticException
        // before the switch is reached.
        int widthScale = width / targetWidth;
        int heightScale = height / targetHeight;
        switch (scaleType) {
            case FIT_INSIDE:
                if (!powerOf2Scale) {
                    sampleSize = Math.max(widthScale, heightScale);
                    break;
                }
                // Halving continues while either side is still at least twice its target. Example:
                // a 1000x500 image with a 200x200 target becomes 500x250 and then 250x125, which
                // gives 4.
                while (width / 2 >= targetWidth || height / 2 >= targetHeight) {
                    width /= 2;
                    height /= 2;
                    sampleSize *= 2;
                }
                break;
            case CROP:
                if (!powerOf2Scale) {
                    sampleSize = Math.min(widthScale, heightScale);
                    break;
                }
                // Both sides must still be at least twice their targets. The same 1000x500 image
                // with a 200x200 target stops after one halving at 500x250, which gives 2, so a
                // crop never goes below the target on either side.
                while (width / 2 >= targetWidth && height / 2 >= targetHeight) {
                    width /= 2;
                    height /= 2;
                    sampleSize *= 2;
                }
                break;
        }
        // An image smaller than the target gives a quotient of 0, which is raised to 1 here.
        return sampleSize >= 1 ? sampleSize : 1;
    }

    public static ImageSize defineTargetSizeForView(ImageAware imageViewAware, ImageSize maxImageSize) {
        int width = imageViewAware.getWidth();
        // A view that has not been measured reports 0 or less, so each such side takes the maximum
        // size instead.
        if (width <= 0) {
            width = maxImageSize.getWidth();
        }
        int height = imageViewAware.getHeight();
        if (height <= 0) {
            height = maxImageSize.getHeight();
        }
        return new ImageSize(width, height);
    }

    public static float computeImageScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean stretch) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        float widthScale = ((float) srcWidth) / ((float) targetWidth);
        float heightScale = ((float) srcHeight) / ((float) targetHeight);
        // This keeps the width that governs the fit and derives the height from it, or the
        // reverse. Example: a 400x200 source with a 100x100 target under FIT_INSIDE gives scales 4
        // and 2, so targetHeight becomes 200/4 = 50.
        if ((viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale) || (viewScaleType == ViewScaleType.CROP && widthScale < heightScale)) {
            targetHeight = (int) (((float) srcHeight) / widthScale);
        } else {
            targetWidth = (int) (((float) srcWidth) / heightScale);
        }
        // Without stretch, a factor is returned only if both sides shrink; for the example above
        // that is 100/400 = 0.25. With stretch, any change to both sides counts. All other cases
        // keep the size, at 1.0.
        if (!stretch && targetWidth < srcWidth && targetHeight < srcHeight || (stretch && targetWidth != srcWidth && targetHeight != srcHeight)) {
            return ((float) targetWidth) / ((float) srcWidth);
        }
        return 1.0f;
    }
}
