/*
 * Robolectric tests for the local video screens. Videos go into the emulated MediaStore through
 * Host.addVideo, MainActivity is started, and the selection list, folder spinner, favourites list
 * and row clicks are checked through their views. Other tests drive TopNavigationAdapter, the
 * DataProvider URIs and TimeFormatter directly. The static helpers openMain, fragment and list are
 * also used by SearchTest. Every list read goes through list(), which drains the main looper
 * first, so loads and rebinds posted by a click are applied before anything is asserted.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvetix.player.Host;
import com.calvetix.player.MainActivity;
import com.calvetix.player.R;
import com.calvetix.player.provider.DataProvider;
import com.calvetix.player.ui.activities.DefaultVideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalVideosTest {

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper
     * afterwards runs the work that was posted meanwhile, so the lists are filled before the
     * caller asserts on them.
     */
    static MainActivity openMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Matches on the exact class, so a subclass of type is not found. Null entries in the fragment
     * list are skipped, and if nothing matches the test fails with the missing type's simple name.
     */
    static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getClass() == type) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Idles the looper before the lookup, so a list read right after a click or selection change
     * shows the rebound rows.
     */
    static RecyclerView list(Fragment fragment) {
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) fragment.getView().findViewById(R.id.video_list);
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, not every adapter item, so
     * the order reflects what is on screen.
     */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.video_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsFiltersFavouritesAndSelects() {
        // The sizes are 3000, 1000 and 2000. With ascending size sort this gives alps (1000),
        // kitten (2000), beach (3000), which is the order asserted below.
        Host.addVideo("Trips", "beach.mp4", 3000, 61000, "1280x720");
        Host.addVideo("Trips", "alps.mp4", 1000, 5000, null);
        Host.addVideo("Cats", "kitten.mp4", 2000, 7000, "640x360");
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        prefs.setSortBy(AppPrefs.SortField.SIZE);
        prefs.setSortAscending(true);

        MainActivity activity = openMain();
        SelectionFragment selection = fragment(activity, SelectionFragment.class);
        RecyclerView list = list(selection);
        assertEquals(Arrays.asList("alps.mp4", "kitten.mp4", "beach.mp4"), names(list));
        // alps.mp4 was added with a null resolution, and its stats line ends right after the
        // separator.
        assertEquals("1000 B · ", ((TextView) list.getChildAt(0).findViewById(R.id.video_stats)).getText().toString());

        Spinner folders = (Spinner) selection.getView().findViewById(R.id.top_navigation);
        // Two fixed entries come first, then one entry per folder (Trips and Cats), which makes
        // four. Position 3 holds Trips.
        assertEquals(4, folders.getCount());
        folders.setSelection(3);
        assertEquals("Trips", ((BucketEntry) folders.getSelectedItem()).title);
        // Filtering to Trips keeps the size order: alps (1000) before beach (3000).
        assertEquals(Arrays.asList("alps.mp4", "beach.mp4"), names(list(selection)));

        // In the filtered list, child 1 is beach.mp4. After the click, the heart is looked up
        // again through list() because the row is rebound, and the Favourites tab then lists only
        // that video.
        list.getChildAt(1).findViewById(R.id.favorite_video_button).performClick();
        ImageView heart = (ImageView) list(selection).getChildAt(1).findViewById(R.id.favorite_video_button);
        assertEquals(R.drawable.ic_favorite_red600_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("beach.mp4"), names(list(fragment(activity, FavoritesFragment.class))));

        // A long click shows the row's selection marker, and clicking the marker hides it again.
        // The plain click after that starts DefaultVideoPlayerActivity.
        list.getChildAt(0).performLongClick();
        View marker = list(selection).getChildAt(0).findViewById(R.id.selection_block);
        assertEquals(View.VISIBLE, marker.getVisibility());
        marker.performClick();
        assertEquals(View.GONE, list(selection).getChildAt(0).findViewById(R.id.selection_block).getVisibility());
        list.getChildAt(0).performClick();
        assertEquals(DefaultVideoPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyMediaStoreShowsAnEmptyList() {
        assertEquals(0, list(fragment(openMain(), SelectionFragment.class)).getAdapter().getItemCount());
    }

    @Test
    public void topNavigationKeepsAllAndFavoritesFirst() {
        // The key "gone" matches no entry, so the adapter reports position 0.
        TopNavigationAdapter adapter = new TopNavigationAdapter(RuntimeEnvironment.getApplication(), "gone");
        assertEquals(0, adapter.getSelectedPosition());
        MatrixCursor buckets = new MatrixCursor(new String[]{"bucket_id", "bucket_name", "bucket_location"});
        buckets.addRow(new Object[]{"2", "Trips and holidays abroad", "/m/t"});
        buckets.addRow(new Object[]{"1", "Cats", "/m/c"});
        // Swapping in a new cursor closes the one it replaces, as the check on buckets shows.
        adapter.changeCursor(buckets);
        adapter.changeCursor(new MatrixCursor(new String[]{"bucket_id", "bucket_name", "bucket_location"}));
        assertTrue(buckets.isClosed());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((BucketEntry) adapter.getItem(i)).id);
        }
        // ALL and FAVORITES lead, followed by "1" and "2". This holds although the rows were added
        // with "2" first and the cursor now in place is empty.
        assertEquals(Arrays.asList("ALL", "FAVORITES", "1", "2"), ids);
        // "2" sits after the two fixed entries and bucket "1", so its position is 3.
        adapter.setSelectedKey("2");
        assertEquals(3, adapter.getSelectedPosition());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // "Trips and holidays abroad" is shown cut to its first 13 characters followed by "...".
        assertEquals("Trips and hol...", ((TextView) adapter.getView(3, null, parent)).getText().toString());
        // Position 9 is past the four entries, yet the view shows the label of the All entry.
        assertEquals("All videos", ((TextView) adapter.getView(9, null, parent)).getText().toString());
    }

    @Test
    public void providerFiltersFavouritesAndFoldersAndSorts() {
        Host.addVideo("Trips", "b.mp4", 1, 1, "1x1");
        Host.addVideo("Trips", "a.mp4", 2, 2, null);
        Host.addVideo("Cats", "c.mp4", 3, 3, "1x1");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues favourite = new ContentValues();
        // As the query on the next line confirms, id "3" is c.mp4 here, so it is the only
        // favourite.
        favourite.put("video_id", "3");
        resolver.insert(DataProvider.FAVORITES_URI, favourite);

        assertEquals(Arrays.asList("c.mp4"), column(resolver.query(DataProvider.VIDEOS_URI, null, "favorite = 1", null, "name ASC"), "name"));
        // Looks up the bucket id of a.mp4 and passes it as the selection argument. Sorting by name
        // DESC then gives b.mp4 before a.mp4.
        Cursor trips = resolver.query(DataProvider.VIDEOS_URI, null, "bucket_id = ?",
                new String[]{String.valueOf(column(resolver.query(DataProvider.VIDEOS_URI, null, "name = 'a.mp4'", null, null), "bucket_id").get(0))}, "name DESC");
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), column(trips, "name"));
        // Sorted by size, b.mp4 (1) comes before a.mp4 (2). The null resolution of a.mp4 reads
        // back as the text "null".
        assertEquals(Arrays.asList("1x1", "null"), column(resolver.query(DataProvider.VIDEOS_URI, null, "bucket_name = 'Trips'", null, "size"), "resolution"));
        assertEquals(Arrays.asList("Cats", "Trips"), column(resolver.query(BucketEntry.bucketUri, null, null, null, "bucket_name"), "bucket_name"));
    }

    /**
     * Reads from the cursor's current position to its end, then closes the cursor, so callers can
     * pass a query result straight in. A column name the cursor lacks gives index -1, and the read
     * fails.
     */
    static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(name)));
        }
        cursor.close();
        return values;
    }

    @Test
    public void timeFormatterFormats() {
        assertEquals("512 B", TimeFormatter.formatFileSize(512));
        // 1536 is 1.5 × 1024, so it shows as "1.5 KB". 5 << 20 is 5 × 1048576, which shows as "5.0
        // MB".
        assertEquals("1.5 KB", TimeFormatter.formatFileSize(1536));
        assertEquals("5.0 MB", TimeFormatter.formatFileSize(5 << 20));
        // 999 ms is under a second and shows as "0:00". 3723000 ms is 1 h 2 min 3 s, which is
        // written "1:02:03".
        assertEquals("0:00", TimeFormatter.formatDuration(999));
        assertEquals("1:01", TimeFormatter.formatDuration(61000));
        assertEquals("1:02:03", TimeFormatter.formatDuration(3723000));
    }
}
