// Stand-in for the GoogleDirection library's Direction: Gson model of a Directions API JSON reply (status, routes).
package com.akexorcist.googledirection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Direction {
    @SerializedName("status")
    private String status;
    @SerializedName("routes")
    private List<Route> routeList;

    public String getStatus() { return status; }

    public List<Route> getRouteList() { return routeList; }
}
