// Stand-in for Google Play services' LocationRequest: how often fixes are wanted (the fastest interval and the
// priority are taken but not used here).
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 3_600_000;

    public LocationRequest setInterval(long millis) { interval = millis; return this; }
    public LocationRequest setFastestInterval(long millis) { return this; }
    public LocationRequest setPriority(int priority) { return this; }

    public long getInterval() { return interval; }
}
