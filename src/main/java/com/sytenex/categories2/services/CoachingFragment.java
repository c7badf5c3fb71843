/*
 * Lists six coaching and tuition names in fragment_services with s_back; a tap sends the chosen
 * name to the host through FragmentNavigator.
 */
package com.sytenex.categories2.services;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Coaching & Tuitions" (raw/new_cat).
 */
public class CoachingFragment extends SubCategoryFragment {

    public CoachingFragment() {
        super(R.layout.fragment_services, R.id.s_back, "Competitive Exam Coaching",
                "Computer Classes", "Dance - Music Classes", "Home Tuitions",
                "Spoken English Classes", "Tuition Centres");
    }
}
