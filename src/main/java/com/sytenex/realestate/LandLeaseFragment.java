/*
 * Shows four land and plot lease names in fragment_real_estate with the re_back button, in the
 * order written in the constructor.
 */
package com.sytenex.realestate;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Land - Plot for Lease" (raw/new_cat).
 */
public class LandLeaseFragment extends SubCategoryFragment {

    public LandLeaseFragment() {
        super(R.layout.fragment_real_estate, R.id.re_back, "Agricultural Land for Lease",
                "Commercial Land for Lease", "Industrial Land for Lease",
                "Residential Plot for Lease");
    }
}
