/*
 * Lists ten fixed real-estate category labels under a back button and routes a tap to the host
 * activity. The tapped row's text is matched exactly in a switch. Six labels open a new sub-screen
 * fragment, which goes to showFragment with the label as title, and the rest go to chooseCategory.
 * onAttach supplies the host and its local class name, and onCreateView depends on both. Under a
 * host named exactly "TestActivity", three non-selectable headers and a hidden message view sit
 * above the list, and scrolling dismisses the message.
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
import com.sytenex.realestate.BhkRentFragment;
import com.sytenex.realestate.BhkRentListFragment;
import com.sytenex.realestate.CommercialRentFragment;
import com.sytenex.realestate.CommercialSaleFragment;
import com.sytenex.realestate.LandLeaseFragment;
import com.sytenex.realestate.LandSaleFragment;

public class RealEstateFragment extends Fragment {
    TextView emptyTextView;
    /**
     * Host activity from onAttach. It serves as the inflation and adapter context and handles the
     * back button.
     */
    public Activity activity;
    /**
     * Navigator cast from the host in onAttach and cleared in onDetach. Item clicks call it.
     */
    private FragmentNavigator listener;
    String className;
    /**
     * Set from the "param1" and "param2" arguments in onCreate when a Bundle was supplied, and
     * null otherwise.
     */
    private String firstArg;
    private String secondArg;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        className = activity.getLocalClassName();
        try {
            // An activity that does not implement FragmentNavigator makes attach throw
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
        View view = inflater.inflate(R.layout.fragment_real_estate,container,false);
        ImageView backButton = (ImageView) view.findViewById(R.id.re_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the back action to the activity, which behaves as if the system back key
                // had been pressed.
                activity.onBackPressed();
            }
        });

        ListView categoryList = (ListView) view.findViewById(R.id.categoryList);
        // className comes from getLocalClassName in onAttach. The compare is exact and
        // case-sensitive.
        if(className.equals("TestActivity"))
        {

            LinearLayout messageLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.category_empty_textview, categoryList, false);
            categoryList.addHeaderView(messageLayout, null, false);

            messageLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.category_empty_textview, categoryList, false);
            // The second header. emptyTextView below refers to this header's emptyText view, not
            // the first header's.
            categoryList.addHeaderView(messageLayout, null, false);

            emptyTextView=(TextView) messageLayout.findViewById(R.id.emptyText);
            emptyTextView.setTag("emptyview2");
            emptyTextView.setVisibility(View.GONE);

            // Empty third header. Headers count toward AdapterView positions, so with all three,
            // "Building Material" is pos 3.
            categoryList.addHeaderView(new View(activity),null,false);

            categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Hides the message on every scroll state change, so the first drag removes it
                    // for the rest of this view's life.
                    emptyTextView.setVisibility(View.GONE);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }

        String[] categories = {
                "Building Material",
                "Commercial Property for Rent",
                "Commercial Property for Sale",
                "Flat for Rent",
                "Flat for Sale",
                "Hostel - PG - Roommate",
                "House for Rent",
                "House for Sale",
                "Land - Plot for Lease",
                "Land - Plot for Sale"
        };

        // The row layout's root must be a TextView, both for ArrayAdapter and for the cast in
        // onItemClick.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.category_screen_item_new, categories);
        categoryList.setAdapter(adapter);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Fragment fragment = null;
                // The label text drives the lookup, so headers that shift pos have no effect on
                // which screen opens.
                String title=((TextView) view).getText().toString();
                // "Building Material", "Hostel - PG - Roommate", "House for Rent" and "House for
                // Sale" have no case and go to chooseCategory.
                switch (title)
                {
                    case "Commercial Property for Rent":
                        fragment=new CommercialRentFragment();
                        break;
                    case "Commercial Property for Sale":
                        fragment=new CommercialSaleFragment();
                        break;
                    case "Land - Plot for Lease":
                        fragment=new LandLeaseFragment();
                        break;
                    // "Flat for Sale" opens BhkRentListFragment and "Flat for Rent" opens
                    // BhkRentFragment. The tapped label is passed along as the title.
                    case "Flat for Sale":
                        fragment=new BhkRentListFragment();
                        break;
                    case "Flat for Rent":
                        fragment=new BhkRentFragment();
                        break;
                    case "Land - Plot for Sale":
                        fragment=new LandSaleFragment();
                        break;
                }
                // A fresh fragment is built for each tap. Unmatched labels reach chooseCategory
                // with the same text.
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
        // Released when the fragment is detached; onAttach sets it again on the next attach.
        listener = null;
    }
}
