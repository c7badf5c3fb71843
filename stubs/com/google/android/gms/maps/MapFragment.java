// Stand-in for Google Maps v2's MapFragment (play-services-maps; the served versions no longer
// have getMap()): a plain fragment showing an empty view; getMap() returns a GoogleMap that keeps
// what is put on it, and a tap on the view calls the map's click listener. No tiles are drawn.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        // A tap on the map reaches the map's click listener, at the camera's target.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map != null && map.getOnMapClickListener() != null) {
                    map.getOnMapClickListener().onMapClick(
                            map.getCameraPosition() == null ? null : map.getCameraPosition().target);
                }
            }
        });
        return view;
    }

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
