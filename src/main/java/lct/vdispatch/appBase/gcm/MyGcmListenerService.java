/*
 * Handles incoming push messages by their "T" value. With no type, the "message" text becomes a
 * notification; "JD1" parses the JSON in "D" into TripDetailsResponseModel and saves it through
 * AppDataHelper; "MSG" shows the "D" text as a notification, but only when the app has no
 * foreground activity. Other types are ignored, and any exception, such as malformed JSON, is
 * printed and dropped.
 */
package lct.vdispatch.appBase.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

import lct.vdispatch.appBase.App;
import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.bookCab.BookCabActivity;
import lct.vdispatch.appBase.busServices.AppDataHelper;
import lct.vdispatch.appBase.busServices.GsonFactory;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripDetailsResponseModel;

public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A null bundle is ignored outright.
        if (data == null) return;

        try {
            String jsonType = data.getString("T");

            // A missing or empty type falls back to the plain message; sendNotification drops it
            // if that text is empty too.
            if (TextUtils.isEmpty(jsonType)) {
                sendNotification(data.getString("message"));
                return;
            }

            switch (jsonType) {
                case "JD1": {
                    String jsondata = data.getString("D");

                    Gson gson = GsonFactory.create();
                    TripDetailsResponseModel responseModel = gson.fromJson(jsondata, TripDetailsResponseModel.class);

                    // Gson yields null for a null "D" string, so a message without data stops
                    // here.
                    if (responseModel == null || responseModel.trip == null)
                        return;

                    // for these statuses the trip details are only saved when drivers are present
                    switch (responseModel.trip.status) {
                        // For statuses 4, 5 and 7, a null or empty drivers list means nothing is
                        // saved; every other status is saved as is.
                        case 4:
                        case 5:
                        case 7:
                            if (responseModel.drivers == null || responseModel.drivers.size() == 0) {
                                return;
                            }
                            break;
                    }

                    AppDataHelper.saveTripDetailsResponseModel(responseModel);
                    return;
                }
                case "MSG": {
                    // While an activity is in the foreground the message is dropped, not shown.
                    if (App.getAppContext().hasForegroundActivities()) {
                        return;
                    }

                    sendNotification(data.getString("D"));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty text posts nothing; tapping the notification opens BookCabActivity with CLEAR_TOP, and
     * FLAG_ONE_SHOT lets the pending intent fire once.
     */
    private void sendNotification(@Nullable String message) {
        if (TextUtils.isEmpty(message))
            return;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            Log.e(TAG, "NOTIFICATION_SERVICE not available");
            return;
        }

        Intent intent = new Intent(this, BookCabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android O and later this channel must already exist; registerPushNotification creates
        // it through NotificationHelper.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NotificationHelper.CHANNEL_ID_DEFAULT)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_Name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // Id 0 is reused, so each new message replaces the previous notification.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
