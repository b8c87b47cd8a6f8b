// Stand-in for the Google Maps SDK's LatLngBounds: a south-west/north-east box; the app only makes one, so the
// corners are not kept.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public LatLngBounds(LatLng southwest, LatLng northeast) {}
}
