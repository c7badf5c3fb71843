/*
 * Fills fragment_real_estate with four commercial sale names and wires up re_back; a tapped name
 * is passed to the host.
 */
package com.sytenex.realestate;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Commercial Property for Sale" (raw/new_cat).
 */
public class CommercialSaleFragment extends SubCategoryFragment {

    public CommercialSaleFragment() {
        super(R.layout.fragment_real_estate, R.id.re_back, "Industrial Shed for Sale",
                "Office Space for Sale", "Shop - Showroom for Sale", "Warehouse - Godown for Sale");
    }
}
