/*
 * Stand-in for the GCM client library's GCMRegistrar (not served). The push service is a device
 * service that is not rebuilt: register() plays its answer, handing the app's GCMIntentService
 * a REGISTRATION intent with a new registration id for the sender.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // The id is made up here, while the GCM servers issue real ones.
        intent.putExtra("registration_id",
                String.join(",", senderIds) + ":" + UUID.randomUUID());
        context.startService(intent);
    }
}
