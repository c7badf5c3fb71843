/*
 * Presents ten travel category labels and reports the tapped one to the host activity via
 * chooseCategory. onAttach binds the host as both Activity and FragmentNavigator, onCreate copies
 * two optional string arguments, onCreateView builds the screen, and onDetach releases the
 * navigator. For a host whose local class name is TestActivity, the list gets three non-selectable
 * header rows ahead of the items. The second header holds a text view that stays hidden and is
 * hidden again on every scroll-state change.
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

public class TravelCategoryFragment extends Fragment {

    TextView emptyView;
    public Activity activity;
    private FragmentNavigator listener;
    /**
     * Values of "param1" and "param2" from the arguments bundle, null when absent.
     */
    private String firstArgument, secondArgument;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // Attach fails with a ClassCastException when the host is not a FragmentNavigator, so
            // later listener calls can assume the interface.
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

        // getArguments is null when the fragment was created without setArguments, which leaves
        // both fields null.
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

        // This is the package-relative name, so an activity named TestActivity in a subpackage
        // would not match.
        String className = activity.getLocalClassName();
        ListView listView = (ListView) rootview.findViewById(R.id.categoryList);

        if (className.equals("TestActivity")) {
            LinearLayout header = (LinearLayout) activity.getLayoutInflater().inflate(
                    R.layout.category_empty_textview, listView, false);

            // A non-selectable header added before setAdapter, as older platform versions require;
            // it never triggers onItemClick.
            listView.addHeaderView(header, null, false);


            LinearLayout emptyHeader = (LinearLayout) activity.getLayoutInflater().inflate(
                    R.layout.category_empty_textview, listView, false);

            listView.addHeaderView(emptyHeader, null, false);

            emptyView = (TextView) emptyHeader.findViewById(R.id.emptyText);
            // The tag lets other code locate this view with findViewWithTag; the view is hidden
            // from the start.
            emptyView.setTag("emptyview2");
            emptyView.setVisibility(View.GONE);

            // An empty third header; the three headers push the items down, e.g. "Airline Ticket
            // Agents" sits at list position 3 and "Visa Agents" at 12.
            listView.addHeaderView(new View(activity), null, false);

            // Only state changes are handled; the onScroll callbacks do nothing.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    emptyView.setVisibility(View.GONE);
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                }
            });
        }
        // 10 labels; the trailing comma adds no entry. Labels are forwarded verbatim to
        // chooseCategory.
        String[] items = {
                "Airline Ticket Agents",
                "Bus Ticket Agents",
                "Driving School",
                "Hotels - Resorts",
                "Immigration Services",
                "Taxi - Bus - Car Rentals",
                "Tour Packages - Vacation Deals",
                "Train Ticket Agents",
                "Travel Agents - Tour Operators",
                "Visa Agents",
        };

        // Rows come from category_screen_item_new, whose root must be a TextView for this
        // constructor and for the click cast.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                R.layout.category_screen_item_new, items);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Reading the row's text rather than indexing items avoids the header offset.
                String category = ((TextView) v).getText().toString();
                // With only a default branch, every label goes to chooseCategory whatever its value.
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
        // Clears the navigator when the host lets go of this fragment.
        listener = null;
    }
}
