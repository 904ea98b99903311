// Stand-in for SMS Retriever API (no Play services app here): starting it does nothing.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;

public final class SmsRetrieverClient {
    /**
     * Succeeds at once and listens for nothing, unlike Play services, which waits for a matching
     * SMS.
     */
    public Task<Void> startSmsRetriever() { return Task.forResult(null); }
}
