/*
 * Fetches a push token off the main thread: onHandleIntent returns if a token is already stored,
 * otherwise starts RegAsyncTask with the refresh flag. The task optionally deletes the old token,
 * then asks InstanceID for one using the sender id resource, and onPostExecute passes a non-empty
 * result to GcmHelper.storeToken, which saves and uploads it.
 */
package lct.vdispatch.appBase.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import lct.vdispatch.appBase.App;
import lct.vdispatch.appBase.R;

public class MyRegIntentService extends IntentService {
    private final static String TAG = "MyRegIntentService";

    public MyRegIntentService() {
        super("MyRegIntentService");
    }

    public final static String REFRESH_TOKEN_KEY = "refresh-token-key";

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String existsToken = GcmHelper.getInstance().getToken(context);

        // Refresh callers clear the stored token with storeToken(null) first, so refresh requests
        // get past this check.
        if(!TextUtils.isEmpty(existsToken)) {
            return;
        }

        boolean refreshToken = intent.getBooleanExtra(REFRESH_TOKEN_KEY, false);

        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial default queue.
        new RegAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, refreshToken);
    }

    private static class RegAsyncTask extends AsyncTask<Boolean, Void, String> {
        @Override
        protected String doInBackground(Boolean... params) {
            String token = null;

            try {
                Context context = App.getAppContext();
                String senderId = context.getString(R.string.gcm_defaultSenderId);

                InstanceID instanceID = InstanceID.getInstance(context);

                // params[0] is the refresh flag; deleting first forces InstanceID to issue a fresh
                // token.
                if(params[0]) instanceID.deleteToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            } catch (Exception ex) {
                // Network or registration errors leave token null, so onPostExecute stores
                // nothing.
                ex.printStackTrace();
            }

            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            try {
                if(!TextUtils.isEmpty(token)) GcmHelper.getInstance().storeToken(App.getAppContext(), token);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
