package lct.vdispatch.appBase.utils;

public class ThrowUtils {

    /** The throwable itself when it is an Exception, else wrapped in one. */
    public static Exception toException(Throwable t) {
        // An Error, such as OutOfMemoryError, becomes the cause of a new Exception.
        return t instanceof Exception ? (Exception) t : new Exception(t);
    }
}
