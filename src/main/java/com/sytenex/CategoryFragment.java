/*
 * Reads the top-level rows of the local CatSuggestion table into two parallel lists, names and
 * ids, and shows the names in a list under a "Categories" header with a back arrow. onAttach must
 * run before onCreateView, because the view code uses the activity and listener fields it sets.
 * The lists live on the fragment, not the view, so the database is read only while they are empty.
 */
package com.sytenex;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * First level of the category browser: the top categories (cat_fatherid 0) of SuggestionDatabase.
 * A tap hands the name and its id, the major category id, to the host's openCategory, which opens
 * the next level (CategoryListFragment).
 */
public class CategoryFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; the row click handler calls openCategory through
     * it.
     */
    FragmentNavigator listener;
    Activity activity;
    /**
     * Parallel with categoryIds: index i of one list and index i of the other come from the same
     * database row.
     */
    ArrayList<String> categories = new ArrayList<String>();
    ArrayList<Integer> categoryIds = new ArrayList<Integer>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // The host must implement FragmentNavigator; otherwise attaching fails here with a
            // ClassCastException.
            listener = (FragmentNavigator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_localized_category, container, false);
        ListView listView = (ListView) view.findViewById(R.id.localizedListView);
        TextView headerText = (TextView) view.findViewById(R.id.cat_head);
        ImageView backButton = (ImageView) view.findViewById(R.id.lc_back);
        headerText.setText("Categories");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header arrow behaves like the system back key.
                activity.onBackPressed();
            }
        });

        // A recreated view, for example on return from the back stack, reuses the loaded lists; an
        // empty result runs the query again next time.
        if (categories.isEmpty()) {
            SQLiteDatabase db = new SuggestionDatabase(activity).getReadableDatabase();
            // Columns are read by index, 0 for cat_id and 1 for cat_name, in the order of the
            // select.
            Cursor cursor = db.rawQuery("Select cat_id, cat_name from CatSuggestion where cat_fatherid = ?",
                    new String[]{"0"});
            while (cursor.moveToNext()) {
                categoryIds.add(cursor.getInt(0));
                categories.add(cursor.getString(1));
            }
            cursor.close();
            db.close();
        }

        // The adapter shows the categories list itself, one row per name.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.activity_category_screen_items, categories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes both lists, so the name and its id always match.
                listener.openCategory(categories.get(position), categoryIds.get(position));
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
