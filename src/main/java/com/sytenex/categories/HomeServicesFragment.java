/*
 * Gives fragment_services eight home and security service names, with s_back going back through
 * the host's own back handling.
 */
package com.sytenex.categories;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Home - Security Services" (raw/new_cat).
 */
public class HomeServicesFragment extends SubCategoryFragment {

    public HomeServicesFragment() {
        super(R.layout.fragment_services, R.id.s_back, "Carpenters", "Cleaning - Pest Control",
                "Electricians", "Maids - Domestic Help", "Packers - Movers", "Painters", "Plumbers",
                "Security Guard Services");
    }
}
