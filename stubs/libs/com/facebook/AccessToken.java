// Stand-in for Facebook SDK (no Facebook login service here).
package com.facebook;

import java.io.Serializable;

public final class AccessToken implements Serializable {
    private final String mToken;

    /**
     * Only the token here; the SDK's constructor also takes app and user ids.
     */
    public AccessToken(String token) { mToken = token; }

    public String getToken() { return mToken; }
}
