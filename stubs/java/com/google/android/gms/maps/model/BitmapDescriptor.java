// Stand-in for the Google Maps SDK's BitmapDescriptor: a marker icon; opaque, as nothing is drawn here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {}
}
