/*
 * Shows five flat-for-sale sizes, from 1 BHK to 4 BHK and above, in fragment_real_estate with the
 * re_back button.
 */
package com.sytenex.realestate;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Flat for Sale" (raw/new_cat).
 */
public class BhkRentListFragment extends SubCategoryFragment {

    public BhkRentListFragment() {
        super(R.layout.fragment_real_estate, R.id.re_back, "1 BHK Flat for Sale",
                "1 RK - Studio for Sale", "2 BHK Flat for Sale", "3 BHK Flat for Sale",
                "4 BHK and Above for Sale");
    }
}
