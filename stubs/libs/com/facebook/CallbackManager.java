// Stand-in for Facebook SDK (no Facebook login service here): hands a login result to the callback
// that LoginManager registered; RESULT_OK with a token is a success, anything else a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.HashMap;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() { return new Impl(); }
    }

    final class Impl extends HashMap<Integer, FacebookCallback<LoginResult>> implements CallbackManager {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            FacebookCallback<LoginResult> callback = get(requestCode);
            if (callback == null) return false;
            AccessToken token = data == null ? null : (AccessToken) data.getSerializableExtra(LoginManager.EXTRA_TOKEN);
            // Never calls onError, unlike the SDK, which reports login failures there.
            if (resultCode == Activity.RESULT_OK && token != null) callback.onSuccess(new LoginResult(token));
            else callback.onCancel();
            return true;
        }
    }
}
