// Stand-in for Google Play services' FusedLocationProviderApi, built on Android's LocationManager: a request first
// delivers the last known location (GPS, else network) on the main thread, then every fix the GPS and network
// providers report, until removeLocationUpdates. Providers the app may not use (no permission, absent) are skipped.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

    FusedLocationProviderApi() {}

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = manager(client);
        final android.location.LocationListener relay = listener::onLocationChanged;
        relays.put(listener, relay);
        Location last = null;
        for (String provider : PROVIDERS) {
            try {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, relay, Looper.getMainLooper());
                if (last == null) last = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException skipped) {
                // no permission for this provider, or the device has no such provider
            }
        }
        final Location first = last;
        if (first != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (relays.get(listener) == relay) listener.onLocationChanged(first);
            });
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener relay = relays.remove(listener);
        if (relay != null) manager(client).removeUpdates(relay);
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
