package lct.vdispatch.appBase.models;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A chosen place: its address text and position. Each update method returns false and leaves the
 * object unchanged when the source has no usable address or position.
 */
public class PlaceInfo implements Serializable {

    public String address;
    public double lat;
    public double lon;

    /** The address lines joined with ", "; the position is taken when the Address has one. */
    public boolean updateFromAddress(Address source) {
        if (source == null)
            return false;
        StringBuilder sb = new StringBuilder();
        // getMaxAddressLineIndex is inclusive, hence <=. It is -1 when the Address has no lines,
        // so the loop is skipped.
        for (int i = 0; i <= source.getMaxAddressLineIndex(); i++) {
            String line = source.getAddressLine(i);
            if (isEmpty(line))
                continue;
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(line.trim());
        }
        if (sb.length() == 0)
            return false;
        address = sb.toString();
        // Without both coordinates the previous lat/lon are kept, so the address text can be newer
        // than the position.
        if (source.hasLatitude() && source.hasLongitude()) {
            lat = source.getLatitude();
            lon = source.getLongitude();
        }
        return true;
    }

    /** From a Places SDK place: its address, else its name, and its LatLng. */
    public boolean updateFromNewGmsPlace(com.google.android.libraries.places.api.model.Place place) {
        return place != null && update(place.getAddress(), place.getName(), place.getLatLng());
    }

    /** From an old Play services place picker place: its address, else its name, and its LatLng. */
    public boolean updateFromOldGmsPlace(com.google.android.gms.location.places.Place place) {
        return place != null && update(place.getAddress(), place.getName(), place.getLatLng());
    }

    /**
     * Blank text falls back to the name. If both are blank, or there is no LatLng, every field
     * stays unchanged.
     */
    private boolean update(CharSequence text, CharSequence name, LatLng latLng) {
        if (isEmpty(text))
            text = name;
        if (latLng == null || isEmpty(text))
            return false;
        address = text.toString();
        lat = latLng.latitude;
        lon = latLng.longitude;
        return true;
    }

    private static boolean isEmpty(CharSequence text) {
        // Whitespace-only text counts as empty, just like null.
        return text == null || text.toString().trim().length() == 0;
    }
}
