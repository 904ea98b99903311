// Stand-in for Facebook SDK (no Facebook login service here).
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) { mAccessToken = accessToken; }

    public AccessToken getAccessToken() { return mAccessToken; }
}
