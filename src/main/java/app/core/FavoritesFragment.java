package app.core;

import android.view.View;
import android.widget.Spinner;

/**
 * The favourite videos, through the same list as SelectionFragment, with no folder choice.
 */
public class FavoritesFragment extends SelectionFragment {

    @Override
    protected void bindNavigation(Spinner navigation) {
        navigation.setVisibility(View.GONE);
    }

    @Override
    protected String getBucketId() {
        return "FAVORITES";
    }
}
