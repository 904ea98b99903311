/*
 * One Runnable is reposted to a main-thread Handler and shows a prefix one character longer on
 * each run until the whole text is shown; onDone runs one delay after the last character.
 */
package lct.vdispatch.appBase.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

/**
 * View helpers.
 */
public class AppViewUtils {

    /**
     * Types text into the view one character every delayMillis (main thread), then runs onDone.
     */
    public static void setTextAnimation(final TextView view, String text, final int delayMillis, final Runnable onDone) {
        final String value = text == null ? "" : text;
        final Handler handler = new Handler(Looper.getMainLooper());
        view.setText("");
        handler.postDelayed(new Runnable() {
            // Kept in the Runnable, which reposts itself, so the count carries from run to run;
            // null or empty text reaches onDone after a single delay.
            private int mCount;

            @Override
            public void run() {
                if (mCount < value.length()) {
                    mCount++;
                    view.setText(value.substring(0, mCount));
                    if (view instanceof EditText)
                        ((EditText) view).setSelection(mCount);
                    handler.postDelayed(this, delayMillis);
                } else if (onDone != null) {
                    onDone.run();
                }
            }
        }, delayMillis);
    }
}
