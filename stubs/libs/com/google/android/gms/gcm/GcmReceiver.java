// Stand-in for GCM's receiver (no Google cloud messaging here): hands a c2dm broadcast's message
// to the app's listener service, the one registered for the broadcast's action.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction()).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(service, 0);
        if (found.isEmpty()) return;
        if (intent.getExtras() != null) service.putExtras(intent.getExtras());
        context.startService(service.setClassName(context, found.get(0).serviceInfo.name));
    }
}
