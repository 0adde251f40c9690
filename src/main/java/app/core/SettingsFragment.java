/*
 * Shows and edits three saved list settings through radio groups: layout, sort field and sort
 * order. Each group is checked from AppPrefs before its listener is attached, so the first check
 * writes nothing back. Each later change is saved at once. A layout change also updates the
 * session's view mode, which SelectionFragment reads in its next onResume.
 */
package app.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.calvetix.player.App;
import com.calvetix.player.R;

/**
 * The layout of the local list, its sort field and its sort order.
 */
public class SettingsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * The buttons for AppPrefs.LayoutMode and AppPrefs.SortField, by ordinal.
     */
    private static final int[] LAYOUT_BUTTONS = {R.id.layout_grid, R.id.layout_list};
    /**
     * The order must match the SORT_COLUMNS of SelectionFragment, which also index by SortField
     * ordinal.
     */
    private static final int[] SORT_BUTTONS = {R.id.sort_filename, R.id.sort_date, R.id.sort_duration, R.id.sort_size};

    private AppPrefs prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        prefs = new AppPrefs(getActivity());
        bind(view, R.id.layout_group, LAYOUT_BUTTONS[prefs.getLayout().ordinal()]);
        bind(view, R.id.sort_group, SORT_BUTTONS[prefs.getSortBy().ordinal()]);
        // The saved order string has a leading space, as it is appended straight to the sort
        // column in the query.
        bind(view, R.id.order_group, " ASC".equals(prefs.getSortOrder()) ? R.id.sort_ascending : R.id.sort_descending);
        return view;
    }

    private void bind(View view, int groupId, int checkedId) {
        RadioGroup group = (RadioGroup) view.findViewById(groupId);
        group.check(checkedId);
        group.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.layout_group:
                // The button's index in LAYOUT_BUTTONS gives the mode's ordinal; for example
                // R.id.layout_list gives 1.
                AppPrefs.LayoutMode mode = AppPrefs.LayoutMode.fromOrdinal(indexOf(LAYOUT_BUTTONS, checkedId));
                prefs.setLayout(mode);
                App.from(getActivity()).getSessionTracker().setViewMode(mode);
                break;
            case R.id.sort_group:
                prefs.setSortBy(AppPrefs.SortField.fromOrdinal(indexOf(SORT_BUTTONS, checkedId)));
                break;
            case R.id.order_group:
                prefs.setSortAscending(checkedId == R.id.sort_ascending);
                break;
        }
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        // Returned when the id is not in the array.
        return -1;
    }
}
