/*
 * Shows a back button and a fixed list of sixteen job category labels, and turns a tap on a label
 * into a navigation request to the host activity. onAttach must run before onCreateView, because
 * it stores the activity and its local class name, and the view setup reads both. The tapped row's
 * text picks a sub-screen through an exact string switch. A match is passed to the host's
 * showFragment with the label as title, and any other label is passed to chooseCategory. When the
 * host's local class name is exactly "TestActivity", three non-selectable header rows and a hidden
 * message view are added above the list.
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
import com.sytenex.category.jobs.AirJobsCategoryFragment;
import com.sytenex.category.jobs.CallCentreJobsCategoryFragment;
import com.sytenex.category.jobs.DesignJobsCategoryFragment;
import com.sytenex.category.jobs.EngineeringJobsFragment;
import com.sytenex.category.jobs.HospitalityJobsFragment;
import com.sytenex.category.jobs.HrJobsFragment;
import com.sytenex.category.jobs.JobsCategoryFragment;
import com.sytenex.category.jobs.ManagementJobsFragment;
import com.sytenex.category.jobs.PartTimeJobsFragment;
import com.sytenex.category.jobs.SalesJobsFragment;
import com.sytenex.categories2.jobs.TeachingJobsFragment;
import com.sytenex.category.jobs.TechJobsFragment;
import com.sytenex.categories.ConsultingFragment;

public class JobsFragment extends Fragment {
    /**
     * Host activity saved in onAttach. onCreateView and the listeners use it as the context for
     * inflating headers and for onBackPressed.
     */
    public Activity activity;
    /**
     * Set only in the TestActivity branch of onCreateView and null otherwise. The scroll listener
     * that reads it is registered only in that same branch.
     */
    TextView  emptyTextView;
    /**
     * The host cast to FragmentNavigator in onAttach and cleared in onDetach. Item clicks report
     * through it.
     */
    private FragmentNavigator listener;
    /**
     * getLocalClassName gives the activity's class name relative to the app package. The
     * "TestActivity" check therefore matches only when that remainder is exactly TestActivity.
     */
    String className;
    /**
     * Read from the "param1" and "param2" arguments in onCreate. Both stay null when no arguments
     * Bundle was set.
     */
    private String firstArg;
    private String secondArg;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        className = activity.getLocalClassName();
        try {
            // Attach fails with a ClassCastException when the host does not implement
            // FragmentNavigator. Later calls on listener can therefore assume a navigator.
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
        View view = inflater.inflate(R.layout.fragment_jobs,container,false);
        ImageView backButton = (ImageView) view.findViewById(R.id.j_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the activity, so the back icon behaves like the system back key.
                activity.onBackPressed();
            }
        });

        ListView categoryList = (ListView) view.findViewById(R.id.categoryList);
        // The compare is exact and case-sensitive. className is already set, because the fragment
        // lifecycle calls onAttach before onCreateView.
        if(className.equals("TestActivity"))
        {

            // Headers are added before setAdapter, which older ListView versions require. All are
            // non-selectable, so taps on them never reach the item click listener.
            LinearLayout messageLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.category_empty_textview, categoryList, false);
            categoryList.addHeaderView(messageLayout, null, false);

            // Reassigns messageLayout for a second header. emptyTextView comes from this second
            // copy, so the first header's emptyText view keeps whatever visibility its layout
            // declares.
            messageLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.category_empty_textview, categoryList, false);
            categoryList.addHeaderView(messageLayout, null, false);

            emptyTextView=(TextView) messageLayout.findViewById(R.id.emptyText);
            emptyTextView.setTag("emptyview2");
            emptyTextView.setVisibility(View.GONE);

            // An empty View becomes a third non-selectable header. With all three headers, list
            // positions shift by three; for example, "Admin - Support Jobs" arrives as pos 3.
            categoryList.addHeaderView(new View(activity),null,false);

            categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any change of scroll state hides the message, including a return to idle.
                    // Nothing in this class shows it again.
                    emptyTextView.setVisibility(View.GONE);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }

        String[] categories = {
                "Admin - Support Jobs",
                "Aviation - Airlines Jobs",
                "Call Centre - BPO Jobs",
                "Designers - Decorators Jobs",
                "Engineering Jobs",
                "Finance - Legal Jobs",
                "Government Job",
                "Health - Pharma Jobs",
                "Hotel Jobs",
                "HR Jobs",
                "IT Jobs",
                "Management - Consulting Jobs",
                "Media - PR - Marketing Jobs",
                "Part Time - Work from Home Jobs",
                "Sales Jobs",
                "Teaching - Academics - Counselling Jobs"
        };

        // An ArrayAdapter given only a layout id needs that layout's root to be a TextView. The
        // click handler relies on the same fact when it casts the row view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.category_screen_item_new, categories);
        categoryList.setAdapter(adapter);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Fragment fragment = null;
                // The lookup uses the row's text, not pos, so the mapping stays correct whether or
                // not the three headers shift positions.
                String title=((TextView) view).getText().toString();
                // Matching is exact and case-sensitive. "Government Job" and "Health - Pharma
                // Jobs" have no case, so they go to chooseCategory.
                switch (title)
                {
                    case "Engineering Jobs":
                        fragment=new EngineeringJobsFragment();
                        break;
                    // The finance label opens ConsultingFragment from the categories package
                    // rather than a jobs fragment.
                    case "Finance - Legal Jobs":
                        fragment=new ConsultingFragment();
                        break;
                    case "Hotel Jobs":
                        fragment=new HospitalityJobsFragment();
                        break;
                    case "IT Jobs":
                        fragment=new TechJobsFragment();
                        break;
                    case "Call Centre - BPO Jobs":
                        fragment=new CallCentreJobsCategoryFragment();
                        break;
                    // "Admin - Support Jobs" and "Media - PR - Marketing Jobs" both open a new
                    // JobsCategoryFragment. Only the title passed to showFragment differs.
                    case "Admin - Support Jobs":
                        fragment=new JobsCategoryFragment();
                        break;
                    case "Part Time - Work from Home Jobs":
                        fragment=new PartTimeJobsFragment();
                        break;
                    case "Management - Consulting Jobs":
                        fragment=new ManagementJobsFragment();
                        break;
                    case "Sales Jobs":
                        fragment=new SalesJobsFragment();
                        break;
                    case "Media - PR - Marketing Jobs":
                        fragment=new JobsCategoryFragment();
                        break;
                    case "Aviation - Airlines Jobs":
                        fragment=new AirJobsCategoryFragment();
                        break;
                    case "Teaching - Academics - Counselling Jobs":
                        fragment=new TeachingJobsFragment();
                        break;
                    case "Designers - Decorators Jobs":
                        fragment=new DesignJobsCategoryFragment();
                        break;
                    case "HR Jobs":
                        fragment=new HrJobsFragment();
                        break;
                }
                // Each tap builds a new fragment instance. The label text becomes the title in
                // either call.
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
        // Drops the navigator reference once the fragment leaves its host. The next onAttach sets
        // it again.
        listener = null;
    }
}
