/*
 * Offers six IT job names in fragment_jobs with the j_back button; the tapped row's text is sent
 * to the host.
 */
package com.sytenex.category.jobs;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "IT Jobs" (raw/new_cat).
 */
public class TechJobsFragment extends SubCategoryFragment {

    public TechJobsFragment() {
        super(R.layout.fragment_jobs, R.id.j_back, "Hardware - Networking Jobs",
                "Mobile App Developer Jobs", "Software Developer Jobs", "Software Testing Jobs",
                "System Administrator Jobs", "Web Designer Jobs");
    }
}
