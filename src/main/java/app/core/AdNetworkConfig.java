/*
 * Adapts StartupGate to the ad network by answering readiness, handler names, attempt counts and
 * the interval from values kept by kc, with a zero start time and an always-blocked state.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import o.kc;

public class AdNetworkConfig extends StartupGate {
    @Override
    boolean isReady(Context context) {
        return kc.isReady(context);
    }

    @Override
    String[] getHandlerNames(Context context) {
        return kc.getHandlerNames(context);
    }

    @Override
    int getAttemptCount(Context context) {
        return kc.getAttemptCount(context);
    }

    @Override
    void setAttemptCount(Context context, int count) {
        kc.setAttemptCount(context, count);
    }

    @Override
    long getStartTime(Context context) {
        return 0;
    }

    @Override
    long getInterval(Context context) {
        // The interval is computed by kc from the number of recorded runs, so it changes as
        // storeBundle adds runs.
        return kc.ˊ(kc.getRunCount(context));
    }

    @Override
    boolean isBlocked(Context context) {
        return true;
    }

    @Override
    void storeBundle(Context context, Bundle bundle) {
        // The bundle is not read; each call counts one more run and stamps the current time in
        // milliseconds.
        kc.addRun(context);
        kc.setLastRunTime(context, System.currentTimeMillis());
    }

    @Override
    void clearState(Context context) {
        kc.ˎ(context, "iapnfc");
    }
}
