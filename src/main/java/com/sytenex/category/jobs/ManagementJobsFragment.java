/*
 * Puts five management and consulting job names into fragment_jobs, in the order given, with
 * j_back as the way back.
 */
package com.sytenex.category.jobs;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Management - Consulting Jobs" (raw/new_cat).
 */
public class ManagementJobsFragment extends SubCategoryFragment {

    public ManagementJobsFragment() {
        super(R.layout.fragment_jobs, R.id.j_back, "Business Analyst Jobs", "Consultant Jobs",
                "Operations Manager Jobs", "Project Manager Jobs", "Senior Management Jobs");
    }
}
