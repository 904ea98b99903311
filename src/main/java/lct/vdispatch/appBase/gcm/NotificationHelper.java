/*
 * Creates the one high-importance default channel used for notifications, at most once per process
 * on Android O and later. The static flag is set only after the channel call succeeds, so older
 * Android versions or a failure try again on every call.
 */
package lct.vdispatch.appBase.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.Collections;

import lct.vdispatch.appBase.R;

public class NotificationHelper {
    public static final String CHANNEL_ID_DEFAULT = "channel_01";

    /**
     * Process-wide and held only in memory, so it starts false again after each process restart.
     */
    private static boolean sChannelsCreated;

    public static void createNotificationChannels(Context context) {
        if (sChannelsCreated) return;

        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return;

            // Below Android O channels do not exist; the flag stays false and nothing is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(NotificationHelper.CHANNEL_ID_DEFAULT, context.getString(R.string.app_Name), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannels(Collections.singletonList(channel));

                sChannelsCreated = true;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
