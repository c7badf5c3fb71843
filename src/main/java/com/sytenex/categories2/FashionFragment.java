/*
 * Shows a fixed list of eight fashion and lifestyle categories and routes a tap to the host
 * activity. onAttach stores the activity, its class name and the activity cast to
 * FragmentNavigator; onCreateView inflates the layout, wires the back arrow to the host's back
 * handling, adds header rows when the host is TestActivity, then sets the adapter and click
 * handler. A tap on "Clothing" or "Footwear" opens its own sub-category fragment through
 * showFragment; every other name is passed to chooseCategory.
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
import com.sytenex.category.fashion.FashionCategoryFragment;
import com.sytenex.category.fashion.FootwearCategoryFragment;

public class FashionFragment extends Fragment {


    private String firstArg;
    private String secondArg;
    /**
     * From getLocalClassName, which drops the app's package prefix; it decides whether header rows
     * are added.
     */
    String className;
    private FragmentNavigator listener;
   /**
    * Set only when the host is TestActivity; the scroll listener that hides it exists only in that
    * case too.
    */
   TextView emptyTextView;
public Activity activity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
        className=activity.getLocalClassName();
        // Attaching to a host that does not implement FragmentNavigator throws a
        // ClassCastException whose message starts with the activity's toString.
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
        if (getArguments() != null) {
            // Read only when arguments were supplied; both stay null otherwise.
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       final View view= inflater.inflate(R.layout.fragment_fashion_lifestyle, container, false);
        ImageView back=(ImageView)view.findViewById(R.id.fl_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow defers to the host, which decides what going back means.
                activity.onBackPressed();
            }
        });

        ListView categoryList=(ListView)view.findViewById(R.id.categoryList);

        // For a TestActivity host, two non-selectable header rows and a blank one go in before
        // setAdapter, which older Android versions require.
        if(className.equals("TestActivity")) {
            LinearLayout emptyView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.category_empty_textview, categoryList, false);
            categoryList.addHeaderView(emptyView, null, false);

            // emptyView is reused for the second header, so only that header's text view is kept;
            // the first header is left with no field pointing to it.
            emptyView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.category_empty_textview, categoryList, false);
            categoryList.addHeaderView(emptyView, null, false);
            emptyTextView = (TextView) emptyView.findViewById(R.id.emptyText);
            emptyTextView.setTag("emptyview2");
            emptyTextView.setVisibility(View.GONE);
            categoryList.addHeaderView(new View(activity), null, false);

            categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any scroll state change hides the second header's text.
                    emptyTextView.setVisibility(View.GONE);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }

            });
        }

        // The same eight names are listed for every host; unlike ElectronicsFragment there is no
        // path that waits for a list from outside.
        String[] categories= {"Bags - Wallets", "Books", "Clothing",
           "Everything Else", "Footwear", "Jewelry",
           "Toys - Baby Products", "Watches"};

        // category_screen_item_new must have a TextView as its root, since ArrayAdapter sets each
        // row's text on that root and the click handler casts the row to TextView.
        categoryList.setAdapter(new ArrayAdapter<>(activity,R.layout.category_screen_item_new,categories));
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView=(TextView)view;
                // The row's text is used instead of position, which the TestActivity headers would
                // shift by 3.
                String category=textView.getText().toString();
                Fragment fragment=null;
                // Exact, case-sensitive match on the shown text; for example "Books" matches no
                // case, fragment stays null and chooseCategory("Books") runs.
                switch(category){

                    case("Clothing"):
                        fragment= new FashionCategoryFragment();
                        break;


                    case "Footwear":
                        fragment=new FootwearCategoryFragment();
                        break;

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
        // Releases the host reference; onAttach sets it again on the next attach.
        listener = null;
    }

}
