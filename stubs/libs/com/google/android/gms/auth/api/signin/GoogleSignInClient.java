// Stand-in for Google Sign-In (no Google sign-in service here): the sign-in intent (no answering
// activity) carries the server client id.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) { mOptions = options; }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SERVER_CLIENT_ID, mOptions.mServerClientId);
    }

    /** Nothing stays signed in here. */
    public Task<Void> signOut() { return Task.forResult(null); }
}
