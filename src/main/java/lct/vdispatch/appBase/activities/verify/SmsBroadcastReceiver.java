/*
 * Listens for SMS Retriever broadcasts and forwards a 6-digit code to VerificationActivity. It
 * acts only when every check passes: the action matches, extras exist, the status is SUCCESS and
 * there is a message text.
 */
package lct.vdispatch.appBase.activities.verify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and hands the first 6-digit number of the message to
 * VerificationActivity as the verification code.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    /**
     * The word boundaries keep digits inside longer numbers from matching: "code 123456." gives
     * 123456, while "1234567" gives nothing.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("\\b(\\d{6})\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
            return;

        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        Object status = extras.get(SmsRetriever.EXTRA_STATUS);
        // A timeout or any other non-success status, or a missing status, ends processing
        // silently.
        if (!(status instanceof Status) || ((Status) status).getStatusCode() != CommonStatusCodes.SUCCESS)
            return;

        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (message == null)
            return;

        Matcher matcher = CODE_PATTERN.matcher(message);
        // Only the first match is used; a message with no match saves nothing.
        if (matcher.find())
            VerificationActivity.saveSmsVerificationCode(context, matcher.group(1));
    }
}
