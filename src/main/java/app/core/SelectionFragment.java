/*
 * Lists local videos from DataProvider in a RecyclerView, as a two-column grid or a list according
 * to the session's view mode, sorted by the saved field and order. The folder comes from
 * getBucketId: "ALL" shows every video, "FAVORITES" the favourites, and any other value that
 * bucket; a subclass can hide the spinner and fix the id. reload queries the videos again, and the
 * bucket list too when the spinner is bound; it runs on resume, on a folder change and on each
 * change to the favourites URI while resumed. Row actions open the player, toggle a favourite or
 * share the file.
 */
package app.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.calvetix.player.App;
import com.calvetix.player.R;
import com.calvetix.player.provider.DataProvider;
import com.calvetix.player.ui.activities.DefaultVideoPlayerActivity;

import java.io.File;

/**
 * The local videos, in the session's view mode, ordered and filtered by AppPrefs; the folder is
 * chosen in the top navigation spinner.
 */
public class SelectionFragment extends Fragment implements VideoActionListener, AdapterView.OnItemSelectedListener {

    public interface SelectionListener {
        void onSelectionStarted();

        void onSelectionEnded();
    }

    /**
     * The provider's columns for AppPrefs.SortField, by ordinal.
     */
    private static final String[] SORT_COLUMNS = {"name", "date", "duration", "size"};

    protected AppPrefs prefs;
    private VideoListAdapter adapter;
    private TopNavigationAdapter navigationAdapter;
    private Spinner navigation;
    private RecyclerView list;
    // The adapter keeps the selection itself; the list adds no action of its own for it.
    private final SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void onSelectionStarted() {
        }

        @Override
        public void onSelectionEnded() {
        }
    };
    /**
     * Reloads on each favourites change while resumed, so a toggled favourite shows at once.
     */
    private final ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            reload();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        prefs = new AppPrefs(getActivity());
        // The adapter starts without a cursor, so the list stays empty until reload runs in
        // onResume.
        adapter = new VideoListAdapter(null, this, selectionListener);
        list = (RecyclerView) view.findViewById(R.id.video_list);
        navigation = (Spinner) view.findViewById(R.id.top_navigation);
        // A subclass that overrides this without binding the adapter leaves navigationAdapter
        // null, and reload then skips the bucket list.
        bindNavigation(navigation);
        return view;
    }

    protected void bindNavigation(Spinner navigation) {
        navigationAdapter = new TopNavigationAdapter(getActivity(), prefs.getActiveBucketId());
        navigation.setAdapter(navigationAdapter);
        navigation.setOnItemSelectedListener(this);
    }

    protected String getBucketId() {
        return prefs.getActiveBucketId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; with false, changes reported under child URIs of the
        // favourites URI do not reach the observer.
        getActivity().getContentResolver().registerContentObserver(DataProvider.FAVORITES_URI, false, observer);
        // A holder keeps the layout it was made with, so the adapter is set again for the view mode.
        list.setLayoutManager(App.from(getActivity()).getSessionTracker().getViewMode() == AppPrefs.LayoutMode.GRID
                ? new GridLayoutManager(getActivity(), 2) : new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(observer);
    }

    protected void reload() {
        ContentResolver resolver = getActivity().getContentResolver();
        String bucketId = getBucketId();
        String selection = null;
        String[] selectionArgs = null;
        // "FAVORITES" filters on the flag, "ALL" uses no filter, and any other id filters by
        // bucket as a bound argument.
        if ("FAVORITES".equals(bucketId)) {
            selection = "favorite = 1";
        } else if (!"ALL".equals(bucketId)) {
            selection = "bucket_id = ?";
            selectionArgs = new String[]{bucketId};
        }
        // The order is the column plus the saved order string; for example DURATION, ordinal 2,
        // with " ASC" gives "duration ASC".
        adapter.setCursor(resolver.query(DataProvider.VIDEOS_URI, null, selection, selectionArgs,
                SORT_COLUMNS[prefs.getSortBy().ordinal()] + prefs.getSortOrder()));
        if (navigationAdapter != null) {
            navigationAdapter.changeCursor(resolver.query(BucketEntry.bucketUri, null, null, null, null));
            // The spinner is selected again after its cursor changes, so it keeps showing the
            // active bucket.
            navigation.setSelection(navigationAdapter.getSelectedPosition());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String bucketId = ((BucketEntry) navigationAdapter.getItem(position)).id;
        // The spinner also calls this for the selection set in reload; the equality check keeps
        // that from starting another reload.
        if (!bucketId.equals(prefs.getActiveBucketId())) {
            prefs.setActiveBucketId(bucketId);
            navigationAdapter.setSelectedKey(bucketId);
            reload();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onOpenVideo(String videoLocation) {
        // Opens the location in the app's own player activity as the intent's data URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoLocation), getActivity(),
                DefaultVideoPlayerActivity.class));
    }

    /**
     * Deleting the favourite row tells whether there was one; if not, the video becomes one.
     */
    @Override
    public void onToggleFavorite(String videoId) {
        ContentResolver resolver = getActivity().getContentResolver();
        if (resolver.delete(DataProvider.FAVORITES_URI, "video_id = ?", new String[]{videoId}) == 0) {
            ContentValues values = new ContentValues();
            values.put("video_id", videoId);
            // The observer registered in onResume then reloads the list with the new state.
            resolver.insert(DataProvider.FAVORITES_URI, values);
        }
    }

    @Override
    public void onShowMore(String videoLocation) {
        // The location is taken as a file path and shared as a file URI.
        App.from(getActivity()).shareVideoFile(Uri.fromFile(new File(videoLocation)));
    }

}
