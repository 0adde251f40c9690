/*
 * Stand-in for the Flurry analytics SDK (an outside service): keeps the session's key and its open
 * timed events in memory, logs each call, and sends nothing.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FlurryAgent {

    private static String apiKey;
    private static final Set<String> openEvents = new LinkedHashSet<>();

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context) {
        Log.d("FlurryAgent", "session started with key " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.d("FlurryAgent", "session ended");
    }

    public static void logEvent(String event, boolean timed) {
        if (timed) {
            openEvents.add(event);
        }
        Log.d("FlurryAgent", "event " + event);
    }

    public static void endTimedEvent(String event) {
        if (openEvents.remove(event)) {
            Log.d("FlurryAgent", "event ended " + event);
        }
    }
}
