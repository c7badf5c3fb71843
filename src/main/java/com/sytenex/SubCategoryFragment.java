/*
 * Shows a fixed list of names and reports the one tapped. Each subclass passes a layout, the id of
 * that layout's back ImageView, and the names. onCreateView inflates the layout, sends back taps
 * to the host's onBackPressed, and fills categoryList with one row per name. A row tap calls
 * chooseCategory on the host, which must implement FragmentNavigator; onAttach checks that.
 */
package com.sytenex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A fixed list of sub-category names (raw/new_cat) in one of the category tree's list layouts, with
 * its back button. A tap passes the name to the host through FragmentNavigator.
 */
public abstract class SubCategoryFragment extends Fragment {

    private final int layout;
    private final int backId;
    private final String[] catArray;
    private FragmentNavigator listener;
    public Activity activity;

    /**
     * The layout must contain both backId and R.id.categoryList, or onCreateView fails on a null
     * view; the rows follow the order of catArray.
     */
    protected SubCategoryFragment(int layout, int backId, String... catArray) {
        this.layout = layout;
        this.backId = backId;
        this.catArray = catArray;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            listener = (FragmentNavigator) activity;
        } catch (ClassCastException e) {
            // A host without FragmentNavigator fails here, when the fragment attaches, rather than
            // at the first tap.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);

        ImageView back = (ImageView) view.findViewById(backId);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        ListView lv = (ListView) view.findViewById(R.id.categoryList);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.category_screen_item_new, catArray);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Given no field id, ArrayAdapter needs each row layout to be a TextView, so this
                // cast holds and the text equals catArray[position].
                listener.chooseCategory(((TextView) view).getText().toString());
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
