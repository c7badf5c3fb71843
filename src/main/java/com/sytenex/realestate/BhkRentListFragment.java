package com.sytenex.realestate;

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

import com.sytenex.FragmentNavigator;
import com.sytenex.R;

/**
 * Sub-categories of "Flat for Sale" (raw/new_cat).
 * A tap passes the name to the host through FragmentNavigator.
 */
public class BhkRentListFragment extends Fragment {

    private FragmentNavigator listener;
    public Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            listener = (FragmentNavigator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_estate, container, false);

        ImageView back = (ImageView) view.findViewById(R.id.re_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        ListView lv = (ListView) view.findViewById(R.id.categoryList);

        String catArray[] = new String[]{
                "1 BHK Flat for Sale", "1 RK - Studio for Sale", "2 BHK Flat for Sale",
                "3 BHK Flat for Sale", "4 BHK and Above for Sale"
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.category_screen_item_new, catArray);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.showTitle(((TextView) view).getText().toString());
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
