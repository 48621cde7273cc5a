/*
 * Stand-in for the GCM client library's GCMBaseIntentService (not served). The push service
 * hands its results to the app's service as intents: REGISTRATION with "registration_id",
 * "unregistered" or "error", and RECEIVE with the message extras. This base class turns each
 * into the matching callback.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK =
            "com.google.android.c2dm.intent.REGISTRATION";
    public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String regId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            if (regId != null) {
                onRegistered(context, regId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else {
                // Every error goes straight to onError, while the library first retries
                // SERVICE_NOT_AVAILABLE with backoff.
                onError(context, intent.getStringExtra("error"));
            }
        } else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
            onMessage(context, intent);
        }
    }
}
