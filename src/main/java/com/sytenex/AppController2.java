/*
 * Application subclass that installs MultiDex while the base context is attached, before onCreate
 * runs, then records itself in a static field and holds a tracker map and a session counter.
 */
package com.sytenex;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AppController2 extends Application {
    public static int sessionCount= 0;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
    private static AppController2 instance;
    public HashMap<Object, Tracker> trackers = new HashMap<Object, Tracker>();
    private static final String tag = AppController2.class.getSimpleName();
}
