// Stand-in for the Google Maps SDK's UiSettings: takes the switches and ignores them (no gestures exist here).
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {}
    public void setScrollGesturesEnabled(boolean enabled) {}
    public void setRotateGesturesEnabled(boolean enabled) {}
}
