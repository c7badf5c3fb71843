/*
 * Supplies the tabs of a profile screen: a profile tab, then recommended, alerts and responses
 * tabs. Each fragment is built fresh when the pager asks for it and gets the phone number in its
 * arguments; the profile tab also gets the email. The tab count comes from the caller, and getItem
 * handles only indexes 0 to 3, so any other index returns null.
 */
package com.sytenex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class TabPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    int tabCount;
    String phoneNumber = null;
    String email;

    public TabPagerAdapter(FragmentManager fm, int numTabs, String phone, String email) {
        super(fm);
        this.tabCount = numTabs;
        this.phoneNumber = phone;
        this.email = email;
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment = null;
        Bundle bundle = null;
        switch (index) {
            case 0:
                fragment = new ProfileFragment();
                // Bundle(1) is only a capacity hint; the bundle grows to hold the second key.
                bundle = new Bundle(1);
                bundle.putString("number", phoneNumber);
                bundle.putString("email", email);
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new RecommendedFragment();
                bundle = new Bundle(1);
                bundle.putString("number", phoneNumber);
                fragment.setArguments(bundle);
                break;
            case 2:
                fragment = new AlertsFragment();
                bundle = new Bundle(1);
                bundle.putString("number", phoneNumber);
                fragment.setArguments(bundle);
                break;
            case 3:
                fragment = new ResponsesFragment();
                bundle = new Bundle(1);
                bundle.putString("number", phoneNumber);
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }
    @Override
    public int getCount() {
        return tabCount;
    }

}
