// Stand-in for Places SDK (no Google cloud services here): Serializable to travel in the picker's
// result intent.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public final class Place implements Serializable {
    public enum Field { ID, NAME, ADDRESS, ADDRESS_COMPONENTS, LAT_LNG }

    private String mId, mName, mAddress;
    private LatLng mLatLng;

    public String getId() { return mId; }

    public String getName() { return mName; }

    public String getAddress() { return mAddress; }

    public LatLng getLatLng() { return mLatLng; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final Place mPlace = new Place();

        public Builder setId(String id) { mPlace.mId = id; return this; }

        public Builder setName(String name) { mPlace.mName = name; return this; }

        public Builder setAddress(String address) { mPlace.mAddress = address; return this; }

        public Builder setLatLng(LatLng latLng) { mPlace.mLatLng = latLng; return this; }

        /**
         * Returns the builder's one instance, so later setter calls change a built Place, whereas
         * the SDK's Place is immutable.
         */
        public Place build() { return mPlace; }
    }
}
