package com.sytenex;

import android.app.Fragment;

/**
 * Calls a fragment makes on its host to swap screens, set titles and show messages.
 */
public interface FragmentNavigator {

    void showFragment(Fragment fragment, String string);
    void showTitle(String title);
    void showMessage(String text, int duration);

}
