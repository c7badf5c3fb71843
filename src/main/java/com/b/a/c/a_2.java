package com.b.a.c;

import com.b.a.b.a.e;
import com.b.a.b.a.k;

public final class a_2 {
    public static int a(e imageSize, e targetSize, k scaleType, boolean smallerSize) {
        int sampleSize = 1;
        int width = imageSize.a();
        int height = imageSize.b();
        int targetWidth = targetSize.a();
        int targetHeight = targetSize.b();
        int widthScale = width / targetWidth;
        int heightScale = height / targetHeight;
        switch (scaleType) {
            case FIT_INSIDE:
                if (!smallerSize) {
                    // 1000x600 against 300x300 gives ratios 3 and 2, so this picks 3, while CROP
                    // picks min = 2.
                    sampleSize = Math.max(widthScale, heightScale);
                    break;
                }
                // Halving continues while either axis could halve and still reach its target. For
                // 1000x600 against 300x300 it stops at 2.
                while (width / 2 >= targetWidth || height / 2 >= targetHeight) {
                    width /= 2;
                    height /= 2;
                    sampleSize *= 2;
                }
                break;
            case CROP:
                if (!smallerSize) {
                    sampleSize = Math.min(widthScale, heightScale);
                    break;
                }
                // Both axes must stay at or above their targets, so neither side is halved below
                // its target.
                while (width / 2 >= targetWidth && height / 2 >= targetHeight) {
                    width /= 2;
                    height /= 2;
                    sampleSize *= 2;
                }
                break;
        }
        // A source smaller than its target gives a ratio of 0, so the result is clamped to 1.
        return sampleSize >= 1 ? sampleSize : 1;
    }

    /**
     * Each axis falls back on its own when the reported value is zero or negative.
     */
    public static e a(com.b.a.b.e.a_2 imageViewAware, e maxImageSize) {
        int width = imageViewAware.a();
        if (width <= 0) {
            width = maxImageSize.a();
        }
        int height = imageViewAware.b();
        if (height <= 0) {
            height = maxImageSize.b();
        }
        return new e(width, height);
    }

    public static float b(e srcSize, e targetSize, k viewScaleType, boolean stretch) {
        int srcWidth = srcSize.a();
        int srcHeight = srcSize.b();
        int targetWidth = targetSize.a();
        int targetHeight = targetSize.b();
        float widthScale = ((float) srcWidth) / ((float) targetWidth);
        float heightScale = ((float) srcHeight) / ((float) targetHeight);
        // The deciding axis keeps its target and the other is recomputed from the source aspect.
        // For source 1000x500, target 400x400 and FIT_INSIDE, 2.5 >= 1.25, so height becomes 200.
        if ((viewScaleType == k.FIT_INSIDE && widthScale >= heightScale) || (viewScaleType == k.CROP && widthScale < heightScale)) {
            targetHeight = (int) (((float) srcHeight) / widthScale);
        } else {
            targetWidth = (int) (((float) srcWidth) / heightScale);
        }
        // Without stretch only downscaling counts: 400/1000 gives 0.4, and a source already inside
        // the target gives 1. With stretch, any change on both axes counts, including values above
        // 1.
        if (!stretch && targetWidth < srcWidth && targetHeight < srcHeight || (stretch && targetWidth != srcWidth && targetHeight != srcHeight)) {
            return ((float) targetWidth) / ((float) srcWidth);
        }
        return 1.0f;
    }
}
