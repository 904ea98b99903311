// Stand-in for Google Maps SDK (no map renderer here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    /**
     * Ignores the id; the SDK throws before the maps library is initialized.
     */
    public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(); }
}
