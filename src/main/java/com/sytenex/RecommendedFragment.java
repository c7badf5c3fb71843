/*
 * Lists recommended ads for a phone number and tags each with the device's location. onCreateView
 * reads "number" and calls checkLocationPermission. When permission is held, or once
 * onRequestPermissionsResult reports it granted, the fragment creates a LocationHelper, reads
 * coordinates with initLocation and starts loadRecommended. That method picks the coordinates,
 * enqueues the Retrofit request and, on a response, stores those coordinates on every Prads before
 * giving the list to a RecommendedAdapter. initLocation must run before loadRecommended, because
 * lat and lng are chosen from latitude and longitude when the load starts.
 */
package com.sytenex;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sytenex.POJO.Prads;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RecommendedFragment extends Fragment {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecommendedAdapter adapter;
    private List<Prads> items = new ArrayList<>();
    String mobile = null;
    /**
     * Last reading taken from LocationHelper; stays null if it has never been able to give a
     * location.
     */
    String latitude;
    String longitude;
    /**
     * The values actually copied onto each ad, assigned by loadRecommended just before its
     * request.
     */
    String lat;
    String lng;
    /**
     * Created only once location permission is confirmed, so it is null until then and
     * initLocation must not run earlier.
     */
    private LocationHelper locationHelper;

    private void initLocation() {
        // geocodeLocation runs first and canGetLocation then gates the reads; when that is false
        // the fields keep their earlier values.
        locationHelper.geocodeLocation();
        if (locationHelper.canGetLocation()) {
            latitude = locationHelper.getLatitude();
            longitude = locationHelper.getLongitude();
        }
    }

    /**
     * Builds a Retrofit client on each call; the trailing slash on the base URL makes the relative
     * path from loadRecommended resolve beneath it.
     */
    private com.sytenex.api.ApiService createApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.classifieds.example/classifieds_app/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(com.sytenex.api.ApiService.class);
    }

    private void loadRecommended() {
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, null);
        ProgressBar pg = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        pg.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(pg);
        dialog.setCancelable(false);
        dialog.show();

        // fall back to 0.0 when no location is known
        if (latitude == null && longitude == null || latitude == "Unknown" && longitude == "Unknown") {
            lat = "0.0";
            lng = "0.0";
        } else {
            lat = latitude;
            lng = longitude;
        }

        com.sytenex.api.ApiService restApi = createApi();

        // The number is appended without encoding, for example
        // "ci_user_profile_v18.php?mobile=12345&status=recommend".
        String url = "ci_user_profile_v18.php?mobile=" + mobile + "&status=recommend";

        // fetchRecommendedAds returns Prads rows, which carry the latit and longit fields filled
        // in below.
        Call<List<Prads>> call = restApi.fetchRecommendedAds(url);
        call.enqueue(new Callback<List<Prads>>() {
            @Override
            public void onResponse(Call<List<Prads>> call, Response<List<Prads>> response) {
                // The fragment has left its activity (rotated or closed), and the dialog went with
                // its window.
                if (getActivity() == null) {
                    return;
                }
                List<Prads> respItems = response.body();
                // Dismissed before the body check so the spinner also closes on an error response.
                dialog.dismiss();
                // An error response has no body
                if (respItems == null) {
                    return;
                }
                // The ads replace those of an earlier load.
                items.clear();
                for (int i = 0; i < respItems.size(); i++) {
                    Prads stock = respItems.get(i);
                    // Every ad in this response receives the same pair, chosen when the request
                    // started; RecommendedAdapter forwards them to the public detail page.
                    stock.setLatit(lat);
                    stock.setLongit(lng);
                    items.add(stock);
                }
                // The adapter receives the items list itself and the user's number, which it
                // compares with each ad's seller.
                adapter = new RecommendedAdapter(getActivity(), items, mobile);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<Prads>> call, Throwable t) {
                if (getActivity() != null) {
                    dialog.dismiss();
                }
                call.cancel();
            }
        });

    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkLocationPermission() {
        boolean status = false;
        // Below API level M permissions are granted at install time, so that branch skips the
        // runtime check and loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.ACCESS_FINE_LOCATION")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    // Calling the fragment's requestPermissions routes the answer to this
                    // fragment's onRequestPermissionsResult with request code 1.
                    requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);


                } else {

                    requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
                }
            } else {
                // Same three steps in the same order as the pre-M branch and the granted branch of
                // onRequestPermissionsResult.
                locationHelper = new LocationHelper(getActivity());
                initLocation();
                loadRecommended();
                status = true;
            }
        } else {
            locationHelper = new LocationHelper(getActivity());
            initLocation();
            loadRecommended();
            status = true;

        }
        return status;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_2, container, false);
        mobile = getArguments().getString("number");
        // This runs before recyclerView is assigned. The load is asynchronous and Retrofit
        // delivers its callback on the main thread after onCreateView returns, so recyclerView is
        // set by the time onResponse uses it.
        checkLocationPermission();
        recyclerView = (RecyclerView) view.findViewById(R.id.gridView2);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 1 is handled, the code both requestPermissions calls use.
        switch (requestCode) {
            case 1: {
                int resultCount = grantResults.length;
                // Starting at false makes an empty result array, which the system returns when the
                // request is interrupted, count as denied.
                boolean allGranted = false;

                // granted only when every requested permission was granted
                for (int index = 0; index < resultCount; ++index) {
                    int result = grantResults[index];
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                    // For example, [GRANTED] ends true, while [GRANTED, DENIED] breaks at the
                    // second entry with false.
                    allGranted = true;
                }

                if (allGranted) {
                    locationHelper = new LocationHelper(getActivity());
                    initLocation();
                    loadRecommended();
                } else {
                    // After a plain denial this is true, and OK can ask again. Once the user has
                    // chosen not to be asked again it is false, and only the app's settings page
                    // can grant the permission.
                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.ACCESS_FINE_LOCATION")) {
                        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());

                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage("Classifieds need to access your Contact to continue");
                        alertDialogBuilder.setPositiveButton("OK", (dialogInterface, paramInt) -> {
                            dialogInterface.cancel();
                            // Re-running the check issues a new request, whose answer comes back
                            // through this method.
                            checkLocationPermission();
                        });
                        alertDialogBuilder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

                        alertDialogBuilder.show();
                    } else {
                        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());

                        alertDialogBuilder.setMessage("Classifieds need to access your Contact to continue");
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton("Go to Settings", (dialogInterface, paramInt) -> {
                            dialogInterface.cancel();

                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Builds a "package:" URI with this app's package name so the settings
                            // screen opens on this app's detail page. Nothing here reloads the ads
                            // when the user returns.
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);


                        });

                        alertDialogBuilder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());


                        alertDialogBuilder.show();
                    }
                }
            }
        }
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
