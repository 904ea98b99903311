package lct.vdispatch.appBase.busServices.plexsuss.models;

/**
 * Trip status codes as the server sends them: 0-3 and 13 finding a driver, 4 driver assigned,
 * 5 driver at the pickup, 6 passenger not found, 7-8 on board, 9 dropped off, 10 completed,
 * 11 cancelled by the system, 12 cancelled by the rider.
 */
public class TripStatus {
    /**
     * True while a driver is (or was, for a finished ride) assigned; null is false.
     */
    public static boolean isAssigned(Integer status) {
        if (status == null)
            return false;
        // 6 (passenger not found) is false though a driver came; any code not listed is false.
        switch (status) {
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for a trip cancelled by the system or the rider; null is false.
     */
    public static boolean isCancelled(Integer status) {
        // The null check must come first: comparing a null Integer with an int unboxes and throws.
        return status != null && (status == 11 || status == 12);
    }
}
