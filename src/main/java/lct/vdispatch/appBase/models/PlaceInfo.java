package lct.vdispatch.appBase.models;

import android.location.Address;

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
        if (source.hasLatitude() && source.hasLongitude()) {
            lat = source.getLatitude();
            lon = source.getLongitude();
        }
        return true;
    }

    /** From a Places SDK place: its address, else its name, and its LatLng. */
    public boolean updateFromNewGmsPlace(com.google.android.libraries.places.api.model.Place place) {
        if (place == null || place.getLatLng() == null)
            return false;
        CharSequence text = place.getAddress();
        if (isEmpty(text))
            text = place.getName();
        if (isEmpty(text))
            return false;
        address = text.toString();
        lat = place.getLatLng().latitude;
        lon = place.getLatLng().longitude;
        return true;
    }

    /** From an old Play services place picker place: its address, else its name, and its LatLng. */
    public boolean updateFromOldGmsPlace(com.google.android.gms.location.places.Place place) {
        if (place == null || place.getLatLng() == null)
            return false;
        CharSequence text = place.getAddress();
        if (isEmpty(text))
            text = place.getName();
        if (isEmpty(text))
            return false;
        address = text.toString();
        lat = place.getLatLng().latitude;
        lon = place.getLatLng().longitude;
        return true;
    }

    private static boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }
}
