/*
 * Puts six food and dining names, in this order, into the services layout, with s_back as the back
 * control.
 */
package com.sytenex.categories;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Food & Dining" (raw/new_cat).
 */
public class FoodFragment extends SubCategoryFragment {

    public FoodFragment() {
        super(R.layout.fragment_services, R.id.s_back, "Bakeries - Sweet Shops", "Caterers",
                "Fast Food - Cafes", "Home Made Food", "Restaurants", "Tiffin Services");
    }
}
