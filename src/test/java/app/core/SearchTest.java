/*
 * Robolectric tests for the search tab and the YouTube feed code. Before each test a SearchServer
 * serves the stub catalogue on a free port, and its host is published in the youtube.api.host
 * system property; after the test the server is stopped and the property cleared. Search answers
 * arrive on network threads, so awaitCount polls the main looper until the result list reaches the
 * expected size. The remaining tests call VideoFeed.addPage and YoutubeParser directly, with no
 * server involved.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvetix.player.App;
import com.calvetix.player.MainActivity;
import com.calvetix.player.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import youtube.SearchServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and getHost gives back the address the server
        // actually uses.
        server = new SearchServer(0, new File("stubs/youtube/catalogue.json"));
        System.setProperty("youtube.api.host", server.getHost());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("youtube.api.host");
    }

    /**
     * Runs the main looper until the list's adapter holds the given count, for answers from the
     * network threads.
     */
    private static void awaitCount(RecyclerView list, int count) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds, alternating a sleep with an idle so
        // callbacks posted from other threads run. The final idle and assert make a timeout fail
        // with the count actually reached.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, list.getAdapter().getItemCount());
    }

    /**
     * Rows without a view for the id are skipped, so lists that mix row layouts can be read.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void searchesPagesAndOffersPastQueries() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View view = LocalVideosTest.fragment(activity, SearchFragment.class).getView();
        RecyclerView results = (RecyclerView) view.findViewById(R.id.search_results);

        ((EditText) view.findViewById(R.id.search_field)).setText("old cat");
        view.findViewById(R.id.search_button).performClick();
        // The stub catalogue answers "old cat" with 14 results.
        awaitCount(results, 14);
        assertEquals("Old cat plays with yarn", texts(results, R.id.title).get(0));

        ((EditText) view.findViewById(R.id.search_field)).setText("cat");
        view.findViewById(R.id.search_button).performClick();
        // 51 is the first page for "cat". After the recreation, scrolling to row 50 loads the next
        // page, which brings the total to 53.
        awaitCount(results, 51);
        // A rotation recreates the screen; the next page is still of the same query.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        view = LocalVideosTest.fragment(activity, SearchFragment.class).getView();
        results = (RecyclerView) view.findViewById(R.id.search_results);
        RecyclerView suggestions = (RecyclerView) view.findViewById(R.id.search_suggestions);
        results.scrollToPosition(50);
        awaitCount(results, 53);

        ((EditText) view.findViewById(R.id.search_field)).setText("nothing like this");
        view.findViewById(R.id.search_button).performClick();
        // A query with no results empties the list and shows the past queries, newest first.
        awaitCount(results, 0);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals(Arrays.asList("nothing like this", "cat", "old cat"), texts(suggestions, R.id.query));

        // Child 2 of the suggestions is "old cat", so tapping it runs that search again and gives
        // 14 results.
        suggestions.getChildAt(2).performClick();
        awaitCount(results, 14);
        // The share button starts a chooser that wraps the send intent, whose text is the watch
        // URL. Tapping the row itself starts an activity with that same URL as its data.
        results.getChildAt(0).findViewById(R.id.share_button).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.youtube.com/watch?v=cat0000002", send.getStringExtra(Intent.EXTRA_TEXT));
        results.getChildAt(0).performClick();
        assertEquals("https://www.youtube.com/watch?v=cat0000002", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aServerErrorEndsInFeedLoadFailed() throws Exception {
        MainActivity activity = LocalVideosTest.openMain();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The search feed is given a page token the stub does not know. The search that follows
        // then ends in the generic "try again" toast.
        VideoFeed feed = App.getInstance().getSection(VideoFeed.FeedType.SEARCH);
        feed.nextPageToken = "not-a-page";
        App.getInstance().getYoutubeApi().search("cat");
        // Uses the same five-second polling budget as awaitCount, but waits for any toast instead
        // of a count.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unexpected_error_try_again),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedPagesDropSeenVideos() throws Exception {
        VideoFeed feed = new VideoFeed(VideoFeed.FeedType.SEARCH);
        // After this page and the next, b from the second page is dropped because the first page
        // already had it.
        feed.addPage(new ArrayList<>(Arrays.asList(entry("a"), entry("b"))), null, "p2", false);
        feed.addPage(new ArrayList<>(Arrays.asList(entry("b"), entry("c"))), null, "p3", false);
        // This page is added with true and an empty token. As asserted, its a and d end up ahead
        // of the earlier a, b, c, its c is not added again, and the empty token replaces "p3".
        feed.addPage(new ArrayList<>(Arrays.asList(entry("a"), entry("d"), entry("c"))), null, "", true);
        List<String> ids = new ArrayList<>();
        for (VideoEntry entry : feed.videos) {
            ids.add(entry.id);
        }
        assertEquals(Arrays.asList("a", "d", "a", "b", "c"), ids);
        assertEquals("", feed.nextPageToken);
    }

    @Test
    public void parserSkipsAMalformedItemAndKeepsTheNextPageToken() throws Exception {
        VideoFeed feed = new VideoFeed(VideoFeed.FeedType.SEARCH);
        // The first item has no snippet and is skipped. The second is returned, appended to the
        // feed's videos, and the response's nextPageToken is stored on the feed.
        List<VideoEntry> page = YoutubeParser.parseResponse(new JSONObject("{\"nextPageToken\":\"CAUQAA\",\"items\":["
                + "{\"id\":{\"videoId\":\"x1\"}},"
                + "{\"id\":{\"videoId\":\"x2\"},\"snippet\":{\"title\":\"Two\",\"thumbnails\":{\"medium\":{\"url\":\"u\"}}}}]}"), feed);
        assertEquals(1, page.size());
        assertEquals("x2", feed.videos.get(0).id);
        assertEquals("CAUQAA", feed.nextPageToken);
        // The id is taken from the v parameter and stops at the following "&amp;". A youtu.be
        // short link yields its path as the id, which then appears in the thumbnail URL.
        assertEquals("abc", new VideoEntry("https://www.youtube.com/watch?v=abc&amp;t=1", "t").id);
        assertTrue(new VideoEntry("https://youtu.be/xyz", "t").thumbnailUrl.contains("/xyz/"));
    }

    /**
     * Passes the id as both of the first two arguments with a null third, so tests get entries
     * with plain ids and no URL parsing.
     */
    private static VideoEntry entry(String id) {
        return new VideoEntry(id, id, null);
    }
}
