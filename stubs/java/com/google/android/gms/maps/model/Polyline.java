// Stand-in for the Google Maps SDK's Polyline: the app keeps a field of this type and removes the line if it is
// set; nothing draws lines here, so none is ever made and remove() does nothing.
package com.google.android.gms.maps.model;

public final class Polyline {
    public void remove() {}
}
