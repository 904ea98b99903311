package lct.vdispatch.appBase.utils;

public class NumberUtils {

    /** The value, or def when it is null. */
    public static double valueOf(Double value, double def) {
        // Unboxes only when not null, so a null never throws.
        return value != null ? value : def;
    }
}
