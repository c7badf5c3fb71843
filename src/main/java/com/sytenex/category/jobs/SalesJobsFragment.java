/*
 * Lists six sales job names in the jobs layout, fragment_jobs, whose j_back button calls the
 * host's onBackPressed.
 */
package com.sytenex.category.jobs;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Sales Jobs" (raw/new_cat).
 */
public class SalesJobsFragment extends SubCategoryFragment {

    public SalesJobsFragment() {
        super(R.layout.fragment_jobs, R.id.j_back, "Business Development Jobs", "Field Sales Jobs",
                "Insurance Sales Jobs", "Real Estate Sales Jobs", "Retail Sales Jobs",
                "Sales Executive Jobs");
    }
}
