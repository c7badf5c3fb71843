// Stand-in for Google Maps v2's Marker (play-services-maps): a marker placed on the stand-in
// GoogleMap, with its position and title.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
