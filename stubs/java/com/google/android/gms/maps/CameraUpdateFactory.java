// Stand-in for the Google Maps SDK's CameraUpdateFactory: builds CameraUpdates; zoom stays in 2..21.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(c -> CameraPosition.fromLatLngZoom(target, c.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(c -> CameraPosition.fromLatLngZoom(target, zoom));
    }
}
