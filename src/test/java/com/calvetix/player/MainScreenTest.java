/*
 * Checks that MainActivity opens on page 0 of a four-page pager with SelectionFragment first.
 * Moving to page 3 stores 3 under pref_active_tab. The settings chosen on the SettingsFragment
 * page (grid layout, filename sort, ascending) then shape the selection list once the pager
 * returns to page 0.
 */
package com.calvetix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.SelectionFragment;
import app.core.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void opensOnTheLocalListAndFollowsTheSettings() {
        // b.mp4 is the smaller file, so it leads by size, while a.mp4 leads by name. a.mp4 shows
        // first only if the filename sort was applied.
        Host.addVideo("Trips", "b.mp4", 1000, 1000, "1x1");
        Host.addVideo("Trips", "a.mp4", 2000, 2000, "1x1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof SelectionFragment);

        // false switches pages without smooth scrolling. The idle that follows lets the page
        // change be saved before the preference is read.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_active_tab", -1));
        // All fragments are checked with instanceof, because the settings page is not at a fixed
        // index in the fragment list.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                ((RadioButton) fragment.getView().findViewById(R.id.layout_grid)).setChecked(true);
                ((RadioButton) fragment.getView().findViewById(R.id.sort_filename)).setChecked(true);
                ((RadioButton) fragment.getView().findViewById(R.id.sort_ascending)).setChecked(true);
            }
        }

        // Going back to page 0 and idling rebinds the list under the new layout and sort settings.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = null;
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getClass() == SelectionFragment.class) {
                list = (RecyclerView) fragment.getView().findViewById(R.id.video_list);
            }
        }
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // Grid rows have no stats view, so the lookup returns null.
        assertNull(list.getChildAt(0).findViewById(R.id.video_stats));
        assertEquals("a.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.video_name)).getText().toString());
    }
}
