package com.sytenex;

import android.app.Fragment;

/**
 * Calls a category fragment makes on its host: show the next fragment, open a category by name
 * (with the id of its top-level category), or hand over the category the user chose.
 */
public interface FragmentNavigator {

    void showFragment(Fragment fragment, String title);
    void chooseCategory(String categoryName);
    void openCategory(String categoryName, int majorCategoryId);

}
