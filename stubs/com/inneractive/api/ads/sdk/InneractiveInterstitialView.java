/*
 * Stand-in for the Inneractive interstitial (an ad service, not rebuilt): loadAd fills with a plain
 * placeholder ad, answering on the main thread after the call returns, and showAd shows it in a
 * dialog. A test may set noFill or silent to make it answer with no fill or not at all.
 */
package com.inneractive.api.ads.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InneractiveInterstitialView {

    public static boolean noFill;
    public static boolean silent;

    public interface InneractiveInterstitialAdListener {
        void inneractiveInterstitialLoaded(InneractiveInterstitialView view);

        void inneractiveInterstitialFailed(InneractiveInterstitialView view, InneractiveErrorCode errorCode);

        void inneractiveDefaultInterstitialLoaded(InneractiveInterstitialView view);

        void inneractiveInterstitialShown(InneractiveInterstitialView view);

        void inneractiveInterstitialClicked(InneractiveInterstitialView view);

        void inneractiveInterstitialDismissed(InneractiveInterstitialView view);

        void inneractiveAdWillOpenExternalApp(InneractiveAdView view);

        void inneractiveInternalBrowserDismissed(InneractiveAdView view);

        void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView view);
    }

    private final Context context;
    private InneractiveInterstitialAdListener listener;
    private boolean ready;

    public InneractiveInterstitialView(Context context, String appId) {
        this.context = context;
    }

    public void setInterstitialAdListener(InneractiveInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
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
                    listener.inneractiveInterstitialLoaded(InneractiveInterstitialView.this);
                } else {
                    listener.inneractiveInterstitialFailed(InneractiveInterstitialView.this, InneractiveErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        new AlertDialog.Builder(context).setTitle("Inneractive").setMessage("Placeholder ad")
                .setPositiveButton(android.R.string.ok, null).show();
        if (listener != null) {
            listener.inneractiveInterstitialShown(this);
        }
    }
}
