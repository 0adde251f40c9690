/*
 * Stand-in for the Flurry native ad (an ad service, not rebuilt): fetchAd fills with a plain
 * placeholder ad, answering on the main thread after the call returns. A test may set noFill or
 * silent to make it answer with no fill or not at all.
 */
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FlurryAdNative {

    public static boolean noFill;
    public static boolean silent;

    private final String adSpace;
    private FlurryAdNativeListener listener;
    private boolean ready;

    public FlurryAdNative(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        if (silent) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = !noFill;
                if (listener == null) {
                    return;
                }
                if (ready) {
                    listener.onFetched(FlurryAdNative.this);
                } else {
                    listener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, 1);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public String getHeadline() {
        return "Placeholder ad (" + adSpace + ")";
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
