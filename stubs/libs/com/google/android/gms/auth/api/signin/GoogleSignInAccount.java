// Stand-in for Google Sign-In (no Google sign-in service here): a run or test returns
// createResultIntent(account).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import java.io.Serializable;

public final class GoogleSignInAccount implements Serializable {
    static final String EXTRA_ACCOUNT = "googleSignInAccount";

    private final String mIdToken, mEmail, mDisplayName;

    /**
     * Public here; Play services creates accounts itself.
     */
    public GoogleSignInAccount(String idToken, String email, String displayName) {
        mIdToken = idToken;
        mEmail = email;
        mDisplayName = displayName;
    }

    public String getIdToken() { return mIdToken; }

    public String getEmail() { return mEmail; }

    public String getDisplayName() { return mDisplayName; }

    /** Stand-in helper: the result intent (with RESULT_OK) of a sign-in as this account. */
    public static Intent createResultIntent(GoogleSignInAccount account) {
        return new Intent().putExtra(EXTRA_ACCOUNT, account);
    }
}
