// Stand-in for SMS Retriever API (no Play services app here): nothing reads SMS; a run or test
// sends createRetrievedIntent(text) as a broadcast.
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";

    public static SmsRetrieverClient getClient(Context context) { return new SmsRetrieverClient(); }

    /** Stand-in helper: the broadcast of a retrieved SMS with this text. */
    public static Intent createRetrievedIntent(String message) {
        return new Intent(SMS_RETRIEVED_ACTION).putExtra(EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(EXTRA_SMS_MESSAGE, message);
    }
}
