// Stand-in for the Google Maps SDK's BitmapDescriptor: a marker icon; keeps what it was made from so a test can look.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The bitmap given to fromBitmap, else null. */
    public Bitmap getBitmap() { return bitmap; }

    /** The resource given to fromResource, else 0. */
    public int getResourceId() { return resourceId; }

    /** The hue given to defaultMarker, else -1. */
    public float getHue() { return hue; }
}
