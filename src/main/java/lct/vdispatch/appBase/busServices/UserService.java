package lct.vdispatch.appBase.busServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import lct.vdispatch.appBase.busServices.plexsuss.Principal;
import lct.vdispatch.appBase.busServices.plexsuss.models.AppStartResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.SettingsResponse;
import lct.vdispatch.appBase.busServices.plexsuss.models.UserResponse;

/**
 * Keeps the signed-in user and the server settings, in memory and as JSON in SharedPreferences so
 * they survive a restart, and builds the request Principal. Methods are synchronized so background
 * threads can read while the main thread saves.
 */
public class UserService {
    private static final String PREFS_NAME = "user_service";
    private static final String USER_KEY = "current_user";
    private static final String SETTINGS_KEY = "settings";

    /**
     * volatile so that other threads see the instance created by init.
     */
    private static volatile UserService sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final Gson mGson = GsonFactory.create();
    private UserResponse mCurrentUser;
    private SettingsResponse mSettings;

    /**
     * Creates the instance and reads back what was stored; calling it again re-reads the store.
     */
    public static void init(Context context) {
        // The application context is kept, so no Activity is held. getInstance returns null until
        // this runs.
        sInstance = new UserService(context.getApplicationContext());
    }

    public static UserService getInstance() {
        return sInstance;
    }

    private UserService(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mCurrentUser = read(USER_KEY, UserResponse.class);
        // A missing or unreadable stored value leaves the field null.
        mSettings = read(SETTINGS_KEY, SettingsResponse.class);
    }

    /**
     * Null when nobody is signed in.
     */
    public synchronized UserResponse getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Stores the user, or signs out with null. A user without an access token keeps the stored
     * token when it is the same account, as some answers leave the token out.
     */
    public synchronized void saveCurrentUser(UserResponse user) {
        // The stored token is kept only for the same user id. Another account without a token
        // stays without one, so isLoggedIn is false for it.
        if (user != null && TextUtils.isEmpty(user.access_token) && mCurrentUser != null && mCurrentUser.id == user.id)
            user.access_token = mCurrentUser.access_token;
        mCurrentUser = user;
        // Storing null removes the key, so a sign-out also holds after a restart.
        write(USER_KEY, user);
    }

    public synchronized boolean isLoggedIn() {
        return mCurrentUser != null && !TextUtils.isEmpty(mCurrentUser.access_token);
    }

    /**
     * Null until the first app start has answered.
     */
    public synchronized SettingsResponse getSettings() {
        return mSettings;
    }

    public synchronized void saveSettings(SettingsResponse settings) {
        mSettings = settings;
        write(SETTINGS_KEY, settings);
    }

    /**
     * Stores the settings and, when the answer has one, the user; an authentication failure drops
     * the stored user instead.
     */
    public synchronized void saveAppStartResponse(AppStartResponseModel response, boolean authenticationFailed) {
        if (response == null)
            return;
        if (response.settings != null)
            saveSettings(response.settings);
        // An authentication failure wins even when the answer carries a user.
        if (authenticationFailed)
            saveCurrentUser(null);
        else if (response.user != null)
            saveCurrentUser(response.user);
    }

    /**
     * The principal of this device for the given user; a null user gives an anonymous one. A null
     * context uses the application context.
     */
    public Principal getPrincipal(Context context, UserResponse user) {
        // Not synchronized; the user is read beforehand through the synchronized getter.
        Principal principal = Principal.create(context != null ? context : mContext);
        if (user != null) {
            principal.user_id = user.id;
            principal.access_token = user.access_token;
        }
        return principal;
    }

    /**
     * Never null; without a signed-in user it carries no user id or access token.
     */
    public Principal getCurrentPrincipal(Context context) {
        return getPrincipal(context, getCurrentUser());
    }

    private <T> T read(String key, Class<T> cls) {
        String json = mPrefs.getString(key, null);
        // An empty stored string counts as absent, like a missing key.
        if (TextUtils.isEmpty(json))
            return null;
        try {
            return mGson.fromJson(json, cls);
        } catch (Exception e) {
            // A stored value that no longer parses counts as absent.
            e.printStackTrace();
            return null;
        }
    }

    private void write(String key, Object value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (value == null)
            editor.remove(key);
        else
            editor.putString(key, mGson.toJson(value));
        // apply writes in the background; the fields in memory are what this process reads.
        editor.apply();
    }
}
