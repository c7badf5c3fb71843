/*
 * Shows a picker of eight ad categories and opens the screen for the one the user taps. The
 * hosting activity must implement FragmentNavigator: onAttach keeps it as the listener and
 * onDetach clears it. onCreateView inflates the layout, wires a back arrow to the activity's back
 * handling, and gives every category label one shared click handler. That handler matches the
 * tapped label's text to a category fragment and hands the fragment and the label to the host.
 */
package com.sytenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenex.categories2.ElectronicsFragment;
import com.sytenex.categories2.FashionFragment;
import com.sytenex.categories2.HomeFurnishingFragment;
import com.sytenex.categories2.JobsFragment;
import com.sytenex.categories2.MobileTabletsFragment;
import com.sytenex.categories2.RealEstateFragment;
import com.sytenex.categories2.ServicesFragment;
import com.sytenex.categories2.VehiclesFragment;

import java.util.ArrayList;

public class AdCategoryFragment extends Fragment {

    Activity activity;
    ArrayList<String> categories = new ArrayList<>();

    /**
     * Set in onAttach and nulled in onDetach; the category click handler calls it, so clicks rely
     * on the fragment being attached.
     */
    private FragmentNavigator listener;

    public AdCategoryFragment() {
        // Required empty public constructor
    }
    /**
     * Stores the caller's list reference as categories. The framework recreates fragments through
     * the empty constructor, so a list passed here does not survive recreation.
     */
    @SuppressLint("ValidFragment")
    public AdCategoryFragment(ArrayList<String> suggestions) {
        categories = suggestions;
    }


    /**
     * Keeps the activity for the back button and casts it to the navigation interface. A host that
     * does not implement it fails here with a ClassCastException naming that activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            listener = (FragmentNavigator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each of the eight category TextViews gets the same handler, because the handler decides by
     * label text rather than by view id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View view = inflater.inflate(R.layout.fragment_ad_category, container, false);

        ImageView back = (ImageView) view.findViewById(R.id.ac_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the back step to the host activity's own back handling.
                activity.onBackPressed();
            }
        });
        
        CategoryClickListener categoryClickListener = new CategoryClickListener();
        TextView categoryView1 = (TextView) view.findViewById(R.id.categoryView1);
        TextView categoryView2 = (TextView) view.findViewById(R.id.categoryView2);
        TextView categoryView3 = (TextView) view.findViewById(R.id.categoryView3);
        TextView categoryView4 = (TextView) view.findViewById(R.id.categoryView4);
        TextView categoryView5 = (TextView) view.findViewById(R.id.categoryView5);
        TextView categoryView6 = (TextView) view.findViewById(R.id.categoryView6);
        TextView categoryView7 = (TextView) view.findViewById(R.id.categoryView7);
        TextView categoryView8 = (TextView) view.findViewById(R.id.categoryView8);

        categoryView1.setOnClickListener(categoryClickListener);
        categoryView2.setOnClickListener(categoryClickListener);
        categoryView3.setOnClickListener(categoryClickListener);
        categoryView4.setOnClickListener(categoryClickListener);
        categoryView5.setOnClickListener(categoryClickListener);
        categoryView6.setOnClickListener(categoryClickListener);
        categoryView7.setOnClickListener(categoryClickListener);
        categoryView8.setOnClickListener(categoryClickListener);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so the fragment does not keep it after detach.
        listener = null;
    }

    // Opens the fragment matching the tapped category label
    public class CategoryClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            // The label's displayed text selects the category. The strings in the layout must
            // therefore match the case labels exactly; for example, a label reading "Real Estate"
            // opens RealEstateFragment.
            String selectedCategory = ((TextView) v).getText().toString();
            Fragment fragment = null;


            switch (selectedCategory) {
                case "Services":
                    fragment = new ServicesFragment();
                    break;
                case "Fashion & Lifestyle":
                    fragment = new FashionFragment();
                    break;
                case "Vehicles":
                    fragment = new VehiclesFragment();
                    break;
                case "Electronics":
                    fragment = new ElectronicsFragment();
                    break;
                case "Home & Furnishing":
                    fragment = new HomeFurnishingFragment();
                    break;
                case "Real Estate":
                    fragment = new RealEstateFragment();
                    break;
                case "Mobile & Tablets":
                    fragment = new MobileTabletsFragment();
                    break;
                case "Jobs":
                    fragment = new JobsFragment();
                    break;
                default:
                    break;
            }


            // Passes the chosen fragment together with the tapped label so the host can show it
            // under that category name.
            listener.showFragment(fragment, selectedCategory);

        }
    }

}
