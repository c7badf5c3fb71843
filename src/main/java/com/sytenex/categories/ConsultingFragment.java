/*
 * Builds the services list screen with s_back as its back button and six finance and legal service
 * names, shown in the order written.
 */
package com.sytenex.categories;

import com.sytenex.R;
import com.sytenex.SubCategoryFragment;

/**
 * Sub-categories of "Financial - Legal Services" (raw/new_cat).
 */
public class ConsultingFragment extends SubCategoryFragment {

    public ConsultingFragment() {
        super(R.layout.fragment_services, R.id.s_back, "Accountants - CA",
                "Company Registration Services", "Insurance Agents", "Lawyers - Legal Advisors",
                "Loans - Finance Services", "Tax Consultants");
    }
}
