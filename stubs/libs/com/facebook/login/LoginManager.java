// Stand-in for Facebook SDK (no Facebook login service here): the login intent (no answering
// activity) is started for result; a run or test returns createResultIntent(token).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_TOKEN = "accessToken";
    public static final int REQUEST_CODE = 0xface;
    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() { return sInstance; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).put(REQUEST_CODE, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Starts an intent nothing answers, where the SDK opens its own login screen.
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    /** Stand-in helper: the result intent (with RESULT_OK) of a login with this token. */
    public static Intent createResultIntent(AccessToken token) { return new Intent().putExtra(EXTRA_TOKEN, token); }
}
