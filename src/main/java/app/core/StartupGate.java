package app.core;

import android.content.Context;
import android.os.Bundle;

/**
 * The ad waterfall's configuration, read by AdWaterfall: whether it may run, its steps, its
 * counters and times. Subclasses read them through o.kc.
 */
public abstract class StartupGate {

    /**
     * Where a run asks for an ad, as the bundle's "extra_waterfall" says: MAIN is the main screen,
     * ˎ the player's start.
     */
    public enum Waterfall {
        MAIN, ˎ;

        /**
         * An unknown value reads as MAIN.
         */
        public static Waterfall fromOrdinal(int value) {
            return value == ˎ.ordinal() ? ˎ : MAIN;
        }
    }

    abstract boolean isReady(Context context) throws Throwable;

    abstract String[] getHandlerNames(Context context) throws Throwable;

    abstract int getAttemptCount(Context context) throws Throwable;

    abstract void setAttemptCount(Context context, int count) throws Throwable;

    abstract long getStartTime(Context context) throws Throwable;

    abstract long getInterval(Context context) throws Throwable;

    abstract boolean isBlocked(Context context) throws Throwable;

    abstract void storeBundle(Context context, Bundle bundle) throws Throwable;

    abstract void clearState(Context context) throws Throwable;
}
