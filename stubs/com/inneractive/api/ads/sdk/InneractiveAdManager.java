/*
 * Stand-in for the Inneractive ad SDK's set-up (an ad service, not rebuilt).
 */
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.util.Log;

public class InneractiveAdManager {
    public static void initialize(Context context) {
        Log.d("InneractiveAdManager", "initialized");
    }
}
