package lct.vdispatch.appBase.utils;

import org.joda.time.DateTime;

/**
 * Converts between Joda DateTime values and the UTC milliseconds that Realm stores; read back, a
 * time is in the phone's zone.
 */
public class DateTimeHelper {
    /**
     * Null in gives null out, so optional Realm fields round-trip as null.
     */
    public static Long toMillisUtc(DateTime dateTime) {
        return dateTime == null ? null : dateTime.getMillis();
    }

    public static DateTime fromMillisUtc(Long millis) {
        return millis == null ? null : new DateTime(millis.longValue());
    }
}
