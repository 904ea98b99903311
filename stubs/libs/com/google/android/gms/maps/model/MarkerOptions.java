// Stand-in for Google Maps SDK (no map renderer here).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition;
    private boolean mVisible = true;

    public MarkerOptions position(LatLng position) { mPosition = position; return this; }

    /** Nothing is drawn or dragged here. */
    public MarkerOptions draggable(boolean draggable) { return this; }

    /**
     * Drops the icon, unlike the SDK, which keeps it.
     */
    public MarkerOptions icon(BitmapDescriptor icon) { return this; }

    public MarkerOptions visible(boolean visible) { mVisible = visible; return this; }

    public LatLng getPosition() { return mPosition; }

    public boolean isVisible() { return mVisible; }
}
