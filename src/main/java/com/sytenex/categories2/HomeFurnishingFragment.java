/*
 * Shows a fixed list of thirteen home and furnishing categories and passes a tapped name to the
 * host activity. onAttach stores the activity, its class name and the activity cast to
 * FragmentNavigator; onCreateView inflates the layout, wires the back arrow to the host's back
 * handling, adds header rows for a TestActivity host, then sets the adapter and a click handler.
 * Whatever the host, a tap ends in chooseCategory with the row's text.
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

public class HomeFurnishingFragment extends Fragment {


    public Activity activity;
    private String firstArg;
    private String secondArg;
    /**
     * From getLocalClassName, which drops the app's package prefix; compared with "TestActivity"
     * to decide on header rows.
     */
    String className;
    /**
     * Assigned only for a TestActivity host; the scroll listener, which exists only then, reads
     * it.
     */
    TextView emptyTextView;
    private FragmentNavigator listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
        className=activity.getLocalClassName();
        try {
            // A host that does not implement FragmentNavigator makes attaching throw a
            // ClassCastException naming the activity.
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
            // Read only when arguments were supplied; otherwise both stay null.
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_furniture, container, false);
        ImageView back=(ImageView)view.findViewById(R.id.hf_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is left to the host activity.
                activity.onBackPressed();
            }
        });

        ListView categoryList=(ListView)view.findViewById(R.id.categoryList);

        // A TestActivity host gets two non-selectable header rows and a blank one, added before
        // setAdapter as older Android versions require.
        if(className.equals("TestActivity")) {
            LinearLayout emptyView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.category_empty_textview, categoryList, false);
            categoryList.addHeaderView(emptyView, null, false);

            // emptyView is reused, so only the second header's text view is kept, tagged for
            // findViewWithTag lookups and hidden.
            emptyView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.category_empty_textview, categoryList, false);
            categoryList.addHeaderView(emptyView, null, false);
            emptyTextView = (TextView) emptyView.findViewById(R.id.emptyText);
            emptyTextView.setTag("emptyview2");
            emptyTextView.setVisibility(View.GONE);
            categoryList.addHeaderView(new View(activity), null, false);

            categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Hides the second header's text on every scroll state change.
                    emptyTextView.setVisibility(View.GONE);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }

            });
        }

        // The same thirteen names are shown for every host.
        String[] categories= {"AC - Air Conditioners", "Air Coolers", "Arts - Antiques",
                "Decoratives & Furnishings", "Fridge - Refrigerators",
                "Furniture", "Geysers - Heaters", "Invertors - UPS - Generators",
                "Kitchen Appliances", "Televisions - LCD - LED TV",
                "Vacuum Cleaners", "Washing Machines", "Water Purifiers"};

        // Each row layout's root must be a TextView, since the adapter writes the name into it and
        // the click handler casts the row back to TextView.
        categoryList.setAdapter(new ArrayAdapter<String>(activity,R.layout.category_screen_item_new,categories));
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Text rather than position identifies the row, since with a TestActivity host
                // three headers shift positions by 3.
                TextView textView=(TextView)view;
                String category=textView.getText().toString();
                // fragment is never assigned, so every tap goes to chooseCategory.
                Fragment fragment=null;
                // no category here opens a sub-list
                switch(category){



                }
                if(fragment!=null)listener.showFragment(fragment,category);
                else listener.chooseCategory(category);

            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host reference; onAttach restores it if the fragment is attached again.
        listener = null;
    }

}
