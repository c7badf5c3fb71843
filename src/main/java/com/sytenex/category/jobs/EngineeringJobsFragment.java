/*
 * Shows six engineering job names in fragment_jobs, whose j_back ImageView returns to the previous
 * screen; each tap reports the tapped name to the host.
 */
package com.sytenex.category.jobs;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Engineering Jobs" (raw/new_cat).
 */
public class EngineeringJobsFragment extends SubCategoryFragment {

    public EngineeringJobsFragment() {
        super(R.layout.fragment_jobs, R.id.j_back, "Civil Engineer Jobs",
                "Electrical Engineer Jobs", "Electronics Engineer Jobs", "Mechanical Engineer Jobs",
                "Production - Manufacturing Jobs", "Site Supervisor Jobs");
    }
}
