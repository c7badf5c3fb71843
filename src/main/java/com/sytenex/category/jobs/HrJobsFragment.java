/*
 * Lists five HR job names in the jobs layout with j_back; a tap hands the name to the host.
 */
package com.sytenex.category.jobs;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "HR Jobs" (raw/new_cat).
 */
public class HrJobsFragment extends SubCategoryFragment {

    public HrJobsFragment() {
        super(R.layout.fragment_jobs, R.id.j_back, "HR Executive Jobs", "HR Manager Jobs",
                "Payroll Jobs", "Recruiter Jobs", "Training - Development Jobs");
    }
}
