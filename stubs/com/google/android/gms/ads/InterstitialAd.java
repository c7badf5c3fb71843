// Stand-in for Google Play services' InterstitialAd (play-services-ads), which no registry
// serves: a plain ad that is there at once and closed at once. loadAd reports it loaded to the
// listener on the main thread (after the current message, as the app sets its listener after
// loadAd); show() shows it and closes it at once (onAdClosed). No ad content is drawn or fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded && adListener != null) {
            adListener.onAdClosed();
        }
    }
}
