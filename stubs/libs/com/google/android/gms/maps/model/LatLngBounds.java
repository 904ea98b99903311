// Stand-in for Google Maps SDK (no map renderer here): no wrap at the 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Takes any corners, whereas the SDK throws IllegalArgumentException when the northeast
     * latitude is below the southwest latitude.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {
        private LatLng mSw, mNe;

        public Builder include(LatLng p) {
            mSw = mSw == null ? p : new LatLng(Math.min(mSw.latitude, p.latitude), Math.min(mSw.longitude, p.longitude));
            mNe = mNe == null ? p : new LatLng(Math.max(mNe.latitude, p.latitude), Math.max(mNe.longitude, p.longitude));
            return this;
        }

        public LatLngBounds build() {
            if (mSw == null) throw new IllegalStateException("no included points");
            return new LatLngBounds(mSw, mNe);
        }
    }
}
