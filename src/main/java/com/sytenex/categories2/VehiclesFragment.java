/*
 * Shows a back button and five vehicle category labels, and forwards every tap to the host
 * activity's chooseCategory with the row's text. onAttach stores the host, as both context and
 * FragmentNavigator, and its local class name before onCreateView reads them. A host whose local
 * class name is exactly "TestActivity" also gets three non-selectable header rows. It also gets a
 * hidden message view that any scroll state change keeps hidden.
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

public class VehiclesFragment extends Fragment {
    /**
     * Package-relative name of the host activity, captured in onAttach for the TestActivity check
     * in onCreateView.
     */
    String className;
    /**
     * Assigned only in the TestActivity branch, together with the scroll listener that reads it,
     * and null elsewhere.
     */
    TextView emptyTextView;
    public Activity activity;
    /**
     * Host as FragmentNavigator. It is set on attach and cleared on detach.
     */
    private FragmentNavigator listener;
    private String firstArg;
    /**
     * Taken from the "param1" and "param2" arguments in onCreate when a Bundle exists, and null
     * otherwise.
     */
    private String secondArg;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        className = activity.getLocalClassName();
        this.activity = activity;
        try {
            // A host that does not implement FragmentNavigator fails attach with
            // ClassCastException.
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
        View view = inflater.inflate(R.layout.fragment_vehicles,container,false);
        ImageView backButton = (ImageView) view.findViewById(R.id.v_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the back icon's tap to the activity's own back handling.
                activity.onBackPressed();
            }
        });

        ListView categoryList = (ListView) view.findViewById(R.id.categoryList);
        // Exact, case-sensitive match on the package-relative class name.
        if(className.equals("TestActivity"))
        {

            LinearLayout messageLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.category_empty_textview, categoryList, false);
            categoryList.addHeaderView(messageLayout, null, false);

            messageLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.category_empty_textview, categoryList, false);
            categoryList.addHeaderView(messageLayout, null, false);

            // Found in the second header, because messageLayout was reassigned to it just above.
            emptyTextView=(TextView) messageLayout.findViewById(R.id.emptyText);
            emptyTextView.setTag("emptyview2");
            emptyTextView.setVisibility(View.GONE);

            // Third, empty header. It shifts positions by three, so "Cars" arrives as pos 6, but
            // the handler ignores the position.
            categoryList.addHeaderView(new View(activity),null,false);

            categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    emptyTextView.setVisibility(View.GONE);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }

        String[] categories = {
                "Bicycles",
                "Bikes - Scooters",
                "Bus - Truck - Commercial Vehicles",
                "Cars",
                "Spare Parts"
        };

        // Needs a TextView-rooted row layout, which the cast in onItemClick also assumes.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.category_screen_item_new, categories);
        categoryList.setAdapter(adapter);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Fragment fragment = null;
                // For example, tapping "Spare Parts" sends exactly "Spare Parts" to
                // chooseCategory.
                String title=((TextView) view).getText().toString();
                // Nothing ever assigns fragment, so this always calls chooseCategory.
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
        // Dropped when the fragment is detached; onAttach restores it on the next attach.
        listener = null;
    }
}
