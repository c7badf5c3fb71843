/*
 * Lists five commercial rental names, from co-working space to warehouse, in fragment_real_estate;
 * re_back leads back and a tap reports the name.
 */
package com.sytenex.realestate;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Commercial Property for Rent" (raw/new_cat).
 */
public class CommercialRentFragment extends SubCategoryFragment {

    public CommercialRentFragment() {
        super(R.layout.fragment_real_estate, R.id.re_back, "Co-working Space for Rent",
                "Industrial Shed for Rent", "Office Space for Rent", "Shop - Showroom for Rent",
                "Warehouse - Godown for Rent");
    }
}
