/*
 * Shows the electronics sub-categories in a list and hands a tapped name to the host activity.
 * onAttach stores the activity, its class name and the activity cast to FragmentNavigator;
 * onCreateView inflates the layout, wires the back arrow to the host's back handling and, unless
 * the host is TestActivity, passes a fixed list of fifteen names to showCategories. For a
 * TestActivity host nothing is listed until showCategories is called from outside, and that path
 * adds header rows and uses a different row layout. A tap on "Industrial Machines" opens
 * ElectronicsCategoryFragment through showFragment; any other name goes to chooseCategory.
 */
package com.sytenex.categories2;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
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
import com.sytenex.category.electronics.ElectronicsCategoryFragment;

public class ElectronicsFragment extends Fragment {


        private String firstArg;
        private String secondArg;
        ArrayAdapter<String> adapter;
        public Activity activity;
        /**
         * From getLocalClassName, which drops the app's package prefix, so the "TestActivity"
         * checks match only an activity with that name directly in that package.
         */
        String className;
        ProgressDialog progressDialog;
        ListView categoryList;
        TextView emptyTextView;
        private FragmentNavigator listener;

        /**
         * Public entry point for the list; it needs onAttach and onCreateView to have run first,
         * since it reads className, activity and categoryList.
         */
        public void showCategories(String[] categories){
            if(className.equals("TestActivity")){
            LinearLayout emptyView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.category_empty_textview, categoryList, false);
            // Headers must be added before setAdapter. Three non-selectable headers precede the
            // items, so click positions are shifted by 3; the click handler reads the row's text
            // instead of its position, so the shift does not matter.
            categoryList.addHeaderView(emptyView, null, false);

            LinearLayout emptyView2 = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.category_empty_textview, categoryList, false);
            categoryList.addHeaderView(emptyView2, null, false);
            emptyTextView = (TextView) emptyView2.findViewById(R.id.emptyText);
            // The tag allows this TextView to be looked up with findViewWithTag; it starts hidden.
            emptyTextView.setTag("emptyview2");
                emptyTextView.setVisibility(View.GONE);
            categoryList.addHeaderView(new View(activity), null, false);

            categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any change of scroll state, including the start of a scroll, hides the
                    // second header's text again.
                    emptyTextView.setVisibility(View.GONE);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }

            });
            // A TestActivity host gets activity_category_screen_items rows; other hosts get
            // category_screen_item_new rows on a white list background.
            adapter = new ArrayAdapter<String>(activity,R.layout.activity_category_screen_items,categories);}
            else {
                adapter=new ArrayAdapter<String>(activity,R.layout.category_screen_item_new,categories);
                categoryList.setBackgroundColor(getResources().getColor(R.color.white));
            }
            categoryList.setAdapter(adapter);
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast holds because an ArrayAdapter built from a layout resource alone
                    // needs that layout's root to be a TextView.
                    TextView textView = (TextView)view;
                    String category = textView.getText().toString();
                    Fragment fragment =null;
                    // String switch matches exactly and case-sensitively, so only the text
                    // "Industrial Machines" opens a sub-list; for example "Cameras" leaves
                    // fragment null and goes to chooseCategory.
                    switch(category){
                        case "Industrial Machines":
                            fragment =new ElectronicsCategoryFragment();
                            break;

                    }


                    if(fragment!=null)listener.showFragment(fragment,category);
                    else listener.chooseCategory(category);
                }
            });
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            this.activity = activity;
            className = activity.getLocalClassName();
            try {
                // The host must implement FragmentNavigator; if it does not, attaching throws a
                // ClassCastException whose message starts with the activity's toString.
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
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                                 Bundle savedInstanceState) {


            // Inflate the layout for this fragment
            View view = layoutInflater.inflate(R.layout.fragment_electronics, container, false);

            // Built fresh on each view creation and set so the user cannot cancel it.
            progressDialog =new ProgressDialog(activity);
            progressDialog.setCancelable(false);


            categoryList=(ListView)view.findViewById(R.id.categoryList);
            ImageView back=(ImageView)view.findViewById(R.id.elec_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });

            // Hosts other than TestActivity get the fixed list at once; with a TestActivity host
            // the list stays empty here.
            if(!className.equals("TestActivity")) {
                String[] categories = { "Cameras", "Cassettes - CDs - DVDs", "Computers",
                        "Data Card - Storage Devices", "Electronic Accessories",
                        "Industrial Machines", "Laptops - Netbooks",
                        "Music Systems - Video Players", "Phone - FAX - EPABX",
                        "Photocopiers - Xerox Machines", "Printers - Scanners",
                        "Projectors", "Security Cameras",
                        "Video Cameras - Handycams", "Video Games" };

                showCategories(categories);
            }

            return view;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Drops the host reference taken in onAttach; onAttach sets it again if the fragment
            // is attached once more.
            listener = null;
        }
}
