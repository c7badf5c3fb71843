/*
 * Lists fifteen service category labels and forwards whichever label the user taps to the host
 * through FragmentNavigator.chooseCategory. The host is captured in onAttach, which must succeed
 * before onCreateView, since the view code uses the stored activity for inflation, the back arrow
 * and the adapter. Hosts whose local class name is TestActivity get three inert header rows above
 * the list. One of them carries a hidden text view tagged emptyview2 that scroll-state changes
 * keep hidden.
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

public class ServiceCategoryFragment extends Fragment {

    /**
     * Null unless the host is TestActivity; the scroll listener that hides it exists only in that
     * case.
     */
    TextView emptyView;
    public Activity activity;
    private FragmentNavigator listener;
    /**
     * Read from the "param1" and "param2" argument strings in onCreate; left null if there is no
     * arguments bundle.
     */
    private String firstArgument, secondArgument;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // The cast is the host contract: an activity that is not a navigator makes attach
            // throw, naming the host via its toString.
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
                // The back arrow defers to the host's own back handling.
                activity.onBackPressed();
            }
        });

        // Compared against the package-relative class name, so only an activity called
        // TestActivity directly in the app package takes the header branch.
        String className = activity.getLocalClassName();
        ListView listView = (ListView) rootview.findViewById(R.id.categoryList);

        if (className.equals("TestActivity")) {
            LinearLayout header = (LinearLayout) activity.getLayoutInflater().inflate(
                    R.layout.category_empty_textview, listView, false);

            // Passing false for isSelectable keeps this header out of item clicks; it must precede
            // setAdapter for older platform versions.
            listView.addHeaderView(header, null, false);

            LinearLayout emptyHeader = (LinearLayout) activity.getLayoutInflater().inflate(
                    R.layout.category_empty_textview, listView, false);

            listView.addHeaderView(emptyHeader, null, false);

            // The text view lives inside the second header and starts hidden.
            emptyView = (TextView) emptyHeader.findViewById(R.id.emptyText);
            emptyView.setTag("emptyview2");
            emptyView.setVisibility(View.GONE);

            listView.addHeaderView(new View(activity), null, false);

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
        // 15 labels in display order; each is sent unchanged to chooseCategory.
        String[] items = {
                "Advertising - Marketing Services", "Artists - Performers",
                "Cable TV Connection providers", "Copywriting Services",
                "Digital Marketing Services", "Fashion Designers",
                "Freelancers", "Journalism",
                "Modelling Agencies", "Outdoor Advertising",
                "Party - Event Planners", "Photographers",
                "Public Relation Services", "Publicity Co-ordinator Services",
                "Publishing - Printing Services"
        };
        // The row layout's root must be a TextView, both for this adapter constructor and for the
        // cast in onItemClick.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                R.layout.category_screen_item_new, items);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Uses the displayed text rather than the position, so the three header rows in
                // the TestActivity case do not shift which label is sent.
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
        // Drops the navigator reference once the fragment leaves its host.
        listener = null;
    }
}
