package lct.vdispatch.appBase.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import lct.vdispatch.appBase.R;

/**
 * Back handling that asks for a second press: the first press shows a toast, a second one within
 * 2 seconds finishes the activity.
 */
public class DoubleBackPressedToExitHelper {

    private static final long EXIT_INTERVAL_MILLIS = 2000;

    private boolean mIsPressedOnce;
    private long mPressedAt;

    public void onBackPressed(Activity activity) {
        // elapsedRealtime is monotonic, so changing the wall clock cannot skew the 2-second
        // window.
        long now = SystemClock.elapsedRealtime();
        if (mIsPressedOnce && now - mPressedAt < EXIT_INTERVAL_MILLIS) {
            mIsPressedOnce = false;
            activity.finish();
            return;
        }
        // A second press that comes too late counts as a new first press: the toast shows again
        // and the window restarts.
        mIsPressedOnce = true;
        mPressedAt = now;
        Toast.makeText(activity, R.string.double_back_to_exit, Toast.LENGTH_SHORT).show();
    }
}
