// Stand-in for Google Play services' AdRequest (play-services-ads), which no registry serves:
// an empty request; nothing is ever sent.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
