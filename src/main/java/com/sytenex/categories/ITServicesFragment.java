/*
 * Shows six computer and IT service names in fragment_services; s_back calls the host's
 * onBackPressed, and a tap reports the chosen name.
 */
package com.sytenex.categories;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "IT - Computer Services" (raw/new_cat).
 */
public class ITServicesFragment extends SubCategoryFragment {

    public ITServicesFragment() {
        super(R.layout.fragment_services, R.id.s_back, "Computer Repair", "Data Recovery",
                "Mobile App Development", "Networking Services", "Software Development",
                "Web Design - Hosting");
    }
}
