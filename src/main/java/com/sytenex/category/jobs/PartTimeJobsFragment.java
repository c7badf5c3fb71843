/*
 * Shows six part-time and work-from-home job names in fragment_jobs; j_back goes back, and a
 * tapped name is passed to the host's chooseCategory.
 */
package com.sytenex.category.jobs;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Part Time - Work from Home Jobs" (raw/new_cat).
 */
public class PartTimeJobsFragment extends SubCategoryFragment {

    public PartTimeJobsFragment() {
        super(R.layout.fragment_jobs, R.id.j_back, "Content Writing Jobs",
                "Home Based Data Entry Jobs", "Online Tutoring Jobs", "Part Time Sales Jobs",
                "Student - Fresher Part Time Jobs", "Translation Jobs");
    }
}
