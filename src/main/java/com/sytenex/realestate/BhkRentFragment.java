/*
 * Lists five flat-for-rent sizes in fragment_real_estate, in the order written, with re_back as
 * the back button.
 */
package com.sytenex.realestate;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Flat for Rent" (raw/new_cat).
 */
public class BhkRentFragment extends SubCategoryFragment {

    public BhkRentFragment() {
        super(R.layout.fragment_real_estate, R.id.re_back, "1 BHK Flat for Rent",
                "1 RK - Studio for Rent", "2 BHK Flat for Rent", "3 BHK Flat for Rent",
                "4 BHK and Above for Rent");
    }
}
