// Stand-in for old Places API (no Google cloud services here): Serializable to travel in the
// picker's result intent.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class Place implements Serializable {
    private final String mName, mAddress;
    private final LatLng mLatLng;

    public Place(String name, String address, LatLng latLng) {
        mName = name;
        mAddress = address;
        mLatLng = latLng;
    }

    public String getName() { return mName; }

    public String getAddress() { return mAddress; }

    public LatLng getLatLng() { return mLatLng; }
}
