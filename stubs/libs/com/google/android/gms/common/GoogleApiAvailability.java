// Stand-in for Play services (no Play services app here): availability is always SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() { return sInstance; }

    public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }

    /** No error here is one the user could fix. */
    public boolean isUserResolvableError(int errorCode) { return false; }

    /** No dialog: there is nothing to repair. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) { return null; }
}
