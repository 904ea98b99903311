// Stand-in for Play services (no Play services app here): a failed Google sign-in result.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int mStatusCode;

    /**
     * Takes a bare code; the Play services class takes a Status.
     */
    public ApiException(int statusCode) {
        super("status " + statusCode);
        mStatusCode = statusCode;
    }

    public int getStatusCode() { return mStatusCode; }
}
