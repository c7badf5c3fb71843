/*
 * Category chooser for Alert_Page that lists the child categories of the "CatID" extra. onCreate
 * sets the toolbar header and, if a connection is present, calls fetchCategories. That method
 * blocks the screen with a spinner while Retrofit loads the list, then stores each entry in
 * CategoryAdapter as a single "name#id#status" string. A tapped row either opens another listing
 * for its id or returns to a new Alert_Page. Each hop carries the "al_city" and "secret" extras
 * forward so Alert_Page gets them back.
 */
package com.sytenex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Alert_Search_listing extends AppCompatActivity {
    ConnectionChecker connectionChecker;
    /**
     * Shown in fetchCategories and dismissed in every exit of its callbacks: success, a caught
     * exception and failure.
     */
    ProgressDialog pDialog;

    private String catId;
    private String cityName;
    private ListView listView;
    private CategoryAdapter catAdapter;
    double latitude = 0.0;
    double longitude = 0.0;
    String header;
    private List<CatList> catList =new ArrayList<>();
    String SearchText="";
    /**
     * These parallel arrays are indexed alike, with each index holding one entry of the last
     * response.
     */
    String[] catName,c_id,status;
    SharedPreferences sp;

    private CategoryService createApi() {
        // A new Retrofit and OkHttp client are built on each fetch. The request path given in
        // fetchCategories is resolved against this base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.classifieds.example/")
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(CategoryService.class);
    }

    private okhttp3.OkHttpClient createHttpClient() {
        // Both read and connect wait up to 90 seconds before onFailure is called.
        return new okhttp3.OkHttpClient.Builder()
                .readTimeout(90, TimeUnit.SECONDS)
                .connectTimeout(90, TimeUnit.SECONDS).build();
    }

    private void fetchCategories() {
        pDialog = ProgressDialog.show(this, null, null);
        ProgressBar progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyle);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
        pDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(progressBar);
        pDialog.setCancelable(false);
        pDialog.show();

        CategoryService service = createApi();
        // The parent id goes in as the query value. Alert_Page sends "0" for the first level.
        Call<List<CatList>> cal = service.fetchCategories("classifieds_app/services_app/cat_listing.php?CatResponse="+catId);
        cal.enqueue(new Callback<List<CatList>>() {
            @Override
            public void onResponse(Call<List<CatList>> call, Response<List<CatList>> response) {
                try{
                    // A response with no body, such as a non-2xx status, makes size() throw. The
                    // catch then only dismisses the dialog, leaving the list empty.
                    List<CatList> categoryList = response.body();
                    catName = new String[categoryList.size()];
                    c_id = new String[categoryList.size()];
                    status = new String[categoryList.size()];

                    for (int a = 0; a < categoryList.size(); a++) {
                        catName[a] = categoryList.get(a).getCat_name();
                        c_id[a] = categoryList.get(a).getCat_id();
                        status[a] = categoryList.get(a).getStatus();
                        // The three fields are joined with '#'. getView splits them back out by
                        // position: index 0 is the name, 1 the id and 2 the status.
                        catAdapter.addItem(catName[a]+"#"+c_id[a]+"#"+status[a]);
                    }

                    // The adapter is attached only after all rows are added, so the list appears
                    // in a single step.
                    listView.setAdapter(catAdapter);
                    pDialog.dismiss();
                }catch (Exception e){
                    pDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<List<CatList>> call, Throwable t) {
                // On a network failure the dialog closes without any message and the list stays
                // empty.
                pDialog.dismiss();
                call.cancel();
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_page);
        connectionChecker = new ConnectionChecker();
        catAdapter = new CategoryAdapter();
        listView = (ListView) findViewById(R.id.listview);
        final Bundle extras= this.getIntent().getExtras();
        catId = extras.getString("CatID");
        // getDouble gives 0.0 for a missing key.
        latitude=extras.getDouble("latitude");
        longitude=extras.getDouble("longitude");
        cityName=extras.getString("city");
        header=extras.getString("Header");
        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView cat_name = (TextView) findViewById(R.id.name);
        cat_name.setText(header);
        sp= PreferenceManager.getDefaultSharedPreferences(this);
        // The "city" extra read above is replaced here by the "CityShared" preference, which
        // defaults to "0". This is the value passed on to sub-listings.
        cityName=sp.getString("CityShared","0");
        // With no connection only a toast is shown, and no request or dialog is started.
        if (connectionChecker.isConnected(this)){
            fetchCategories();
        }
        else{
            Toast.makeText(Alert_Search_listing.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }


    }
    // items are stored as "name#id#status"
    public class CategoryAdapter extends BaseAdapter {
        protected int selectedIndex;
        private final int noPosition;
        protected List<String> items;

        public CategoryAdapter() {
            super();
            noPosition = -1;
            selectedIndex = noPosition;
            try {
                items = new ArrayList<String>();

            } catch (Exception e) {

            }
        }

        /**
         * Returns null for an index outside the list instead of throwing.
         */
        public String getItemText(final int position) {
            try {
                return items.get(position);
            } catch (Exception e) {

            }
            return null;
        }


        public void addItem(final String text) {
            items.add(text);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemText(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the id cannot be used to tell rows apart.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            final TextView categoryText;
            View view = v;
            // A recycled row is reused as is. Its cached child views are found again through
            // ViewFinder.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(Alert_Search_listing.this);
                view = inflater.inflate(R.layout.cat_listing, null);
            }
            categoryText = ViewFinder.findCachedView(view, R.id.cat_name);
            final LinearLayout rel = ViewFinder.findCachedView(view, R.id.line1);
            // Only the name part is displayed; the id and status are read again in the click
            // handler.
            categoryText.setText(getItemText(position).split("\\#")[0]);
            rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Status "1" opens another listing with this id as CatID. Anything else
                    // returns to Alert_Page with the id as "item". finish() keeps only one listing
                    // on the back stack. Both hand on Alert_Page's city and caller.
                    if(getItemText(position).split("\\#")[2].equals("1"))
                    {
                        // For status "1", only this branch passes the city and a new header on to
                        // the sub-listing.
                        Intent intent=new Intent(Alert_Search_listing.this,Alert_Search_listing.class);
                        intent.putExtra("CatID",getItemText(position).split("\\#")[1]);
                        intent.putExtra("city",cityName);
                        intent.putExtra("Header","Choose Sub Category");
                        intent.putExtra("al_cat",getItemText(position).split("\\#")[0]);
                        intent.putExtra("al_city", getIntent().getStringExtra("al_city"));
                        intent.putExtra("secret", getIntent().getStringExtra("secret"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }
                    else{
                        Intent intent = new Intent(Alert_Search_listing.this, Alert_Page.class);
                        intent.putExtra("item",getItemText(position).split("\\#")[1]);
                        intent.putExtra("al_cat",getItemText(position).split("\\#")[0]);
                        intent.putExtra("al_city", getIntent().getStringExtra("al_city"));
                        intent.putExtra("secret", getIntent().getStringExtra("secret"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();

                    }

                }
            });
            return view;
        }

    }

    public static class ViewFinder {
        /**
         * Child lookups are cached in a SparseArray stored as the parent's tag. The first call for
         * an id runs findViewById and stores the result, and later calls on the same row return it
         * directly. A parent whose tag already holds some other kind of object makes the cast
         * throw ClassCastException.
         */
        public static <T extends View> T findCachedView(View parent, int id) {
            SparseArray<View> childrens = (SparseArray<View>) parent.getTag();
            if (childrens == null) {
                childrens = new SparseArray<View>();
                parent.setTag(childrens);
            }
            View childView = childrens.get(id);
            if (childView == null) {
                childView = parent.findViewById(id);
                childrens.put(id, childView);
            }
            return (T) childView;
        }
    }

}
