/*
 * Lists four land and plot sale names in the real estate layout, fragment_real_estate, with
 * re_back as the back control.
 */
package com.sytenex.realestate;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Land - Plot for Sale" (raw/new_cat).
 */
public class LandSaleFragment extends SubCategoryFragment {

    public LandSaleFragment() {
        super(R.layout.fragment_real_estate, R.id.re_back, "Agricultural Land for Sale",
                "Commercial Land for Sale", "Industrial Land for Sale",
                "Residential Plot for Sale");
    }
}
