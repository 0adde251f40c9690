package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * One step of the ad waterfall: loads an ad, then shows it at once, parks it for a later showAd, or
 * hands the request to the next step.
 */
public abstract class AdProvider {

    /**
     * A bundle with this flag asks for the ad to be loaded now and shown later.
     */
    public static final String EXTRA_PRECACHE = "extra_precache";

    private static AdProvider instance;

    /**
     * Parks the provider whose ad a later showAd shows.
     */
    public static void setInstance(AdProvider provider) {
        instance = provider;
    }

    public static AdProvider getInstance() {
        return instance;
    }

    protected boolean hasCachedAd(Bundle bundle) {
        return bundle != null && bundle.getBoolean(EXTRA_PRECACHE);
    }

    protected abstract boolean loadAd(Activity activity, Bundle bundle, int index, WaterfallListener listener) throws Throwable;

    public abstract boolean showAd(Context context) throws Throwable;
}
