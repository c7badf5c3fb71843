/*
 * Shows the show_after_inertial_ad layout and finishes itself two seconds later, uncovering the
 * screen beneath.
 */
package com.sytenex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class ShowAfterIntertialAd extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_after_inertial_ad);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }
}
