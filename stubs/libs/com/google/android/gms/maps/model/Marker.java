// Stand-in for Google Maps SDK (no map renderer here): a marker keeps its state; remove() takes it
// off its map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> mOwner;
    private LatLng mPosition;
    private boolean mVisible;
    private String mTitle, mSnippet;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        mOwner = owner;
        mPosition = options.getPosition();
        mVisible = options.isVisible();
    }

    public void setPosition(LatLng position) { mPosition = position; }

    public LatLng getPosition() { return mPosition; }

    public void setVisible(boolean visible) { mVisible = visible; }

    public boolean isVisible() { return mVisible; }

    public void setTitle(String title) { mTitle = title; }

    public String getTitle() { return mTitle; }

    public void setSnippet(String snippet) { mSnippet = snippet; }

    public String getSnippet() { return mSnippet; }

    /**
     * Does nothing here; the SDK opens the marker's info window.
     */
    public void showInfoWindow() {
    }

    public void remove() { mOwner.remove(this); }
}
