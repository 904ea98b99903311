package lct.vdispatch.appBase.busServices.plexsuss;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import lct.vdispatch.appBase.App;

/**
 * Who a request comes from; PlexsussServiceFactory sends each field as a header. A user id of 0
 * and a null access token mean an anonymous request.
 */
public class Principal {
    private static final String PREFS_NAME = "principal";
    private static final String DEVICE_ID_KEY = "device_id";
    /**
     * Cached for the process, so every Principal made after the first lookup carries the same
     * device id.
     */
    private static volatile String sDeviceId;

    public String device_id;
    public String access_token;
    public long user_id;
    public String client_id;

    /**
     * A principal for this device and app with no user. The device id is the platform's
     * ANDROID_ID, or else a random id kept in preferences; a null context falls back to the App.
     */
    public static Principal create(Context context) {
        if (context == null)
            context = App.getAppContext();
        Principal principal = new Principal();
        // With no context at all, device_id and client_id stay null.
        if (context != null) {
            principal.device_id = getDeviceId(context);
            principal.client_id = context.getPackageName();
        }
        return principal;
    }

    /**
     * Synchronized so two first callers cannot each make and store a different random id.
     */
    private static synchronized String getDeviceId(Context context) {
        if (sDeviceId != null)
            return sDeviceId;

        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            id = prefs.getString(DEVICE_ID_KEY, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                // Stored so a device without ANDROID_ID keeps one id across launches. apply writes
                // in the background; the cache covers this process.
                prefs.edit().putString(DEVICE_ID_KEY, id).apply();
            }
        }
        sDeviceId = id;
        return id;
    }
}
