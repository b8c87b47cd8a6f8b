// Stand-in for the Google Maps SDK's CameraUpdateFactory: builds CameraUpdates; zoom stays in 2..21.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(c -> CameraPosition.fromLatLngZoom(target, c.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(c -> CameraPosition.fromLatLngZoom(target, zoom));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(c -> CameraPosition.fromLatLngZoom(c.target, c.zoom + 1));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(c -> CameraPosition.fromLatLngZoom(c.target, c.zoom - 1));
    }

    /** Centres on the bounds; with no screen size known, the zoom is the one that fits the larger span into 360 degrees. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360;
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, lngSpan);
        float zoom = span <= 0 ? 21 : (float) (Math.log(360 / span) / Math.log(2));
        return new CameraUpdate(c -> CameraPosition.fromLatLngZoom(bounds.getCenter(), zoom));
    }
}
