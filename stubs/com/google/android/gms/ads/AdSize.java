// Stand-in for Google Play services' AdSize (play-services-ads), which no registry serves:
// keeps the width and height it is given.
package com.google.android.gms.ads;

public final class AdSize {

    public static final int FULL_WIDTH = -1;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
