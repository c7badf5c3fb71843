/*
 * Fetches the user's ads by phone number and shows them in a grid. onCreateView reads "number" and
 * "email" from the arguments, finds the GridView and calls loadProfile. loadProfile shows a
 * blocking spinner and enqueues a Retrofit request. On a response the rows are copied into items,
 * and a new ItemAdapter receives them along with the number and email. Both callbacks run inside
 * try blocks that discard any exception.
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

import com.sytenex.POJO.Plads;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProfileFragment extends Fragment {
    private GridView gridView;
    ItemAdapter adapter;
    private List<Plads> items = new ArrayList<>();
    /**
     * Both are read in onCreateView; email serves only as an argument to ItemAdapter.
     */
    String mobile, email;

    /**
     * Creates a fresh Retrofit client for each load; the trailing slash on the base URL lets the
     * relative path from loadProfile resolve beneath it.
     */
    private com.sytenex.api.ApiService createApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.classifieds.example/classifieds_app/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(com.sytenex.api.ApiService.class);
    }

    private void loadProfile() {
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, null);
        ProgressBar pg = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        pg.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(pg);
        dialog.setCancelable(false);
        dialog.show();

        com.sytenex.api.ApiService restApi = createApi();

        // The number goes into the query without encoding, for example
        // "ci_user_profile_v15.php?mobile=12345".
        String url = "ci_user_profile_v15.php?mobile=" + mobile;

        Call<List<Plads>> call = restApi.fetchProfileList(url);
        call.enqueue(new Callback<List<Plads>>() {
            @Override
            public void onResponse(Call<List<Plads>> call, Response<List<Plads>> response) {
                try {
                    // On an error response the body is null. The dialog is still dismissed on the
                    // next line, then respItems.size() throws inside the try, so the grid keeps
                    // whatever adapter it had.
                    List<Plads> respItems = response.body();
                    dialog.dismiss();
                    // Rows replace those of an earlier load, as when the view is made again.
                    items.clear();
                    for (int i = 0; i < respItems.size(); i++) {
                        Plads stock = respItems.get(i);
                        items.add(stock);
                    }
                    // The number and email are passed through unchanged; the adapter receives the
                    // same items list, not a copy.
                    adapter = new ItemAdapter(getActivity(), items, mobile, email);
                    gridView.setAdapter(adapter);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<List<Plads>> call, Throwable t) {
                try {
                    // Both calls share one try, so if dismiss throws, call.cancel() is not
                    // reached.
                    dialog.dismiss();
                    call.cancel();
                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_1, container, false);
        mobile = getArguments().getString("number");
        email = getArguments().getString("email");
        gridView = (GridView) view.findViewById(R.id.gridView1);
        // gridView is assigned before the load starts because the response callback sets its
        // adapter.
        loadProfile();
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
}
