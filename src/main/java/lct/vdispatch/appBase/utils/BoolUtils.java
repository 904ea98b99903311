package lct.vdispatch.appBase.utils;

public class BoolUtils {

    /** Null counts as false. */
    public static boolean isTrue(Boolean value) {
        // Unboxing happens only after the null check, so it cannot throw.
        return value != null && value;
    }
}
