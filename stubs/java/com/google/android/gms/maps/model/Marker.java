// Stand-in for the Google Maps SDK's Marker: a marker GoogleMap.addMarker put on the map, at its position.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public LatLng getPosition() { return position; }
}
