// Stand-in for the Google Maps SDK's Marker: a marker GoogleMap.addMarker put on the map; remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> owner;
    private LatLng position;
    private final String title, snippet;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public BitmapDescriptor getIcon() { return icon; }

    public void remove() { owner.remove(this); }

    @Override
    public String toString() { return "Marker{" + position + ", title=" + title + "}"; }
}
