/*
 * Presents seventeen fixed service category labels with a back button and forwards each tap to the
 * host activity. An exact switch on the tapped row's text picks a new fragment for ten of the
 * labels; it goes to showFragment with the label as title. Unmatched labels go to chooseCategory.
 * onAttach must run first, storing the host as both context and navigator, plus its local class
 * name. When that name is exactly "TestActivity", onCreateView adds three non-selectable headers
 * and a hidden message view that scroll events keep hidden.
 */
package com.sytenex.categories2;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenex.FragmentNavigator;
import com.sytenex.R;
import com.sytenex.categories2.services.CoachingFragment;
import com.sytenex.categories.ConsultingFragment;
import com.sytenex.categories.EducationFragment;
import com.sytenex.categories.FoodFragment;
import com.sytenex.categories.HealthFragment;
import com.sytenex.categories.HomeServicesFragment;
import com.sytenex.categories.ITServicesFragment;
import com.sytenex.categories.CourseCategoryFragment;
import com.sytenex.categories.ServiceCategoryFragment;
import com.sytenex.categories.TravelCategoryFragment;

public class ServicesFragment extends Fragment {
    /**
     * Host activity stored in onAttach. It is used for inflation, for the adapter and for
     * onBackPressed.
     */
    public Activity activity;
    /**
     * Non-null only under a TestActivity host. It is read solely by the scroll listener, which
     * exists only in that case.
     */
    TextView emptyTextView;
    /**
     * FragmentNavigator view of the host. It is assigned on attach and nulled on detach.
     */
    private FragmentNavigator listener;
    String className;
    /**
     * Both come from the "param1" and "param2" arguments, and stay null when no Bundle was set.
     */
    private String firstArg;
    private String secondArg;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        className = activity.getLocalClassName();
        try {
            // Attaching to a host that is not a FragmentNavigator throws ClassCastException, so
            // the fragment never runs without a navigator.
            listener = (FragmentNavigator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_services,container,false);
        ImageView backButton = (ImageView) view.findViewById(R.id.s_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        ListView categoryList = (ListView) view.findViewById(R.id.categoryList);
        // The compare is exact and case-sensitive against the package-relative class name captured
        // in onAttach.
        if(className.equals("TestActivity"))
        {

            LinearLayout messageLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.category_empty_textview, categoryList, false);
            categoryList.addHeaderView(messageLayout, null, false);

            messageLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.category_empty_textview, categoryList, false);
            categoryList.addHeaderView(messageLayout, null, false);

            // Refers to the emptyText view of the second header only, since messageLayout now
            // holds that copy.
            emptyTextView=(TextView) messageLayout.findViewById(R.id.emptyText);
            emptyTextView.setTag("emptyview2");
            emptyTextView.setVisibility(View.GONE);

            // A blank third header. With all three headers, "Architects - Interior Designers"
            // arrives as pos 3 and "Travel Services" as pos 19.
            categoryList.addHeaderView(new View(activity),null,false);

            categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any scroll state change, including settling back to idle, hides the message.
                    emptyTextView.setVisibility(View.GONE);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }

        String[] categories = {
                "Architects - Interior Designers",
                "Astrology - Vastu Consultancy",
                "Auto Dealers",
                "Business for Sale",
                "Coaching & Tuitions",
                "Education Institutions",
                "Financial - Legal Services",
                "Food & Dining",
                "Health & Beauty",
                "Home - Security Services",
                "IT - Computer Services",
                "Media - Entertainment Services",
                "Pets & Pet Care",
                "Professional Studies",
                "Real Estate Agents",
                "Repairs - Maintenance - AMCs",
                "Travel Services"
        };

        // Both this adapter and the TextView cast in onItemClick require the row layout's root to
        // be a TextView.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.category_screen_item_new, categories);
        categoryList.setAdapter(adapter);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Fragment fragment = null;
                // The row's own text is the key, so the header offset in pos never changes which
                // screen opens.
                String title=((TextView) view).getText().toString();
                // Matching is exact. Architects, Astrology, Auto Dealers, Business for Sale, Pets,
                // Real Estate Agents and Repairs have no case, so they go to chooseCategory.
                switch (title)
                {
                    case "Financial - Legal Services":
                        fragment=new ConsultingFragment();
                        break;
                    case "Food & Dining":
                        fragment=new FoodFragment();
                        break;
                    case "Health & Beauty":
                        fragment=new HealthFragment();
                        break;
                    case "Professional Studies":
                        fragment=new CourseCategoryFragment();
                        break;
                    case "IT - Computer Services":
                        fragment=new ITServicesFragment();
                        break;
                    case "Travel Services":
                        fragment=new TravelCategoryFragment();
                        break;
                    case "Media - Entertainment Services":
                        fragment=new ServiceCategoryFragment();
                        break;
                    case "Education Institutions":
                        fragment=new EducationFragment();
                        break;
                    // CoachingFragment is imported from categories2.services, while the other
                    // targets here come from the categories package.
                    case "Coaching & Tuitions":
                        fragment=new CoachingFragment();
                        break;
                    case "Home - Security Services":
                        fragment=new HomeServicesFragment();
                        break;
                }
                // Each tap creates a new fragment instance. The label becomes its title, or goes
                // to chooseCategory when no case matched.
                if(fragment != null)
                listener.showFragment(fragment,title);
                else
               listener.chooseCategory(title);
            }
        });

        return  view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach; onAttach sets it again when the fragment is next attached.
        listener = null;
    }
}
