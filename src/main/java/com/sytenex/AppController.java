/*
 * Application object, set as a static instance in onCreate, that holds app-wide services. It
 * creates one Volley RequestQueue and one Analytics Tracker per TrackerId only when they are first
 * asked for, and caches them. getInstance returns null until onCreate has run.
 */
package com.sytenex;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AppController extends Application {

    private static final String TAG = AppController.class
            .getSimpleName();

    public HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    public enum TrackerId {
        APP_TRACKER,
        GLOBAL_TRACKER
    }

    /**
     * Synchronised so that two threads asking at once still create and cache just one tracker per
     * id.
     */
    public synchronized Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = (trackerId == TrackerId.APP_TRACKER) ? analytics.newTracker("UA-XXXXXXX-X")
                    : (trackerId == TrackerId.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
                    : analytics.newTracker(R.xml.ecommerce_tracker);
            trackers.put(trackerId, tracker);

        }
        return trackers.get(trackerId);
    }
    private RequestQueue mRequestQueue;

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A request with an empty or null tag is given the class's simple name as its tag, so
        // untagged requests share one tag that Volley can cancel together.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before onCreate so that classes from secondary dex files can load.
        android.support.multidex.MultiDex.install(this);
    }


}
