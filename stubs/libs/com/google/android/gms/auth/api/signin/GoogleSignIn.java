// Stand-in for Google Sign-In (no Google sign-in service here): the account comes back in the
// result intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** Status code of a result without an account (cancelled). */
    public static final int STATUS_NO_ACCOUNT = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Object account = data == null ? null : data.getSerializableExtra(GoogleSignInAccount.EXTRA_ACCOUNT);
        return account == null ? Task.<GoogleSignInAccount>forException(new ApiException(STATUS_NO_ACCOUNT))
                : Task.forResult((GoogleSignInAccount) account);
    }
}
