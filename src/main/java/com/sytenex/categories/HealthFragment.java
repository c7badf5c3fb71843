/*
 * Lists seven health and beauty names in fragment_services with the s_back button; a tap passes
 * the exact row text to the host's chooseCategory.
 */
package com.sytenex.categories;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Health & Beauty" (raw/new_cat).
 */
public class HealthFragment extends SubCategoryFragment {

    public HealthFragment() {
        super(R.layout.fragment_services, R.id.s_back, "Beauty Parlours - Salons",
                "Clinics - Doctors", "Dieticians - Nutritionists", "Gyms - Fitness Centres",
                "Hospitals - Nursing Homes", "Pharmacies - Chemists", "Yoga Classes");
    }
}
