package lct.vdispatch.appBase.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * When the instance id changes, the stored token is dropped and registration runs again with a
 * forced refresh.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        // Acquire the new token
        // send it to our app server
        try {
            // Do not update the token here
            // But remove the token
            GcmHelper.getInstance().storeToken(this, null);

            // and perform registration again
            Intent intent = new Intent(this, MyRegIntentService.class);
            intent.putExtra(MyRegIntentService.REFRESH_TOKEN_KEY, true);
            startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
