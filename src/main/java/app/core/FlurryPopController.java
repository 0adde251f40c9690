/*
 * Fetches one Flurry native ad for an ad waterfall and then caches it, shows it, or hands the
 * request to the next provider. loadAd starts the fetch and a timeout timer; whichever of
 * onFetched, onError or the timer runs first claims the request through the adHandled and timedOut
 * flags, and the others return. On a fetch, a cached request stores the ad in App and registers
 * this controller so showAd can display it later; otherwise the ad is shown at once, as a fragment
 * in an AdHost activity or through FlurryPopActivity. Failures, errors and timeouts call
 * waterfall.advance with attempt + 1.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.calvetix.player.App;
import com.calvetix.player.FlurryPopActivity;
import com.calvetix.player.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import o.kc;
import o.kn;

public class FlurryPopController extends AdProvider {

    /**
     * The ad of the latest loadAd, read by both the listener callbacks and showAd.
     */
    private FlurryAdNative nativeAd;
    private Timer timeoutTimer;
    /**
     * adHandled is set by the first callback and timedOut by the timer; both are read and written
     * under this controller's lock and are not cleared in this class.
     */
    private boolean adHandled = false;
    private boolean timedOut = false;
    /**
     * Bundle of the last loadAd, kept so showAd applies the same pop type rule.
     */
    private Bundle extras;

    private FlurryPopActivity.PopType pickPopType(Bundle bundle) {
        // Bundle.getInt gives 0 when extra_waterfall is absent, so a missing key is treated as
        // ordinal 0.
        int value = bundle.getInt("extra_waterfall");
        // A bundle whose ordinal maps to Waterfall.ˎ always gets the IMAGE pop; any other gets a
        // random one.
        if (StartupGate.Waterfall.ˎ == StartupGate.Waterfall.fromOrdinal(value)) {
            return FlurryPopActivity.PopType.IMAGE;
        }

        // nextInt(3) yields only 0, 1 or 2, so default never fires on its own; a draw of 1, for
        // example, gives TEXT2.
        switch (new Random().nextInt(3)) {
            default:
            case 0:
                return FlurryPopActivity.PopType.TEXT1;
            case 1:
                return FlurryPopActivity.PopType.TEXT2;
            case 2:
                return FlurryPopActivity.PopType.IMAGE;
        }
    }

    /**
     * type is a PopType ordinal, passed to the fragment as its layout argument.
     */
    public void showNativeAd(AdHost host, FlurryAdNative nativeAd, int type) {

        NativeAdFragment fragment = new NativeAdFragment();
        fragment.setNativeAd(nativeAd);

        Bundle args = new Bundle();
        args.putInt("arg_layout_id", type);
        fragment.setArguments(args);

        // Loading UI is cleared and ad controls shown before the fragment is added into R.id.root.
        host.setLoading(false);
        host.showAdControls();

        host
                .getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.root, fragment)
                .commit();

        // commit() schedules the transaction, so the host may be notified before the fragment is
        // attached.
        host.notifyAdAdded();
    }

    /**
     * Always returns false; the outcome arrives later through the listener or the timer, or at
     * once through an advance when setup throws.
     */
    @Override
    public boolean loadAd(final Activity activity, final Bundle bundle,
                          final int attempt, final WaterfallListener waterfall) {
        try {
            FlurryAgent.init(activity.getApplicationContext(), kc.ˎ());
            kn.ˊ(activity, "Loading flurry pop...", false);

            extras = bundle;

            // Any ad left in App by an earlier load is destroyed and cleared before a new one is
            // created.
            nativeAd = App.getNativeAd();
            if (nativeAd != null) {
                nativeAd.destroy();
                App.setNativeAd(null);
            }

            nativeAd = new FlurryAdNative(App.from(activity).getApplicationContext(), "Native");
            nativeAd.setListener(new FlurryAdNativeListener() {
                @Override
                public void onFetched(FlurryAdNative flurryAdNative) {
                    try {
                        if (timeoutTimer != null) {
                            try {
                                timeoutTimer.cancel();
                            } catch (Throwable ignore) {
                            }
                        }

                        // Only the first of fetch, error or timeout acts. The other two return
                        // here. The timer thread checks and sets under the same lock.
                        synchronized (FlurryPopController.this) {
                            if (timedOut || adHandled) {
                                return;
                            }

                            adHandled = true;
                        }

                        // Dropping the listener stops later callbacks from this ad once the
                        // request has been claimed.
                        if (FlurryPopController.this.nativeAd != null) {
                            FlurryPopController.this.nativeAd.setListener(null);
                        }

                        // A cached request keeps the ad for showAd instead of displaying it now;
                        // no advance happens on this path.
                        if (hasCachedAd(bundle)) { // the ad is in cache
                            kn.ˊ(activity, "Flurry: precached!", false);
                            App.setNativeAd(flurryAdNative);
                            AdProvider.setInstance(FlurryPopController.this);
                        } else if (waterfall.isEnabled(activity, bundle, "fl")) {
                            kn.ˊ(activity, "Flurry: onFetched", true);
                            kc.beforeFlurryShow(activity);

                            if (kc.canHostAd(activity)) {
                                // The cast needs the activity to implement AdHost; a
                                // ClassCastException lands in the catch below and advances the
                                // waterfall.
                                showNativeAd((AdHost) activity, flurryAdNative, pickPopType(bundle).ordinal());
                            } else {
                                // The activity path stores the ad in App before launching
                                // FlurryPopActivity.
                                App.setNativeAd(flurryAdNative);
                                FlurryPopActivity.show(activity, pickPopType(bundle), flurryAdNative);
                            }
                        } else {
                            kn.ˊ(activity, "Flurry: too early to display a pop!", true);
                        }
                    } catch (Throwable error) {
                        // Any failure after the request is claimed advances here, since neither
                        // the timer nor onError will act any more.
                        if (FlurryPopController.this.nativeAd != null) {
                            FlurryPopController.this.nativeAd.setListener(null);
                        }

                        kn.ˊ(activity, "Flurry: unexpected error!", true);
                        waterfall.advance(activity, bundle, attempt + 1);
                    }
                }

                @Override
                public void onShowFullscreen(FlurryAdNative flurryAdNative) {
                }

                @Override
                public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
                }

                @Override
                public void onAppExit(FlurryAdNative flurryAdNative) {
                }

                @Override
                public void onClicked(FlurryAdNative flurryAdNative) {
                }

                @Override
                public void onImpressionLogged(FlurryAdNative flurryAdNative) {
                }

                @Override
                public void onExpanded(FlurryAdNative flurryAdNative) {
                }

                @Override
                public void onCollapsed(FlurryAdNative flurryAdNative) {
                }

                @Override
                public void onError(FlurryAdNative flurryAdNative,
                                    FlurryAdErrorType flurryAdErrorType, int errorCode) {
                    try {
                        if (timeoutTimer != null) {
                            try {
                                timeoutTimer.cancel();
                            } catch (Throwable ignore) {
                            }
                        }

                        synchronized (FlurryPopController.this) {
                            if (timedOut || adHandled) {
                                return;
                            }

                            adHandled = true;
                        }
                        if (FlurryPopController.this.nativeAd != null) {
                            FlurryPopController.this.nativeAd.setListener(null);
                        }

                        kn.ˊ(activity, "Flurry: onError " + flurryAdErrorType, true);
                        // An error passes the request on with the next attempt number; attempt 2,
                        // for example, becomes 3.
                        waterfall.advance(activity, bundle, attempt + 1);
                    } catch (Throwable error) {
                        // If advancing itself throws, the failure is only logged and the waterfall
                        // stops here.
                        if (FlurryPopController.this.nativeAd != null) {
                            FlurryPopController.this.nativeAd.setListener(null);
                        }

                        kn.ˊ(activity, "Failed to forward ad request down by the waterfall!", false);
                    }
                }
            });

            // fetchAd starts before the timer is created; if a callback arrives first, the timer
            // still runs later but returns at once because adHandled is set.
            nativeAd.fetchAd();

            // move down the waterfall if no ad arrived in time
            timeoutTimer = new Timer();
            // The delay comes from kc.ʾ, and the task runs on the Timer's own background thread.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // The one run of this timer also ends its thread.
                        timeoutTimer.cancel();
                        synchronized (FlurryPopController.this) {
                            if (adHandled) {
                                return;
                            }

                            // Once timedOut is set, a late fetch or error callback returns without
                            // acting.
                            timedOut = true;
                        }
                        if (FlurryPopController.this.nativeAd != null) {
                            FlurryPopController.this.nativeAd.setListener(null);
                        }

                        // advance is posted to the UI thread because this task runs on the timer
                        // thread.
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
        } catch (Throwable error) { // forward to next ad handler
            // Errors during setup, such as init or fetchAd throwing before the timer is scheduled,
            // advance the waterfall at once.
            try {
                waterfall.advance(activity, bundle, attempt + 1);
            } catch (Throwable ignore) {
                kn.ˊ(activity, "Failed to forward ad request down by the waterfall!", false);
            }
        }

        return false;
    }

    @Override
    public boolean showAd(Context context) {
        // Shows the ad kept by the latest load only when the SDK reports it ready, and returns
        // whether it did.
        if (nativeAd != null && nativeAd.isReady()) {
            App.setNativeAd(nativeAd);

            kc.beforeFlurryShow(context);
            // The pop type follows the bundle saved by the last loadAd.
            FlurryPopActivity.show(context, pickPopType(extras), nativeAd);
            return true;
        }

        return false;
    }
}
