// Stand-in for Google Maps SDK (no map renderer here): keeps markers, camera and click listener;
// getMarkers and performMapClick are for runs and tests.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Camera moves, animated or not, apply at once. */
public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final ArrayList<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapClickListener mOnMapClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    /** Stand-in helper: the markers not removed, oldest first. */
    public List<Marker> getMarkers() { return new ArrayList<>(mMarkers); }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = new CameraPosition(update.mTarget, update.mZoom != null ? update.mZoom : mCameraPosition.zoom);
    }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public CameraPosition getCameraPosition() { return mCameraPosition; }

    /**
     * Does nothing, so no location permission is needed, unlike the SDK, which throws
     * SecurityException without it.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() { return mUiSettings; }

    public void setOnMapClickListener(OnMapClickListener listener) { mOnMapClickListener = listener; }

    /** Stand-in helper: a tap on the map at point. */
    public void performMapClick(LatLng point) {
        if (mOnMapClickListener != null) mOnMapClickListener.onMapClick(point);
    }
}
