// Stand-in for Google Maps SDK (no map renderer here).
package com.google.android.gms.maps;

public final class UiSettings {
    /** Nothing is drawn, so nothing is kept. */
    public void setCompassEnabled(boolean enabled) {
    }
}
