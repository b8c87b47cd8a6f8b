// Stand-in for the Google Maps SDK's UiSettings: only remembers the switches (no gestures exist here).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButton = true, scrollGestures = true, rotateGestures = true;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
}
