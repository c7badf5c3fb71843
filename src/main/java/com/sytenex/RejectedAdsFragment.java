/*
 * Fetches the profile owner's rejected ads from the server and shows them in a grid. onCreateView
 * reads the email from the arguments, finds the grid and starts the load, which runs
 * asynchronously behind a modal spinner. When a list arrives it replaces the fragment's own list.
 * That list is handed to a new RejectedAdsAdapter, so the adapter and the fragment share one list.
 */
package com.sytenex;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.sytenex.POJO.Urads;
import com.sytenex.api.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Rejected Ads
 */
public class RejectedAdsFragment extends Fragment{
    private GridView gridView;
    private List<Urads> rejectedAds = new ArrayList<Urads>();
    String email = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab_fragment_1, container, false);
        // The arguments must be set before the view is made, and the key matches the one
        // ProfileTabsAdapter puts for position 1. A missing key leaves email null, and string
        // joining then puts the text "null" into the query.
        email = getArguments().getString("email");
        gridView = (GridView) view.findViewById(R.id.gridView1);
        loadRejectedAds();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A new Retrofit instance is built on each load, and Gson turns the JSON body into the list of
     * Urads.
     */
    private ApiService buildApi() {
        String URL = "https://www.sytenex.com/sytenex_app/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(ApiService.class);
    }

    // Loads the rejected ads
    private void loadRejectedAds() {
        // Shows a modal spinner on a transparent background that cannot be cancelled. It stays up
        // until onResponse or onFailure dismisses it, or the activity's window closes.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, null);
        ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(progressBar);
        dialog.setCancelable(false);
        dialog.show();

        ApiService apiService = buildApi();
        // The whole path and query, with the email and status=rejected, go in as one string that
        // is resolved against the base URL.
        Call<List<Urads>> call = apiService.fetchRejectedAds("ci_user_profile_4_others.php?email=" + email + "&status=rejected");
        call.enqueue(new Callback<List<Urads>>() {
            @Override
            public void onResponse(Call<List<Urads>> call, Response<List<Urads>> response) {
                // The fragment has left its activity (rotated or closed), and the dialog went with
                // its window.
                if (getActivity() == null) {
                    return;
                }
                List<Urads> adsList = response.body();
                dialog.dismiss();
                // An error response has no body
                if (adsList == null) {
                    return;
                }
                // The ads replace those of an earlier load, as when the view is made again.
                rejectedAds.clear();
                for (int i = 0; i < adsList.size(); i++) {
                    Urads ads_obj = adsList.get(i);
                    rejectedAds.add(ads_obj);
                }

                // The adapter gets the fragment's list itself rather than a copy, so a later clear
                // and refill changes what it reads.
                RejectedAdsAdapter adapter = new RejectedAdsAdapter(getActivity(), rejectedAds);
                gridView.setAdapter(adapter);

            }

            @Override
            public void onFailure(Call<List<Urads>> call, Throwable t) {
                // The dialog is dismissed only while the fragment is attached, as in onResponse,
                // and the failed call is then cancelled.
                if (getActivity() != null) {
                    dialog.dismiss();
                }
                call.cancel();
            }
        });

    }
}
