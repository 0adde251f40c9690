/*
 * Loads an Inneractive interstitial for an ad waterfall, then caches it, shows it, or hands the
 * request to the next provider. loadAd creates a fresh view, attaches a listener and starts a
 * timeout timer; the first of a real load, a failure, a default ad or the timeout claims the
 * request through adHandled and timedOut under this controller's lock. A ready ad is kept for
 * showAd when the request is cached, or shown at once when the waterfall allows the ia handler.
 * Failures, default ads, unready ads and the timeout call waterfall.advance with attempt + 1.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;

import java.util.Timer;
import java.util.TimerTask;

import o.kc;
import o.kn;

public class InneractivePopController extends AdProvider {

    /**
     * Static, so it is shared by all instances and the SDK is initialized only on the first load
     * in the process.
     */
    private static boolean sdkInitialized = false;
    /**
     * Replaced on every loadAd; showAd uses the latest one.
     */
    private InneractiveInterstitialView interstitialView;
    private Timer timeoutTimer;
    /**
     * Set by the first callback or by the timer respectively, and not cleared in this class.
     */
    private boolean adHandled = false;
    private boolean timedOut = false;

    @Override
    protected boolean loadAd(final Activity activity,
                             final Bundle bundle,
                             final int attempt,
                             final WaterfallListener waterfall) {
        kn.ˊ(activity, "Inneractive: loading ad...", false);

        if (!sdkInitialized) {
            InneractiveAdManager.initialize(activity);
            sdkInitialized = true;
        }

        interstitialView = new InneractiveInterstitialView(activity, "INNERACTIVE_APP_ID");

        interstitialView.setInterstitialAdListener(new InneractiveInterstitialView.InneractiveInterstitialAdListener() {
            @Override
            public void inneractiveInterstitialLoaded(InneractiveInterstitialView view) {
                try {
                    if (timeoutTimer != null) {
                        try {
                            timeoutTimer.cancel();
                        } catch (Throwable ignore) {
                        }
                    }

                    // Only the first of loaded, failed, default or timeout acts. The rest return
                    // here. The timer thread checks and sets under the same lock.
                    synchronized (InneractivePopController.this) {
                        if (timedOut || adHandled) {
                            return;
                        }

                        adHandled = true;
                    }
                    if (interstitialView != null) {
                        interstitialView.setInterstitialAdListener(null);
                    }

                    // An unready view counts as a failure: the throw reaches the catch below,
                    // which advances, while the timer will not because adHandled is already set.
                    if (!interstitialView.isReady()) {
                        kn.ˊ(activity, "Inneractive: interstitial is not ready!", false);
                        throw new RuntimeException("Innerative: interstitial is not ready!");
                    }

                    // A cached request registers this controller so that a later showAd can
                    // display the view.
                    if (hasCachedAd(bundle)) {
                        kn.ˊ(activity, "Inneractive: precached!", false);
                        AdProvider.setInstance(InneractivePopController.this);
                    } else if (waterfall.isEnabled(activity, bundle, "ia")) {
                        // kc.beforeInneractiveShow is called before every show, here and in showAd.
                        kc.beforeInneractiveShow(activity);

                        interstitialView.showAd();
                    }
                } catch (Throwable error) {
                    // Any failure after the request is claimed advances here, since no other path
                    // will.
                    if (interstitialView != null) {
                        interstitialView.setInterstitialAdListener(null);
                    }

                    kn.ˊ(activity, "Inneractive: unexpected error!", false);
                    waterfall.advance(activity, bundle, attempt + 1);
                }
            }

            @Override
            public void inneractiveInterstitialFailed(InneractiveInterstitialView view, InneractiveErrorCode errorCode) {
                // A failed load passes the request on with the next attempt; attempt 0, for
                // example, becomes 1.
                try {
                    if (timeoutTimer != null) {
                        try {
                            timeoutTimer.cancel();
                        } catch (Throwable ignore) {
                        }
                    }

                    synchronized (InneractivePopController.this) {
                        if (timedOut || adHandled) {
                            return;
                        }

                        adHandled = true;
                    }
                    if (interstitialView != null) {
                        interstitialView.setInterstitialAdListener(null);
                    }

                    kn.ˊ(activity, "Inneractive: default interstitial loaded!", false);
                    waterfall.advance(activity, bundle, attempt + 1);
                } catch (Throwable error) {
                    // If advancing throws, the failure is only logged and the waterfall stops
                    // here.
                    kn.ˊ(activity, "Failed to process inneractive interstitial fail!", false);
                }
            }

            @Override
            public void inneractiveDefaultInterstitialLoaded(InneractiveInterstitialView view) {
                // A default ad is treated like no ad and advances; this callback has no catch, so
                // an exception from advance propagates out of it.
                if (timeoutTimer != null) {
                    try {
                        timeoutTimer.cancel();
                    } catch (Throwable ignore) {
                    }
                }

                synchronized (InneractivePopController.this) {
                    if (timedOut || adHandled) {
                        return;
                    }

                    adHandled = true;
                }
                if (interstitialView != null) {
                    interstitialView.setInterstitialAdListener(null);
                }

                kn.ˊ(activity, "Inneractive: default interstitial loaded!", false);
                waterfall.advance(activity, bundle, attempt + 1);
            }

            // Display, click, dismissal, browser and video events are ignored.
            @Override
            public void inneractiveInterstitialShown(InneractiveInterstitialView view) {
            }

            @Override
            public void inneractiveInterstitialClicked(InneractiveInterstitialView view) {
            }

            @Override
            public void inneractiveInterstitialDismissed(InneractiveInterstitialView view) {
            }

            @Override
            public void inneractiveAdWillOpenExternalApp(InneractiveAdView view) {

            }

            @Override
            public void inneractiveInternalBrowserDismissed(InneractiveAdView view) {

            }

            @Override
            public void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView view) {

            }
        });

        kn.ˊ(activity, "Inneractive pop is loading....", true);
        // If a callback fires before the timer below is created, the timer still runs later but
        // returns at once because adHandled is set, and ends its thread.
        interstitialView.loadAd();

        // move down the waterfall if no ad arrived in time
        timeoutTimer = new Timer();
        // The delay comes from kc.ʾ; the task runs on the Timer's own thread, so advance is posted
        // to the UI thread below.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // The one run of this timer also ends its thread.
                    timeoutTimer.cancel();
                    synchronized (InneractivePopController.this) {
                        if (adHandled) {
                            return;
                        }

                        // Once timedOut is set, any late load, failure or default callback returns
                        // without acting.
                        timedOut = true;
                    }
                    if (interstitialView != null) {
                        interstitialView.setInterstitialAdListener(null);
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                waterfall.advance(activity, bundle, attempt + 1);
                            } catch (Throwable ignore) {
                            }
                        }
                    });
                } catch (Throwable ignore) {
                }
            }
        }, kc.ʾ(activity));

        // Always returns true; the result of the load arrives later through the listener or the
        // timer.
        return true;
    }

    @Override
    public boolean showAd(Context context) {
        // Shows the view from the latest load only when it reports ready, and returns whether it
        // did.
        if (interstitialView != null && interstitialView.isReady()) {
            kc.beforeInneractiveShow(context);

            interstitialView.showAd();
            return true;
        }
        return false;
    }
}
