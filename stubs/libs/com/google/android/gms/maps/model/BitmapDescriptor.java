// Stand-in for Google Maps SDK (no map renderer here): nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
