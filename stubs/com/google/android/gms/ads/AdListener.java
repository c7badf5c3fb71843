// Stand-in for Google Play services' AdListener (play-services-ads), which no registry serves:
// empty callbacks for the app to override (the InterstitialAd stand-in calls them).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
