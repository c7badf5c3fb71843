/*
 * Uses the jobs layout, fragment_jobs with its j_back button, to list six teaching, academic and
 * counselling job names for selection.
 */
package com.sytenex.categories2.jobs;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Teaching - Academics - Counselling Jobs" (raw/new_cat).
 */
public class TeachingJobsFragment extends SubCategoryFragment {

    public TeachingJobsFragment() {
        super(R.layout.fragment_jobs, R.id.j_back, "College Lecturer Jobs", "Counsellor Jobs",
                "Home Tutor Jobs", "Librarian Jobs", "School Teacher Jobs",
                "Trainer - Instructor Jobs");
    }
}
