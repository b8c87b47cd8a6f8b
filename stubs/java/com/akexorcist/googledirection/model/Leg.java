// Stand-in for the GoogleDirection library's Leg: Gson model of one leg of a route (distance and duration).
package com.akexorcist.googledirection.model;

import com.google.gson.annotations.SerializedName;

public class Leg {
    @SerializedName("distance")
    private Info distance;
    @SerializedName("duration")
    private Info duration;

    public Info getDistance() { return distance; }

    public Info getDuration() { return duration; }
}
