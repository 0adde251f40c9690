package app.core;

import android.app.Activity;
import android.os.Bundle;

import o.kn;

/**
 * Runs the ad waterfall: the configuration's handler names in order from index 0, each to its
 * provider, until one shows or parks an ad or the steps run out.
 */
public class AdWaterfall implements WaterfallListener {

    private final StartupGate config;

    public AdWaterfall(StartupGate config) {
        this.config = config;
    }

    /**
     * A parked ad shows if an ad may show now. Without one, a run starts: to show its ad at once,
     * or, when it is too early for that, to park it for a later start.
     */
    public void start(Activity activity, Bundle bundle) {
        try {
            AdProvider parked = AdProvider.getInstance();
            if (parked != null) {
                if (isEnabled(activity, bundle, null)) {
                    AdProvider.setInstance(null);
                    parked.showAd(activity);
                }
                return;
            }
            bundle.putBoolean(AdProvider.EXTRA_PRECACHE, !mayShow(activity));
            config.storeBundle(activity, bundle);
            advance(activity, bundle, 0);
        } catch (Throwable t) {
            kn.ˊ(activity, "Waterfall: failed to start! " + t, true);
        }
    }

    @Override
    public void advance(Activity activity, Bundle bundle, int index) {
        try {
            String[] names = config.getHandlerNames(activity);
            if (index >= names.length) {
                kn.ˊ(activity, "Waterfall: no ad after " + config.getAttemptCount(activity) + " steps", true);
                config.clearState(activity);
                return;
            }
            config.setAttemptCount(activity, index + 1);
            kn.ˊ(activity, "Waterfall: step " + index + " " + names[index], true);
            createProvider(names[index]).loadAd(activity, bundle, index, this);
        } catch (Throwable t) {
            kn.ˊ(activity, "Waterfall: step " + index + " failed " + t, true);
            advance(activity, bundle, index + 1);
        }
    }

    private static AdProvider createProvider(String name) {
        switch (name) {
            case "fb":
                return new FacebookAdLoader();
            case "fl":
                return new FlurryPopController();
            case "ia":
                return new InneractivePopController();
            default:
                throw new IllegalArgumentException("Unknown ad handler: " + name);
        }
    }

    /**
     * A yes means the ad shows now, which ends the run: the state is cleared, and the next ad waits
     * the interval from this time.
     */
    @Override
    public boolean isEnabled(Activity activity, Bundle bundle, String key) {
        try {
            if (mayShow(activity)) {
                config.clearState(activity);
                return true;
            }
        } catch (Throwable t) {
            kn.ˊ(activity, "Waterfall: " + t, true);
        }
        return false;
    }

    private boolean mayShow(Activity activity) throws Throwable {
        return config.isReady(activity) && !config.isBlocked(activity)
                && System.currentTimeMillis() - config.getStartTime(activity) >= config.getInterval(activity);
    }
}
