// Stand-in for the GoogleDirection library's Route: Gson model of one route of a Directions reply (its legs).
package com.akexorcist.googledirection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Route {
    @SerializedName("legs")
    private List<Leg> legList;

    public List<Leg> getLegList() { return legList; }
}
