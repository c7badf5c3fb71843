/*
 * Lists four footwear categories and passes the tapped one to the host activity's
 * FragmentNavigator. It reuses fragment_fashion_lifestyle and its fl_back button, the same layout
 * as FashionCategoryFragment. onAttach stores the host, onCreateView builds the list from it, and
 * each tap sends the row's text to chooseCategory. When the host's local class name is
 * TestActivity, three unselectable headers sit above the rows, and one header text is hidden
 * whenever the scroll state changes.
 */
package com.sytenex.category.fashion;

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

import com.sytenex.R;
import com.sytenex.FragmentNavigator;

public class FootwearCategoryFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String firstArgument;
    private String secondArgument;

    /**
     * The navigator lives from onAttach to onDetach, and row taps call it without checking for
     * null.
     */
    private FragmentNavigator listener;
    /**
     * Held from onAttach, because onCreateView needs the host for the back button, the header
     * inflater and the adapter.
     */
    public Activity activity;
    /**
     * Only set on the TestActivity path, which is also where the scroll listener that uses it is
     * registered.
     */
    TextView emptyView;

    public FootwearCategoryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            listener = (FragmentNavigator) activity;
        } catch (ClassCastException e) {
            // An incompatible host makes attach fail immediately instead of failing later on the
            // first tap.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No bundle means both argument fields stay null.
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fashion_lifestyle, container, false);

        ImageView back = (ImageView)view.findViewById(R.id.fl_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the click to the host's back handling, as pressing the system back key
                // would.
                activity.onBackPressed();
            }
        });
        ListView lv = (ListView)view.findViewById(R.id.categoryList);

        // getLocalClassName strips the app package, so this matches only a TestActivity in the
        // package root. The headers come before setAdapter, as older platform versions require.
        if (getActivity().getLocalClassName().equals("TestActivity")) {
            LinearLayout header = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.category_empty_textview, lv, false);
            // A non-selectable header takes no clicks, so the item listener only ever sees
            // category rows.
            lv.addHeaderView(header, null, false);
            LinearLayout emptyHeader = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.category_empty_textview, lv, false);
            lv.addHeaderView(emptyHeader, null, false);
            emptyView = (TextView)emptyHeader.findViewById(R.id.emptyText);
            // The tag lets other code reach this view with findViewWithTag.
            emptyView.setTag("emptyview2");
            emptyView.setVisibility(View.GONE);
            // A blank third header. The three headers push "Footwear Stores" (entry 0) to list
            // position 3 and "Womens Footwear" (entry 3) to position 6.
            lv.addHeaderView(new View(activity), null, false);
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Hides the text on any scroll state change.
                    emptyView.setVisibility(View.GONE);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }

        String catArray[] = new String[]{"Footwear Stores", "Kids Footwear", "Mens Footwear", "Womens Footwear"};

        // ArrayAdapter with a bare layout id, and the TextView cast below, both need the row
        // layout's root to be a TextView.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.category_screen_item_new, catArray);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The displayed text identifies the category, so header offsets do not matter
                // here.
                TextView v = (TextView) view;
                String menuItemText = v.getText().toString();
                // No entry of this list opens a fragment of its own
                boolean isMatched = false;

                // isMatched is always false here, so chooseCategory gets the text. Tapping "Mens
                // Footwear" calls chooseCategory("Mens Footwear").
                if(isMatched)
                    listener.showFragment(null, menuItemText);
                else
                    listener.chooseCategory(menuItemText);
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference when the fragment detaches.
        listener = null;
    }
}
