/*
 * Lists the subcategories of one category id fetched from the classifieds service and routes taps
 * on its rows. Besides the plain category id, each level carries majorCatId, which nested levels
 * and the final Non_Image_Listing screen receive as "majorCatid". loadCategories shows a blocking
 * spinner, enqueues the request and turns each reply row into a "name#id#status" string for the
 * adapter. getView splits those strings to label the rows and decide whether a tap opens another
 * level of this screen or Non_Image_Listing.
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

public class Cat_listing_NonImage extends android.support.v7.app.AppCompatActivity {
    String pendingText = "";
    String majorCatId;
    double latitude = 0.0, longitude = 0.0;
    private String catId, city, header, catName;
    /**
     * Parallel arrays rebuilt on each response; index i in all three refers to the same reply row.
     */
    String[] catNames, catIds, catStatuses;
    private NonImageCategoryAdapter adapter;
    private ListView listView;
    ConnectionChecker networkChecker;
    ProgressDialog progressDialog;
    SharedPreferences prefs;

    /**
     * A new Retrofit instance and HTTP client are built for each load, with Gson turning the JSON
     * array into CatList objects.
     */
    private CategoryService createApiService() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.classifieds.example/")
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(CategoryService.class);
    }

    private okhttp3.OkHttpClient createHttpClient() {
        // Connect and read each wait up to 90 seconds, and the spinner cannot be cancelled during
        // that time.
        return new okhttp3.OkHttpClient.Builder().readTimeout(90L, TimeUnit.SECONDS).connectTimeout(90L, TimeUnit.SECONDS).build();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_page);
        networkChecker = new ConnectionChecker();
        adapter = new NonImageCategoryAdapter();
        listView = (ListView) findViewById(R.id.listview);

        // getExtras returns null when the intent has no extras, so this screen must be started
        // with at least "CatID"; otherwise the reads below throw.
        Bundle extras = getIntent().getExtras();
        catId = extras.getString("CatID");
        latitude = extras.getDouble("latitude");
        longitude = extras.getDouble("longitude");
        catName = extras.getString("cat_name");
        // The top-level id (422 or 661) that home opened the first level with; deeper levels get
        // it as "majorCatid".
        majorCatId = extras.getString("majorCatid", extras.getString("CatID"));
        city = extras.getString("city");
        // Each nested level receives the tapped row's name here, so the title follows the chain of
        // taps.
        header = extras.getString("Header");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cat_listing_NonImage.this.finish();
            }
        });
        TextView txtViewTitle = (TextView) findViewById(R.id.name);
        txtViewTitle.setText(header);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Replaces the "city" extra read above with the stored preference, "0" when unset; this is
        // the value each row forwards.
        city = prefs.getString("CityShared", "0");
        // With no connection only a toast is shown; the list stays empty and nothing retries.
        if (networkChecker.isConnected(this)) {
            loadCategories();

        } else {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadCategories() {
        // ProgressDialog.show already displays the dialog. Its content and background are then
        // replaced with a bare tinted spinner on a transparent window.
        progressDialog = ProgressDialog.show(this, null,
                null);
        ProgressBar progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyle);
        progressBar.getIndeterminateDrawable().setColorFilter(
                Color.parseColor("#bb0000"), PorterDuff.Mode.SRC_IN);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setContentView(progressBar);
        // Because the dialog cannot be cancelled, only onFailure or onResponse can dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        CategoryService apiService = createApiService();
        String url;
        // Only catId goes into the request, appended as it is: catId "25" gives CatResponse=25.
        // majorCatId is not sent to the service.
        url = "classifieds_app/services_app/cat_listing.php?CatResponse=" + catId;

        Call<List<CatList>> retroFitCall = apiService.fetchCategories(url);
        retroFitCall.enqueue(new Callback<List<CatList>>() {
            @Override
            public void onFailure(Call<List<CatList>> call, Throwable t) {
                // On a network or conversion failure the list stays empty and no message is shown.
                progressDialog.dismiss();
                call.cancel();
            }

            @Override
            public void onResponse(Call<List<CatList>> call, Response<List<CatList>> response) {
                try {
                    // body() is null for an unsuccessful HTTP reply; the exception that follows
                    // lands in the catch, which only dismisses the spinner.
                    List<CatList> cats = response.body();
                    catNames = new String[cats.size()];
                    catIds = new String[cats.size()];
                    catStatuses = new String[cats.size()];
                    for (int i = 0; i < cats.size(); i++) {
                        catNames[i] = cats.get(i).getCat_name();
                        catIds[i] = cats.get(i).getCat_id();
                        catStatuses[i] = cats.get(i).getStatus();
                        // Because the fields are joined with '#', a name that contains '#' shifts
                        // the id and status when getView splits the row.
                        adapter.addItem(catNames[i] + "#" + catIds[i] + "#" + catStatuses[i]);
                    }
                    // The adapter is attached only after all rows are added, so the list appears
                    // in one step.
                    listView.setAdapter(adapter);
                    progressDialog.dismiss();
                } catch (Exception e) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Caches child lookups in a SparseArray kept in the view's tag, so a recycled row calls
     * findViewById once per id. The tag must be unused or already hold this array, otherwise the
     * cast throws.
     */
    public static class NonImageViewFinder {
        public static <T extends View> T findChild(View view, int id) {
            SparseArray<View> childs = (SparseArray<View>) view.getTag();
            if (childs == null) {
                childs = new SparseArray<>();
                view.setTag(childs);
            }

            View v = childs.get(id);
            if (v == null) {
                v = view.findViewById(id);
                childs.put(id, v);
            }


            @SuppressWarnings("unchecked")
            T typeSafe = (T) v;
            return typeSafe;
        }
    }

    public class NonImageCategoryAdapter extends BaseAdapter {
        protected List<String> items;
        private final int itemLimit = -1;
        protected int selectedPosition = -1;


        public NonImageCategoryAdapter() {
            try {
                items = new ArrayList<String>();
            } catch (Exception e) {

            }
        }

        /**
         * An out-of-range position returns null instead of throwing.
         */
        public String getItemAt(int position) {
            String item = null;
            try {
                item = items.get(position);
            } catch (Exception e) {

            }
            return item;
        }

        /**
         * Each call notifies the adapter's observers. Before setAdapter there are none, so the
         * loop's adds cause no refresh.
         */
        public void addItem(String row) {
            items.add(row);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(Cat_listing_NonImage.this).inflate(R.layout.cat_listing, null);
            TextView text = NonImageViewFinder.findChild(convertView, R.id.cat_name);
            LinearLayout layout = NonImageViewFinder.findChild(convertView, R.id.line1);
            // For the row "Music#25#0", index 0 gives the label "Music", index 1 the id "25" and
            // index 2 the status "0".
            String name = getItemAt(position).split("\\#")[0];
            text.setText(name);

            // Rows are "name#id#status"; status "1" means the category has subcategories
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For "Music#25#0" the status is not "1", so the else branch opens
                    // Non_Image_Listing with item "25", catname and Header "Music", and the
                    // unchanged majorCatId. A status of "1" instead opens one more level of this
                    // screen.
                    if (getItemAt(position).split("\\#")[2].equals("1")) {
                        // The child receives this row's id as "CatID" and the top-level id as
                        // "majorCatid". Coordinates and "cat_name" are not forwarded.
                        Intent intent = new Intent(Cat_listing_NonImage.this, Cat_listing_NonImage.class);
                        intent.putExtra("CatID", getItemAt(position).split("\\#")[1]);
                        intent.putExtra("majorCatid", majorCatId);
                        intent.putExtra("city", city);
                        intent.putExtra("Header", getItemAt(position).split("\\#")[0]);
                        // NO_ANIMATION suppresses the transition animation for the screen being
                        // opened.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Cat_listing_NonImage.this, Non_Image_Listing.class);
                        intent.putExtra("item", getItemAt(position).split("\\#")[1]);
                        intent.putExtra("catname", getItemAt(position).split("\\#")[0]);
                        intent.putExtra("Header", getItemAt(position).split("\\#")[0]);
                        // The top-level id; the tapped row's id is sent as "item" above.
                        intent.putExtra("majorCatid", majorCatId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                }
            });
            return convertView;

        }
    }
}
