/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (not served). The push service
 * broadcasts its REGISTRATION and RECEIVE intents to the app; this receiver hands each on to the
 * app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Takes no wake lock, unlike the library.
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
