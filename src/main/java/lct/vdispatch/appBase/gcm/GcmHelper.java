/*
 * Keeps the push registration token and a "sent to server" flag in private shared preferences, and
 * uploads the token to the server through a profile update call. registerPushNotification either
 * retries the upload of an already stored token or starts MyRegIntentService to fetch one; that
 * service hands the token to storeToken, which saves it, clears the sent flag, cancels any upload
 * in flight and starts a new one. At most one upload is tracked in mSendingTokenToServerCall, and
 * its callbacks clear the field only when it still holds that same call.
 */
package lct.vdispatch.appBase.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import lct.vdispatch.appBase.App;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUpdateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUpdateResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.UserResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GcmHelper {
    /**
     * Created eagerly; with the constructor private, getInstance is the only way to reach it.
     */
    private static final GcmHelper sInstance = new GcmHelper();

    private GcmHelper() {
    }

    @NonNull
    public static GcmHelper getInstance() {
        return sInstance;
    }

    private final static String TAG = "GcmHelper";

    /**
     * Only SUCCESS counts, so any other result from Play services stops registration quietly.
     */
    private static boolean isGooglePlayServicesAvailable(@NonNull Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Token and sent flag live together in this file; storeToken writes both at once, so a new
     * token always starts as not sent.
     */
    private static final String SHARED_PREFERENCE_NAME = "GcmHelper";
    private static final String TOKEN_KEY = "token";
    private static final String SENT_KEY = "sent";

    @NonNull
    private static SharedPreferences getPref(@Nullable Context context) {
        // A null context falls back to the application context, which is why every public method
        // here accepts null.
        if (context == null) context = App.getAppContext();
        return context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    public String getToken(@Nullable Context context) {
        // Null when no token was ever stored or after storeToken(null) cleared it.
        return getPref(context).getString(TOKEN_KEY, null);
    }

    public void registerPushNotification(@Nullable Context context) {
        registerPushNotification(context, false);
    }

    /**
     * With refreshToken true the stored token is wiped and the service is asked to fetch a new
     * one; with false and a token already stored, only the upload is retried (a no-op if already
     * sent) and the service is not started.
     */
    public void registerPushNotification(@Nullable Context context, boolean refreshToken) {
        NotificationHelper.createNotificationChannels(context);
        try {
            if (context == null) context = App.getAppContext();

            if (!isGooglePlayServicesAvailable(context))
                return;

            if (refreshToken) storeToken(context, null);
            else if (!TextUtils.isEmpty(getToken(context))) {
                sendTokenToServer(context);
                return;
            }

            Intent intent = new Intent(context, MyRegIntentService.class);

            if (refreshToken) intent.putExtra(MyRegIntentService.REFRESH_TOKEN_KEY, true);

            context.startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancelling first matters: the cancelled call's callback then sees the field no longer
     * matches it and cannot set the flag back to true; commit writes the false flag to disk before
     * returning.
     */
    public void maskAsNotSentTokenToServer(@Nullable Context context) {
        cancelSendingToken();
        getPref(context)
                .edit()
                .putBoolean(SENT_KEY, false)
                .commit();
    }

    /**
     * Storing the same token is a no-op that keeps the sent flag; e.g. with "abc" stored, storing
     * "abc" does nothing, while storing "xyz" cancels the upload, saves "xyz" unsent and sends it.
     */
    void storeToken(@Nullable Context context, @Nullable String token) {
        SharedPreferences prefs = getPref(context);
        String existsToken = prefs.getString(TOKEN_KEY, null);

        if (TextUtils.equals(token, existsToken)) return;

        cancelSendingToken();

        prefs
                .edit()
                .putString(TOKEN_KEY, token)
                .putBoolean(SENT_KEY, false)
                .commit();

        // A null or empty token only clears the stored value; nothing is sent.
        if (!TextUtils.isEmpty(token)) sendTokenToServer(context);
    }

    /**
     * Non-null while an upload is running, which makes sendTokenToServer return early.
     */
    @Nullable
    private Call<ProfileUpdateResponseModel> mSendingTokenToServerCall;

    /**
     * Uploads only when no call is in flight, a current user exists, a non-empty token is stored,
     * the sent flag is false, and the request built from the context carries a non-empty
     * device_push_token.
     */
    private void sendTokenToServer(@Nullable final Context context) {
        if (mSendingTokenToServerCall != null) return;

        UserResponse user = UserService.getInstance().getCurrentUser();

        if (user == null) return;

        final SharedPreferences prefs = getPref(context);

        final String token = prefs.getString(TOKEN_KEY, null);

        if (TextUtils.isEmpty(token) || prefs.getBoolean(SENT_KEY, false)) return;

        cancelSendingToken();

        ProfileUpdateRequestModel request = new ProfileUpdateRequestModel();
        request.init(context);
        if (TextUtils.isEmpty(request.device_push_token)) return;

        // The call is authenticated with the principal built for the current user.
        mSendingTokenToServerCall = PlexsussServiceFactory
                .create(UserService.getInstance().getPrincipal(context, user))
                .profileUpdate(request);

        mSendingTokenToServerCall.enqueue(new Callback<ProfileUpdateResponseModel>() {
            @Override
            public void onResponse(Call<ProfileUpdateResponseModel> call, Response<ProfileUpdateResponseModel> response) {
                try {
                    ProfileUpdateResponseModel model = response.body();
                    // Any code other than 1 counts as failure and leaves the flag false, so the
                    // next registerPushNotification retries.
                    if (model == null || model.code != 1) {
                        if (response.errorBody() != null) Log.e(TAG, response.errorBody().toString());
                        return;
                    }

                    // The cached user is replaced only when the returned user has the same id as
                    // the one signed in.
                    UserResponse user = UserService.getInstance().getCurrentUser();
                    if (user != null && user.id == response.body().user.id)
                        UserService.getInstance().saveCurrentUser(response.body().user);

                    // only mark as sent if this is still the active call and the token hasn't changed
                    if (mSendingTokenToServerCall != call || !TextUtils.equals(token, getToken(context)))
                        return;

                    prefs
                            .edit()
                            .putBoolean(SENT_KEY, true)
                            .apply();

                } catch (Exception e) {
                    Log.e(TAG, "send token", e);
                } finally {
                    // Clearing only when the field still holds this call keeps a newer upload,
                    // started after a cancel, from being forgotten.
                    if (mSendingTokenToServerCall == call) mSendingTokenToServerCall = null;
                }
            }

            @Override
            public void onFailure(Call<ProfileUpdateResponseModel> call, Throwable t) {
                // Failure, including cancellation, leaves the sent flag false so a later call can
                // try again.
                if (mSendingTokenToServerCall == call) mSendingTokenToServerCall = null;
            }
        });
    }

    private void cancelSendingToken() {
        if (mSendingTokenToServerCall != null) {
            mSendingTokenToServerCall.cancel();
            mSendingTokenToServerCall = null;
        }
    }
}
