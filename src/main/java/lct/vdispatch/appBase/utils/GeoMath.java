/*
 * Distance between coordinates on a spherical Earth, in statute miles.
 */
package lct.vdispatch.appBase.utils;

public class GeoMath {

    private static final double EARTH_RADIUS_MILES = 3958.8;

    /** Great-circle (haversine) distance between two points in degrees. */
    public static double distanceInMiles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // One degree of latitude comes out near 69.09 miles, which is 3958.8 times pi over 180.
        return 2 * EARTH_RADIUS_MILES * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
