/*
 * Supplies the fragments for a two-tab profile pager: position 0 gets a UserAdsFragment carrying
 * the email and both coordinates, and position 1 gets a RejectedAdsFragment carrying only the
 * email. Each fragment is built fresh from the values held since construction, and the page count
 * is whatever the caller passed in.
 */
package com.sytenex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Tabs adapter
 */
public class ProfileTabsAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    int count;
    String email=null,latitude,longitude;

    /**
     * tabCounts is what getCount() returns. It should be no more than 2, since getItem() builds fragments only
     * for positions 0 and 1.
     */
    public ProfileTabsAdapter(FragmentManager fm, int tabCounts, String email, String latit, String longit) {
        super(fm);
        this.count = tabCounts;
        this.email = email;
        this.latitude = latit;
        this.longitude = longit;
    }

    @Override
    public Fragment getItem(int postition) {
        // The argument keys must match what each fragment reads in onCreateView: "email", "latit"
        // and "longit". Positions other than 0 and 1 fall through to null.
        switch (postition) {
            case 0:
                UserAdsFragment userAdsFragment = new UserAdsFragment();
                Bundle args = new Bundle(1);
                args.putString("email", email);
                args.putString("latit", latitude);
                args.putString("longit", longitude);
                userAdsFragment.setArguments(args);
                return userAdsFragment;
            case 1:
                RejectedAdsFragment rejectedAdsFragment = new RejectedAdsFragment();
                Bundle rejectedArgs = new Bundle(1);
                rejectedArgs.putString("email", email);
                rejectedAdsFragment.setArguments(rejectedArgs);
                return rejectedAdsFragment;

        }
        return null;
    }

    @Override
    public int getCount() {
        return this.count;
    }
}
