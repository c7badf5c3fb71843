/*
 * Lets the user pick an ad category one level per screen from a server list. onCreate reads the
 * parent id, city and header from the launching intent, and loadCategories fetches that parent's
 * children into CategoryListAdapter as "name#id#status" strings. A tapped row either starts a new
 * instance for the child level and finishes, handing on the pending result, or sets RESULT_OK with
 * the chosen category plus draft ad values and finishes. A non-cancelable progress dialog covers
 * the screen while the request runs.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Category picker that drills down one level per screen. A row whose status is "1" reopens this
 * activity for its children, which answers in its place. Any other row returns "id##name" as
 * "category" to the Edit_Ad_Page that asked.
 */
public class Sell_Category_listing extends android.support.v7.app.AppCompatActivity {
    /**
     * Parent id from the "CatID" extra; it becomes the CatResponse query value, so this screen
     * lists only that id's children.
     */
    private String catId;
    private String city;
    String header;
    /**
     * Stays 0.0 when the extra is absent, since getDouble returns 0.0 for a missing key.
     */
    double latitude = 0.00;
    double longitude = 0.00;
    ProgressDialog progressDialog;
    String[] catNames;
    String[] catIds;
    String[] catStatuses;
    /**
     * All seven point at the app's default preferences file; they are read only when a leaf
     * category is chosen.
     */
    SharedPreferences singleImagePrefs,multipleImagePrefs,titlePrefs,descriptionPrefs,pricePrefs,countPrefs,adIdPrefs;
    String title = "";
    private ListView listView;
    private CategoryListAdapter adapter;

    /**
     * Builds a new Retrofit client on each call; the Gson converter turns the JSON body into a
     * List of CatList, and relative paths given to CategoryService resolve against the base URL.
     */
    private CategoryService createApi() {
        OkHttpClient httpClient = createHttpClient();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.adboard.example/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create()).build();


        return retrofit.create(CategoryService.class);
    }

    /**
     * Connect and read each wait up to 90 seconds, so a stalled request keeps the progress dialog
     * up that long before onFailure dismisses it.
     */
    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().readTimeout(90, TimeUnit.SECONDS)
                .connectTimeout(90, TimeUnit.SECONDS);

        return builder.build();
    }

    /**
     * Each row is one "name#id#status" string; getView shows the name, and its click listener
     * decodes the id and status from the same string.
     */
    public class CategoryListAdapter extends BaseAdapter {


        private final int defaultPosition = -1;
        protected List<String> items;
        protected int selectedPosition = defaultPosition;


        public CategoryListAdapter() {
            try {
                this.items = new ArrayList<>();
            } catch (Exception e) {
            }
        }

        /**
         * Returns null instead of throwing when position is out of range, since the exception from
         * get is caught.
         */
        public String getCategoryAt(int position) {
            String category = null;
            try {
                category = items.get(position);
            } catch (Exception e) {
            }
            return category;
        }

        /**
         * Notifies on every append, so while loading the list refreshes once per category added.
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
            return getCategoryAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }


        /**
         * Inflates cat_listing only when no recycled row is given; a new listener bound to this
         * position replaces the old one on each call, so a reused row always acts for the item it
         * now shows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(Sell_Category_listing.this).inflate(
                        R.layout.cat_listing, null);
            }
            TextView text = ViewHolderHelper.findCachedView(convertView, R.id.cat_name);
            LinearLayout line1 = ViewHolderHelper.findCachedView(convertView, R.id.line1);
            // The regex "\\#" matches a literal '#': "Cars#12#1" splits into "Cars", "12", "1",
            // and index 0 is the label.
            text.setText(getCategoryAt(position).split("\\#")[0]);
            line1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status "1" means the category has sub categories
                    if(getCategoryAt(position).split("\\#")[2].equals("1")){
                        // Field 1 is the category id that the next screen loads children for.
                        // Because of finish(), this level is not on the back stack; the next one
                        // answers the form.
                        Intent intent = new Intent(Sell_Category_listing.this, Sell_Category_listing.class);
                        // For "Cars#12#1" the child screen requests CatResponse=12.
                        intent.putExtra("CatID", getCategoryAt(position).split("\\#")[1]);
                        intent.putExtra("city", city);
                        intent.putExtra("Header","Choose Sub Category");
                        intent.putExtra("al_cat", getCategoryAt(position).split("\\#")[0]);
                        // FLAG_ACTIVITY_FORWARD_RESULT gives the child this activity's result
                        // target; the flag cannot be combined with requesting a result, so plain
                        // startActivity is used.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        finish();
                    }else{
                        // This intent is only the result data for setResult; it is never started,
                        // so its target class and flags do not route it.
                        Intent ItemPage = new Intent(Sell_Category_listing.this,Edit_Ad_Page.class);
                        ItemPage.putExtra("item",getCategoryAt(position).split("\\#")[1]);
                        ItemPage.putExtra("al_cat",getCategoryAt(position).split("\\#")[0]);
                        ItemPage.putExtra("count",countPrefs.getString("counts","0"));
                        ItemPage.putExtra("imag_name1",multipleImagePrefs.getString("filepath_multiple","0"));
                        ItemPage.putExtra("price",pricePrefs.getString("price","0"));
                        ItemPage.putExtra("title",titlePrefs.getString("title","0"));
                        ItemPage.putExtra("description",descriptionPrefs.getString("description","0"));
                        ItemPage.putExtra("imag_name",singleImagePrefs.getString("filepath_single","0"));
                        ItemPage.putExtra("ad_id",adIdPrefs.getString("ad_id_shared","0"));
                        ItemPage.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // "category" is id, "##", name: for "Cars#12#0" it is "12##Cars". The
                        // result is set before finish() so it goes back as this screen closes.
                        setResult(RESULT_OK, ItemPage.putExtra("category", getCategoryAt(position).split("\\#")[1] + "##" + getCategoryAt(position).split("\\#")[0]));
                        finish();
                    }
                    }
            });

            return convertView;
        }


    }

    /**
     * The dialog is dismissed in both callbacks, so it stays up until the request succeeds or
     * fails.
     */
    private void loadCategories() {
        progressDialog = ProgressDialog.show(this,
                null, null);
        ProgressBar progress = new ProgressBar(this, null,
                android.R.attr.progressBarStyle);
        progress.getIndeterminateDrawable().setColorFilter(
                Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(progress);
        progressDialog.setCancelable(false);
        progressDialog.show();

        CategoryService api = createApi();
        // With catId "12" the path ends in cat_listing.php?CatResponse=12.
        Call<List<CatList>> call = api.fetchCategories(
                "adboard_app/services_app/cat_listing.php?CatResponse=" + catId);
        // Retrofit on Android delivers both callbacks on the main thread, so they may touch views
        // directly.
        call.enqueue(new Callback<List<CatList>>() {

            @Override
            public void onFailure(Call<List<CatList>> call, Throwable t) {
                progressDialog.dismiss();
                call.cancel();
            }

            @Override
            public void onResponse(Call<List<CatList>> call,
                                   Response<List<CatList>> response) {
                // An error status has no body: the list then stays empty, as on a failure.
                List<CatList> categories = response.body() != null ? response.body() : new ArrayList<CatList>();
                catNames = new String[categories.size()];
                catIds = new String[categories.size()];
                catStatuses = new String[categories.size()];
                for (int i = 0; i < categories.size(); i++) {
                    catNames[i] = categories.get(i).getCat_name();
                    catIds[i] = categories.get(i).getCat_id();
                    catStatuses[i] = categories.get(i).getStatus();
                    // Each item is stored as "name#id#status"
                    adapter.addItem(catNames[i] + "#" + catIds[i] + "#" + catStatuses[i]);
                }
                listView.setAdapter(adapter);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The adapter and listView are created before loadCategories because its callback uses both,
     * and the extras are read first because the request URL is built from catId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_page);
        adapter = new CategoryListAdapter();
        listView = (ListView) findViewById(R.id.listview);
        singleImagePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        multipleImagePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        titlePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        descriptionPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        pricePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        countPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        adIdPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        Bundle extras = getIntent().getExtras();
        // Missing keys give null or 0.0 without throwing; only a missing extras bundle throws, and
        // then the catch leaves every field at its default.
        try {
            catId = extras.getString("CatID");
            latitude = extras.getDouble("latitude");
            longitude = extras.getDouble("longitude");
            city = extras.getString("city");
            header = extras.getString("Header");
        } catch (Exception e) {

        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up only finishes this level with no result set, so the caller gets RESULT_CANCELED;
        // earlier levels already finished themselves.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(header);
        loadCategories();
    }

    /**
     * Caches child views per row in a SparseArray stored as the row's tag, keyed by view id.
     */
    public static class ViewHolderHelper {

        /**
         * Try to find existing view using the view holder pattern Speeds up listview
         * performance
         *
         * @param view View to add the holder tag to
         */
        @SuppressWarnings("unchecked")
        public static <T extends View> T findCachedView(View view, int id) {
            SparseArray<View> holder = (SparseArray<View>) view.getTag();
            if (holder == null) {
                holder = new SparseArray<View>();
                view.setTag(holder);
            }
            View childView = holder.get(id);
            // A lookup that finds no view stores null, so get returns null again and the search
            // repeats on each call.
            if (childView == null) {
                childView = view.findViewById(id);
                holder.put(id, childView);
            }
            return (T) childView;
        }
    }
}
