// Stand-in for Google Sign-In (no Google sign-in service here): keeps the server client id.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String mServerClientId;

    private GoogleSignInOptions(String serverClientId) { mServerClientId = serverClientId; }

    public static final class Builder {
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) { mServerClientId = options.mServerClientId; }

        public Builder requestIdToken(String serverClientId) { mServerClientId = serverClientId; return this; }

        /**
         * Requests nothing in this stub, unlike Google Sign-In, which adds the email scope.
         */
        public Builder requestEmail() { return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(mServerClientId); }
    }
}
