// Stand-in for the Google Maps SDK's MarkerOptions: position and icon of a marker to add (only the position is kept,
// as no icon is drawn here).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { return this; }

    public LatLng getPosition() { return position; }
}
