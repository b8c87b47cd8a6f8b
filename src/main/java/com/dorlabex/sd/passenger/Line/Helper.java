package com.dorlabex.sd.passenger.Line;

import com.dorlabex.sd.passenger.Connections.ApiCall;

/**
 * Directions API URL from a pick-up and a drop-off point.
 */
public class Helper {

    // The Maps key of the app (the value of the string resource key_maps / google_maps_key).
    // getUrl gets no Context from its caller, so it cannot read the resource itself.
    public static final String KEY = "MAPS_API_KEY_PLACEHOLDER";

    public static String getUrl(String pick_latitude, String pick_longitude, String drop_latitude, String drop_longitude) {
        return ApiCall.directions + "?origin=" + pick_latitude + "," + pick_longitude
                + "&destination=" + drop_latitude + "," + drop_longitude + "&key=" + KEY;
    }
}
