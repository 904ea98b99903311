// Stand-in for Play services (no Play services app here): Serializable to travel in the SMS
// broadcast.
package com.google.android.gms.common.api;

import java.io.Serializable;

public final class Status implements Serializable {
    private final int mStatusCode;

    public Status(int statusCode) { mStatusCode = statusCode; }

    public int getStatusCode() { return mStatusCode; }
}
