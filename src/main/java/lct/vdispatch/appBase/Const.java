/*
 * Shared constants: the app version number, the default map zoom, the booking lead time and the
 * payment method keys.
 */
package lct.vdispatch.appBase;

public class Const {
    public final static int APP_VERSION = 6;

    public final static float MAP_DEFAULT_ZOOM = 15f;

    public static final int MIN_MINUTES_BOOK_LATER = 15;

    public final static String PAYMENT_METHOD_CASH = "cash";
    public final static String PAYMENT_METHOD_STRIPE = "stripe";
}
