package o;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.core.AdHost;
import app.core.AdWaterfall;
import app.core.ReflectiveAdsBridge;
import app.core.StartupGate;

/**
 * The ad waterfall's stored settings and counters, in the "kc" preferences. Where a value has two
 * names, AdNetworkConfig calls the readable one and ReflectiveAdsBridge the other, by reflection.
 */
public class kc {

    /** The ad network's application key that analytics and the native ad loader start with. */
    private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("kc", Context.MODE_PRIVATE);
    }

    /** Whether the waterfall may run at all. */
    public static boolean isReady(Context context) {
        return prefs(context).getBoolean("ready", true);
    }

    public static boolean ˉ(Context context) {
        return isReady(context);
    }

    /** The waterfall's steps, in order: "fb", "fl", "ia". */
    public static String[] getHandlerNames(Context context) {
        return prefs(context).getString("handlers", "fb,fl,ia").split(",");
    }

    public static String[] ﹸ(Context context) {
        return getHandlerNames(context);
    }

    /** The step of the current run that is trying to load. */
    public static int getAttemptCount(Context context) {
        return prefs(context).getInt("attempts", 0);
    }

    public static int ɩ(Context context) {
        return getAttemptCount(context);
    }

    public static void setAttemptCount(Context context, int count) {
        prefs(context).edit().putInt("attempts", count).commit();
    }

    public static void ˌ(Context context, int count) {
        setAttemptCount(context, count);
    }

    /** When the last run ended; the next ad waits the interval from then. */
    public static long ʵ(Context context) {
        return prefs(context).getLong("time", 0L);
    }

    public static void setLastRunTime(Context context, long time) {
        prefs(context).edit().putLong("time", time).commit();
    }

    public static void ι(Context context, long time) {
        setLastRunTime(context, time);
    }

    /** How many runs have started. */
    public static int getRunCount(Context context) {
        return prefs(context).getInt("runs", 0);
    }

    public static int ﯨ(Context context) {
        return getRunCount(context);
    }

    public static void addRun(Context context) {
        prefs(context).edit().putInt("runs", getRunCount(context) + 1).commit();
    }

    public static void ʸ(Context context) {
        addRun(context);
    }

    /** The interval before the next ad after the given number of runs: a minute a run, five at most. */
    public static long ˊ(int runs) {
        return Math.min(runs, 5) * 60000L;
    }

    /** Keeps the value that a run's bundle carries. */
    public static void ˍ(Context context, String value) {
        prefs(context).edit().putString("value", value).commit();
    }

    /** Removes the named value. */
    public static void ˎ(Context context, String name) {
        prefs(context).edit().remove(name).commit();
    }

    public static String ˎ() {
        return FLURRY_KEY;
    }

    /** How long a step may take before the next one runs, in milliseconds. */
    public static long ʾ(Context context) {
        return prefs(context).getLong("timeout", 5000L);
    }

    /** An inline ad needs a screen that can host it. */
    public static boolean canHostAd(Context context) {
        return context instanceof AdHost;
    }

    public static void beforeFlurryShow(Context context) {
        kn.ˊ(context, "Flurry: showing ad", true);
    }

    public static void beforeInneractiveShow(Context context) {
        kn.ˊ(context, "Inneractive: showing ad", true);
    }

    public static void ᐣ(Context context) {
        kn.ˊ(context, "Facebook: showing ad", true);
    }

    /** The player's start: asks the waterfall for an ad. */
    public static void ᵢ(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_waterfall", StartupGate.Waterfall.ˎ.ordinal());
        new AdWaterfall(new ReflectiveAdsBridge()).start((Activity) context, bundle);
    }
}
