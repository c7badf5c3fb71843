package com.sytenex;

/**
 * Geometry of the square camera preview: whether the screen is portrait, and the space left
 * beside the square.
 */
public class ImageParameters {
    public boolean mIsPortrait;
    public int mSpacing;

    public boolean isPortrait() {
        return mIsPortrait;
    }

    public int getSpacing() {
        return mSpacing;
    }
}
