package lct.vdispatch.appBase.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Small platform helpers.
 */
public class Utils {

    /** True when the GPS or the network location provider is enabled. */
    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null)
            return false;
        return isProviderEnabled(lm, LocationManager.GPS_PROVIDER) || isProviderEnabled(lm, LocationManager.NETWORK_PROVIDER);
    }

    private static boolean isProviderEnabled(LocationManager lm, String provider) {
        // A check that throws counts as a disabled provider.
        try {
            return lm.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    public static float dp2Px(float dp, Context context) {
        // For example, 16 dp at density 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Opens the dialer with the number; calls it directly only when call is true (that needs the
     * CALL_PHONE permission). Throws when no app handles the intent.
     */
    public static void openPhoneApp(Context context, String phone, boolean call) {
        // The number is appended as given, so "+15551234" becomes "tel:+15551234".
        Intent intent = new Intent(call ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True when Play services are usable; otherwise shows Google's resolution dialog if the error
     * is user-resolvable and returns false.
     */
    public static boolean checkPlayServicesWithUi(Activity activity, int requestCode) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability.isGooglePlayServicesAvailable(activity);
        if (code == ConnectionResult.SUCCESS)
            return true;
        // Errors the user cannot resolve show nothing; the caller only gets false.
        if (availability.isUserResolvableError(code)) {
            // The dialog's outcome comes back to the activity's onActivityResult with requestCode.
            Dialog dialog = availability.getErrorDialog(activity, code, requestCode);
            if (dialog != null)
                dialog.show();
        }
        return false;
    }
}
