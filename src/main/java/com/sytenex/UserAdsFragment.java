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

import com.sytenex.POJO.Ulads;
import com.sytenex.api.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Tab1 fragment on user profile ads
 */
public class UserAdsFragment extends Fragment {
    private GridView gridView;
    private List<Ulads> ads = new ArrayList<Ulads>();
    String email, latitude, longitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab_fragment_1, container, false);
        // These arguments come from ProfileTabsAdapter. latit and longit are kept so they can be
        // copied onto each loaded ad.
        email = getArguments().getString("email");
        latitude = getArguments().getString("latit");
        longitude = getArguments().getString("longit");
        gridView = (GridView) view.findViewById(R.id.gridView1);
        // Loading starts every time the view is created.
        loadAds();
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
     * Retrofit needs the base URL to end in "/". The endpoint path passed to fetchUserAds is
     * resolved against it.
     */
    private ApiService buildApi() {
        String URL = "https://www.sytenex.com/sytenex_app/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(ApiService.class);
    }

    // Loads the ads of the user
    private void loadAds(){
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
        Call<List<Ulads>> call = apiService.fetchUserAds("ci_user_profile_4_others.php?email=" + email);
        call.enqueue(new Callback<List<Ulads>>() {
            @Override
            public void onResponse(Call<List<Ulads>> call, Response<List<Ulads>> response) {
                // The fragment has left its activity (rotated or closed), and the dialog went with
                // its window.
                if (getActivity() == null) {
                    return;
                }
                List<Ulads> adsList = response.body();
                // The dialog is dismissed before the null check, so the spinner also closes on
                // error responses.
                dialog.dismiss();
                // An error response has no body
                if (adsList == null) {
                    return;
                }
                // The ads replace those of an earlier load, as when the view is made again.
                ads.clear();
                for (int i = 0; i < adsList.size(); i++) {
                    Ulads ads_obj = adsList.get(i);
                    // The location from the arguments is copied onto each ad, so UserAdsAdapter
                    // can pass it to Category_Detail as "latit" and "longit".
                    ads_obj.setLatit(latitude);
                    ads_obj.setLongit(longitude);
                    ads.add(ads_obj);
                }

                // The adapter is created only after data arrives. It reads this fragment's list
                // directly.
                UserAdsAdapter adapter = new UserAdsAdapter(getActivity(), ads);
                gridView.setAdapter(adapter);

            }

            @Override
            public void onFailure(Call<List<Ulads>> call, Throwable t) {
                if (getActivity() != null) {
                    dialog.dismiss();
                }
                call.cancel();
            }
        });
    }
}
