/*
 * Fills fragment_jobs, with its j_back button, with six hotel job names; the host receives the
 * tapped name unchanged.
 */
package com.sytenex.category.jobs;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Hotel Jobs" (raw/new_cat).
 */
public class HospitalityJobsFragment extends SubCategoryFragment {

    public HospitalityJobsFragment() {
        super(R.layout.fragment_jobs, R.id.j_back, "Bartender Jobs", "Chef - Cook Jobs",
                "Hotel Manager Jobs", "Housekeeping Jobs", "Kitchen Helper Jobs",
                "Steward - Waiter Jobs");
    }
}
