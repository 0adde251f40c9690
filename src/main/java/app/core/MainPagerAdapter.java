/*
 * Supplies the four fixed pages of a fragment pager, in position order: selection, favorites,
 * search and settings. getItem creates a new fragment for a position, and any position outside 0
 * to 3 throws. No page titles are provided.
 */
package app.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new SelectionFragment();
                break;
            case 1:
                fragment = new FavoritesFragment();
                break;
            case 2:
                fragment = new SearchFragment();
                break;
            case 3:
                fragment = new SettingsFragment();
                break;
            default:
                throw new RuntimeException("Unknown tab: " + position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // This count must match the cases in getItem, or the pager will ask for a position that
        // throws.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
