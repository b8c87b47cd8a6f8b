// Stand-in for the Google Maps SDK's GoogleMap: draws nothing. It keeps the camera (target, zoom), moves it at once
// on moveCamera/animateCamera and then fires the move-started, move and idle listeners on the main thread; it
// records the markers added (clear() removes them). Tests read them with getMarkers() and can play a user's pan
// with dragCamera().
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;

    public final CameraPosition getCameraPosition() { return camera; }

    public final UiSettings getUiSettings() { return uiSettings; }

    public final void setMyLocationEnabled(boolean enabled) {}

    public final void moveCamera(CameraUpdate update) {
        move(update.apply(camera), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public final void animateCamera(CameraUpdate update) {
        move(update.apply(camera), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** Test hook: the user pans the map to target (listeners get REASON_GESTURE). */
    public final void dragCamera(LatLng target) {
        move(CameraPosition.fromLatLngZoom(target, camera.zoom), OnCameraMoveStartedListener.REASON_GESTURE);
    }

    // The camera is at its new place at once; the listeners hear of it later, as with the real map, so a
    // listener set just after the call still gets the events.
    private void move(CameraPosition to, final int reason) {
        camera = CameraPosition.fromLatLngZoom(to.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, to.zoom)));
        main.post(() -> {
            if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(reason);
            if (moveListener != null) moveListener.onCameraMove();
            if (idleListener != null) idleListener.onCameraIdle();
        });
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { moveStartedListener = listener; }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) { moveListener = listener; }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) { idleListener = listener; }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public final void clear() { markers.clear(); }

    /** Test hook: the markers now on the map, oldest first. */
    public final List<Marker> getMarkers() { return new ArrayList<>(markers); }
}
