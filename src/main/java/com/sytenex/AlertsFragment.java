/*
 * Fetches and lists the alerts for the phone number passed in the fragment's "number" argument.
 * onCreateView reads that number, sets up a vertical RecyclerView and calls loadAlerts. loadAlerts
 * builds a Retrofit client, shows a blocking spinner and enqueues the request. The callback copies
 * the returned Plads into the fragment-wide items list and hands that list, with the same number,
 * to a new AlertAdapter.
 */
package com.sytenex;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sytenex.POJO.Plads;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AlertsFragment extends Fragment {
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    AlertAdapter adapter;
    private List<Plads> items = new ArrayList<>();
    /**
     * Set from the arguments in onCreateView before loadAlerts runs; string concatenation would
     * turn a null here into the text "null" in the query.
     */
    String mobile = null;

    /**
     * Builds a new Retrofit client on every call. The base URL ends with a slash, which Retrofit
     * requires so that relative paths such as the one loadAlerts passes resolve under it.
     */
    private com.sytenex.api.ApiService createApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.classifieds.example/classifieds_app/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(com.sytenex.api.ApiService.class);
    }

    private void loadAlerts() {
        // Shows a borderless tinted spinner that the user cannot dismiss. It closes from
        // onResponse or onFailure, or with the activity's window.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, null);
        ProgressBar pg = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        // SRC_IN keeps the spinner's own shape and replaces only its drawn pixels with the given
        // colour.
        pg.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
        // A transparent window background leaves only the spinner visible, with no dialog box
        // around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(pg);
        dialog.setCancelable(false);
        dialog.show();

        com.sytenex.api.ApiService restApi = createApi();

        // The number is appended as is, with no URL encoding, so for example "12345" gives
        // "ci_app_user_alert.php?mobile=12345".
        String url = "ci_app_user_alert.php?mobile=" + mobile;

        // fetchProfileList takes the whole relative URL, so the same API method serves alerts here
        // and other paths elsewhere.
        Call<List<Plads>> call = restApi.fetchProfileList(url);
        call.enqueue(new Callback<List<Plads>>() {
            @Override
            public void onResponse(Call<List<Plads>> call, Response<List<Plads>> response) {
                // The fragment has left its activity (rotated or closed), and the dialog went with
                // its window.
                if (getActivity() == null) {
                    return;
                }
                List<Plads> respItems = response.body();
                // Dismissing before the body check closes the spinner for error responses as well
                // as successful ones.
                dialog.dismiss();
                // An error response has no body
                if (respItems == null) {
                    return;
                }
                // Results replace the rows of an earlier load, as when the view is made again.
                items.clear();
                for (int i = 0; i < respItems.size(); i++) {
                    Plads stock = respItems.get(i);
                    items.add(stock);
                }
                // A new adapter is built on every load instead of updating the old one, and it
                // gets the same number the request used.
                adapter = new AlertAdapter(getActivity(), items, mobile);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<Plads>> call, Throwable t) {
                if (getActivity() != null) {
                    dialog.dismiss();
                }
                call.cancel();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_2, container, false);
        // The fragment must be created with an arguments Bundle; without one getArguments()
        // returns null and this line throws.
        mobile = getArguments().getString("number");
        recyclerView = (RecyclerView) view.findViewById(R.id.gridView2);
        // The list's own size does not change with its contents, so RecyclerView can skip a full
        // layout pass on item changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Because the load starts here, every recreation of the view sends a new request.
        loadAlerts();

        return view;
    }
}
