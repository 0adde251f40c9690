/*
 * Keeps UI and playback settings in the app's default SharedPreferences, with one fixed key per
 * setting. The two enums are saved as their ordinal, and fromOrdinal maps a saved number back to a
 * constant, falling back to a fixed constant when no constant matches. Every setter writes through
 * commit(), which blocks until the value is stored. Getters return a fixed default when a key has
 * never been written.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPrefs {
    public enum LayoutMode {
        GRID, LIST;
        /**
         * Scans the constants rather than indexing values(), so an out-of-range number such as 7
         * returns LIST instead of throwing ArrayIndexOutOfBoundsException.
         */
        public static LayoutMode fromOrdinal(int ordinal) {
            for (LayoutMode m : values()) {
                if (m.ordinal() == ordinal) return m;
            }
            return LIST;
        }
    }

    public enum SortField {
        FILENAME, DATE, DURATION, SIZE;
        /**
         * Unknown ordinals fall back to FILENAME, while getSortBy uses DATE as the default for a
         * key that was never written.
         */
        public static SortField fromOrdinal(int ordinal) {
            for (SortField s : values()) {
                if (s.ordinal() == ordinal) return s;
            }
            return FILENAME;
        }
    }

    /**
     * Assigned only in the constructor; every accessor reads or edits this one instance.
     */
    private SharedPreferences prefs;

    public AppPrefs(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public boolean isSwipeOnboardingShown() {
        return prefs.getBoolean("pref_swipe_onboarding_shown", false);
    }

    public void setSwipeOnboardingShown(boolean b) {
        prefs.edit().putBoolean("pref_swipe_onboarding_shown", b).commit();
    }

    public boolean isMainSwipeOnboardingShown() {
        return prefs.getBoolean("pref_main_swipe_onboarding_shown", false);
    }

    public void setMainSwipeOnboardingShown(boolean b) {
        prefs.edit().putBoolean("pref_main_swipe_onboarding_shown", b).commit();
    }

    public void setActiveTab(int idx) {
        prefs.edit().putInt("pref_active_tab", idx).commit();
    }

    public void setFirstRunTimestamp(long t) {
        prefs.edit().putLong("pref_first_run_timestamp", t).commit();
    }

    public LayoutMode getLayout() {
        // A missing key reads as LIST's ordinal, so a fresh install shows the list layout.
        return LayoutMode.fromOrdinal(prefs.getInt("pref_layout", LayoutMode.LIST.ordinal()));
    }

    public void setLayout(LayoutMode mode) {
        // Saved data holds the ordinal, so reordering or inserting constants silently changes what
        // older saved values mean.
        prefs.edit().putInt("pref_layout", mode.ordinal()).commit();
    }

    public SortField getSortBy() {
        return SortField.fromOrdinal(prefs.getInt("pref_sort_by", SortField.DATE.ordinal()));
    }

    public void setSortBy(SortField field) {
        prefs.edit().putInt("pref_sort_by", field.ordinal()).commit();
    }

    /**
     * The stored text keeps its leading space, " DESC" or " ASC", so it can follow a column name
     * directly, e.g. "date" + " DESC".
     */
    public String getSortOrder() {
        return prefs.getString("pref_sort_order", " DESC");
    }

    public void setSortAscending(boolean asc) {
        prefs.edit().putString("pref_sort_order", asc ? " ASC" : " DESC").commit();
    }

    public String getActiveBucketId() {
        // Returns "ALL" until setActiveBucketId has stored a value.
        return prefs.getString("pref_active_bucket_id", "ALL");
    }

    public void setActiveBucketId(String b) {
        prefs.edit().putString("pref_active_bucket_id", b).commit();
    }

    public void setResumePosition(long pos) {
        prefs.edit().putLong("pref_resume_position", pos).commit();
    }

    /**
     * Returns 0 when no position has been saved.
     */
    public long getResumePosition() {
        return prefs.getLong("pref_resume_position", 0L);
    }
}
