/*
 * Shows the subcategories of one section in a ListView that has a banner ad footer, with a header
 * title taken from a fixed table of section ids. onAttach restores the category and section ids
 * from the arguments and takes the host activity as the FragmentNavigator. onCreateView builds the
 * views and then either starts a CategoryFetchTask or, when categories are already held, shows
 * them at once. The task reports back through onCategoriesLoaded or onLoadFailed, and both of them
 * fill the list through showCategories. Tapping a row sends an analytics event and passes the row
 * text and section id to the navigator.
 */
package com.sytenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.Toast;

import com.sytenex.categories2.CategoryFetchTask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FragmentNavigator} interface
 * to handle interaction events.
 */
public class CategoryListFragment extends Fragment implements CategoryFetchTask.CategoryFetchListener {
    /**
     * The host activity, cast in onAttach; it receives openCategory calls.
     */
    FragmentNavigator listener;
    Tracker tracker;
    /**
     * Set by the two-argument constructor and again from the arguments in onAttach; categoryId
     * chooses what is fetched, while sectionId picks the header and is passed along with the
     * chosen category.
     */
    int sectionId, categoryId;
    Activity activity;
    /**
     * Null until a fetch completes; kept across view recreation so that a rebuilt view reuses it
     * instead of fetching again.
     */
    String[] categories;
    ArrayAdapter<String> adapter;
    ListView listView;
    ProgressDialog progressDialog;
    TextView headerText;
    ImageView backButton;
    LinearLayout homeAdContainer;
    AdView adView;
    View footerView;

    /**
     * Leaves both ids at 0 until onAttach reads them from the arguments.
     */
    public CategoryListFragment() {

    }

    /**
     * These ids are also stored as arguments, which a fragment recreated through the empty
     * constructor gets back in onAttach.
     */
    @SuppressLint("ValidFragment")
    public CategoryListFragment(int categoryId, int sectionId) {
        this.categoryId = categoryId;
        this.sectionId = sectionId;
        Bundle arguments = new Bundle();
        arguments.putInt("categoryId", categoryId);
        arguments.putInt("sectionId", sectionId);
        setArguments(arguments);
    }

    private void dismissProgress() {
        // Checks first, so a call made while the dialog is not showing does nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showCategories() {
        // A section id outside this table leaves the header text as the layout set it.
        switch (sectionId) {
            case 1:
                headerText.setText("Vehicles");
                break;
            case 408:
                headerText.setText("Real Estate");
                break;
            case 422:
                headerText.setText("Jobs");
                break;
            case 516:
                headerText.setText("Fashion & Lifestyle");
                break;
            case 591:
                headerText.setText("Electronics");
                break;
            case 661:
                headerText.setText("Services");
                break;
            case 1940:
                headerText.setText("Mobile & Tablets");
                break;
            case 1939:
                headerText.setText("Home & Furnishing");
                break;
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The adapter is rebuilt from the current categories array on every call; the root of each
        // row layout has to be a TextView, because the click handler casts the row view to read
        // its text.
        adapter = new ArrayAdapter<String>(activity, R.layout.activity_category_screen_items, categories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                try {
                    // A row whose view is not a TextView, such as a footer, fails this cast, and
                    // the catch ignores the tap.
                    TextView textView = (TextView) view;
                    String categoryName = textView.getText().toString();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Categories").setAction(categoryName).build());
                    Toast.makeText(activity, categoryName, Toast.LENGTH_SHORT).show();
                    // The navigator receives the displayed name rather than an id, along with the
                    // section id.
                    listener.openCategory(categoryName, sectionId);
                } catch (Exception e) {
                }
            }
        });
    }


    @Override
    public void onCategoriesLoaded(String[] categories) {
        // Stores the result before showCategories runs, since that method reads the field.
        dismissProgress();
        this.categories = categories;
        showCategories();
    }

    @Override
    public void onLoadFailed() {
        dismissProgress();
        // An empty array gives the adapter no rows, so only the footers show: first the ad footer
        // from onCreateView, then the no_category view added below it.
        categories = new String[]{};
        LayoutInflater inflater = activity.getLayoutInflater();
        View noCategoryView = inflater.inflate(R.layout.no_category, listView, false);
        listView.addFooterView(noCategoryView);
        showCategories();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (categories != null) Log.d("categories", Arrays.toString(categories));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Arguments are read on every attach, so the ids survive recreation through the empty
        // constructor.
        if (getArguments() != null) {
            categoryId = getArguments().getInt("categoryId");
            sectionId = getArguments().getInt("sectionId");
        }
        try {
            // The host activity must implement FragmentNavigator; any other activity fails here
            // with a ClassCastException.
            listener = (FragmentNavigator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_localized_category, container, false);
        // Obtain the shared Tracker instance.
        AppController application = (AppController) getActivity().getApplication();
        // The tracker is assigned before any click handler can run; both the back button and the
        // row clicks send events through it.
        tracker = application.getTracker(AppController.TrackerId.APP_TRACKER);
        tracker.setScreenName("Category_Middle");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);
        listView = (ListView) view.findViewById(R.id.localizedListView);
        // Created before the fetch starts, because both result callbacks call dismissProgress on
        // it.
        progressDialog = new ProgressDialog(activity);
        backButton = (ImageView) view.findViewById(R.id.lc_back);
        headerText = (TextView) view.findViewById(R.id.cat_head);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Categories").setAction("Category Back").build());
                activity.onBackPressed();
            }
        });
        // The footer is added before any adapter is set and holds a banner 150 dp tall; blocking
        // descendant focus stops the ad's child views from taking focus.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_layout, null);
        listView.addFooterView(footerView);
        homeAdContainer = (LinearLayout) footerView.findViewById(R.id.home_ad);
        adView = new AdView(getActivity());
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 150));
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        homeAdContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // A fresh fragment fetches by categoryId, while one that already holds categories, for
        // example after its view is rebuilt, shows them without a new request.
        if (categories == null) {
            try {
                // The category id becomes the cat_id query parameter of the listing request.
                String url = "http://api.example/mobile/cat_listing.php?cat_id=" + categoryId;
                // Results come back through onCategoriesLoaded or onLoadFailed on this fragment.
                CategoryFetchTask task = new CategoryFetchTask(this, getActivity());
                task.execute(url);
            } catch (Exception e) {
            }
        } else {
            showCategories();
        }
        return view;
    }

}
