/*
 * Fills the fragment_services list, left through s_back, with six kinds of education institution;
 * a tapped name goes to the host.
 */
package com.sytenex.categories;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Education Institutions" (raw/new_cat).
 */
public class EducationFragment extends SubCategoryFragment {

    public EducationFragment() {
        super(R.layout.fragment_services, R.id.s_back, "Colleges", "Distance Learning",
                "Play Schools - Creches", "Schools", "Universities",
                "Vocational Training Institutes");
    }
}
