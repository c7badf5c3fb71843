/*
 * Shows a fixed list of course category labels and hands the tapped label to the host activity
 * through FragmentNavigator.chooseCategory. onAttach keeps the activity and its navigator view of
 * it, onCreateView builds the list and its click wiring, and onDetach drops the navigator, so the
 * view code relies on onAttach having run first. When the host's local class name is TestActivity,
 * three non-selectable header rows are added above the list, and one of them holds a hidden text
 * view that scrolling keeps hidden.
 */
package com.sytenex.categories;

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

public class CourseCategoryFragment extends Fragment {

    /**
     * Only assigned in the TestActivity branch of onCreateView and null otherwise; only the scroll
     * listener registered in that same branch reads it.
     */
    TextView emptyView;
    public Activity activity;
    /**
     * Same object as activity, viewed as the navigator; set in onAttach and cleared in onDetach.
     */
    private FragmentNavigator listener;
    /**
     * Filled from the argument keys "param1" and "param2" in onCreate; null when no arguments
     * bundle was supplied or a key is absent.
     */
    private String firstArgument, secondArgument;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // A host that does not implement FragmentNavigator fails here at attach time, with a
            // message starting with the host's toString, rather than at the first tap.
            listener = (FragmentNavigator) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootview = inflater.inflate(R.layout.fragment_services, container, false);

        ImageView back = (ImageView) rootview.findViewById(R.id.s_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // getLocalClassName gives the name relative to the app package, so the check below matches
        // only an activity named TestActivity at the package root, not one in a subpackage.
        String className = activity.getLocalClassName();
        ListView listView = (ListView) rootview.findViewById(R.id.categoryList);

        if (className.equals("TestActivity")) {
            LinearLayout header = (LinearLayout) activity.getLayoutInflater().inflate(
                    R.layout.category_empty_textview, listView, false);

            // Headers are added before setAdapter because older platform versions reject
            // addHeaderView once an adapter is set; passing false makes the row non-selectable, so
            // taps on it never reach onItemClick.
            listView.addHeaderView(header, null, false);


            LinearLayout emptyHeader = (LinearLayout) activity.getLayoutInflater().inflate(
                    R.layout.category_empty_textview, listView, false);

            listView.addHeaderView(emptyHeader, null, false);

            emptyView = (TextView) emptyHeader.findViewById(R.id.emptyText);
            emptyView.setTag("emptyview2");
            emptyView.setVisibility(View.GONE);

            // A third, empty header; with three headers, item positions are offset by three, which
            // is why the click handler reads the tapped row's text rather than its position.
            listView.addHeaderView(new View(activity), null, false);

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    // Any change of scroll state, including the start of a drag, hides the empty
                    // text again.
                    emptyView.setVisibility(View.GONE);
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                }
            });
        }
        // 22 labels shown in this order; the trailing comma adds no element. Each label is the
        // exact string passed to chooseCategory, so renaming one changes what the host receives.
        String[] items = {
                "Accounts - Finance", "Aviation",
                "Business Management", "Career Counseling",
                "Computer Course Engineering", "Event Management",
                "Fashion Designing", "Hotel Management",
                "HR Course", "Interior Designing Courses",
                "Language Course", "Law - Legal",
                "Marketing - Sales", "Media - Entertainment",
                "Medical - Pharma", "Mobile Repair Courses",
                "Other Professional Courses", "PhD and Research",
                "Short Term Courses",  "Supply Chain & Logistics",
                "Teaching Course", "Travel - Tourism Management",
        };

        // Without a text view id, ArrayAdapter requires the root of category_screen_item_new to be
        // a TextView; the cast in onItemClick depends on the same layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                R.layout.category_screen_item_new, items);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The label comes from the row view itself, e.g. tapping the second item sends
                // "Aviation" however many headers precede it.
                String category = ((TextView) v).getText().toString();
                switch(category){

                    default:
                        listener.chooseCategory(category);
                        break;

                }
            }
        });

        return rootview;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the fragment keeps no navigator reference.
        listener = null;
    }
}
