/*
 * Stand-in for the Flurry analytics SDK (not served). The analytics service is not rebuilt:
 * this times timed events and records everything it is told, in order, in RECORDS and the log.
 */
package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    public static final List<String> RECORDS = new ArrayList<String>();

    private static String sApiKey;
    private static final Map<String, Long> sTimedEvents = new HashMap<String, Long>();

    private FlurryAgent() {
    }

    private static void record(String entry) {
        RECORDS.add(entry);
        Log.d(TAG, entry);
    }

    public static void setVersionName(String version) {
        record("version " + version);
    }

    public static void setUserId(String userId) {
        record("userId " + userId);
    }

    public static void onStartSession(Context context) {
        record("session start " + sApiKey);
    }

    public static void onEndSession(Context context) {
        record("session end " + sApiKey);
    }

    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        if (timed)
            sTimedEvents.put(event, SystemClock.elapsedRealtime());
        record("event " + event + " " + params + (timed ? " timed" : ""));
    }

    public static void endTimedEvent(String event) {
        Long start = sTimedEvents.remove(event);
        if (start != null)
            record("end " + event + " " + (SystemClock.elapsedRealtime() - start) + "ms");
    }

    public static void onPageView() {
        record("pageview");
    }

    /**
     * These options are ignored in this stub, unlike the Flurry SDK, which applies them; only
     * build has an effect, setting the key and recording init.
     */
    public static class Builder {

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withPulseEnabled(boolean enabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public void build(Context context, String apiKey) {
            sApiKey = apiKey;
            record("init " + apiKey);
        }
    }
}
