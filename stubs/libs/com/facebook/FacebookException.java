// Stand-in for Facebook SDK (no Facebook login service here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}
