package lct.vdispatch.appBase.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import lct.vdispatch.appBase.R;

/**
 * Error dialogs for network and unknown failures. A null or finishing context shows nothing.
 */
public class DialogUtils {

    /** Shows the internet error and returns true when there is no connected network. */
    public static boolean showErrorIfInternetNotAvailable(Context context) {
        if (isInternetAvailable(context))
            return false;
        showErrorInternet(context);
        return true;
    }

    public static void showErrorUnknown(Context context) {
        show(context, R.string.error_unknown);
    }

    public static void showErrorInternet(Context context) {
        show(context, R.string.error_no_internet);
    }

    /** The internet error when not connected, else the unknown error. */
    public static void showErrorInternetOrUnknown(Context context) {
        if (isInternetAvailable(context))
            showErrorUnknown(context);
        else
            showErrorInternet(context);
    }

    @SuppressWarnings("deprecation")
    private static boolean isInternetAvailable(Context context) {
        // No context counts as offline. showErrorIfInternetNotAvailable then returns true, yet
        // show draws nothing.
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is not yet connected also counts as offline.
        return info != null && info.isConnected();
    }

    private static void show(Context context, int messageId) {
        // The dialog's window needs a live activity, so a finishing one gets no dialog.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing()))
            return;
        // Builds and shows a dialog, so it must run on the main thread.
        new AlertDialog.Builder(context)
                .setTitle(R.string.error_dialog_title)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
