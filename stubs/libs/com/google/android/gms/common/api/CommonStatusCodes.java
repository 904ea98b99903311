// Stand-in for Google Play services (play-services-basement): the status code the SMS receiver
// compares.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
}
