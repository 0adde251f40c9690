/*
 * Runs YouTube searches through the app-wide SEARCH VideoFeed and lists its videos, with past
 * queries from the search provider shown while the feed is empty. A query from the field, the
 * button or a picked suggestion goes through runQuery, which empties the feed, stores the query
 * and asks the YouTube API for the first page. Later pages are asked for by the scroll listener
 * while loading is false. Results come back as FeedLoadedEvent or FeedLoadFailedEvent on the
 * EventBus, and these clear loading; the fragment receives them only between onStart and onStop.
 */
package app.core;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetix.player.App;
import com.calvetix.player.R;

import de.greenrobot.event.EventBus;

/**
 * YouTube search: a query field, the SEARCH feed's results, and the past queries to run again.
 */
public class SearchFragment extends Fragment implements FeedListener, SearchListener, TextView.OnEditorActionListener {

    private EditText queryField;
    private RecyclerView suggestions;
    private FeedAdapter feedAdapter;
    private SearchSuggestionAdapter suggestionAdapter;
    private VideoFeed feed;
    /**
     * The query that scroll-triggered pages search again; it is saved in the instance state.
     */
    private String query;
    /**
     * Set while a page request is out, so scrolling sends no second one; either feed event clears
     * it.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        if (savedInstanceState != null) {
            // The restored query lets further pages continue the same search after recreation.
            query = savedInstanceState.getString("query");
        }
        // App keeps this feed for the process, so earlier results show again when the fragment is
        // recreated.
        feed = App.from(getActivity()).getSection(VideoFeed.FeedType.SEARCH);
        queryField = (EditText) view.findViewById(R.id.search_field);
        queryField.setOnEditorActionListener(this);
        view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runQuery(queryField.getText().toString());
            }
        });

        feedAdapter = new FeedAdapter(feed.videos, this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView results = (RecyclerView) view.findViewById(R.id.search_results);
        results.setLayoutManager(layoutManager);
        results.setAdapter(feedAdapter);
        // Reaching the footer row asks for the next page of the same query.
        results.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int count = feedAdapter.getItemCount();
                // The count above zero keeps an empty list from asking for a page, and the loading
                // flag stops repeated scroll events from sending a second request for the same
                // page.
                if (!loading && count > 0 && layoutManager.findLastVisibleItemPosition() == count - 1
                        && !TextUtils.isEmpty(feed.nextPageToken)) {
                    search();
                }
            }
        });

        suggestionAdapter = new SearchSuggestionAdapter(null, this);
        suggestions = (RecyclerView) view.findViewById(R.id.search_suggestions);
        suggestions.setLayoutManager(new LinearLayoutManager(getActivity()));
        suggestions.setAdapter(suggestionAdapter);
        loadSuggestions();
        // Shows the past queries when the shared feed holds no videos yet.
        refresh();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("query", query);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Any editor action runs the query, not only the search key; returning true consumes it.
        runQuery(view.getText().toString());
        return true;
    }

    @Override
    public void onQuerySelected(String query) {
        // The field is set first so it shows the query picked from the suggestions.
        queryField.setText(query);
        runQuery(query);
    }

    /**
     * A new query starts the feed over and is kept among the past queries.
     */
    private void runQuery(String query) {
        query = query.trim();
        // Blank or whitespace-only input changes nothing, and the current results stay.
        if (query.isEmpty()) {
            return;
        }
        this.query = query;
        // Emptied before the request, so refresh shows the suggestions until the first page
        // arrives.
        feed.clear();
        ContentValues values = new ContentValues();
        values.put("query", query);
        // The query is stored in the search provider, then the suggestions are reloaded so it
        // shows among them.
        getActivity().getContentResolver().insert(SearchUri.searchUri, values);
        loadSuggestions();
        search();
        refresh();
    }

    private void search() {
        // Set before the request, so a scroll during the call does not send a second search.
        loading = true;
        App.from(getActivity()).getYoutubeApi().search(query);
    }

    private void loadSuggestions() {
        suggestionAdapter.setCursor(getActivity().getContentResolver().query(SearchUri.searchUri, null, null, null, null));
    }

    /**
     * Past queries show while there are no results.
     */
    private void refresh() {
        feedAdapter.notifyDataSetChanged();
        suggestions.setVisibility(feed.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(FeedLoadedEvent event) {
        // Events for other feed types are ignored.
        if (event.type == VideoFeed.FeedType.SEARCH) {
            loading = false;
            refresh();
        }
    }

    public void onEventMainThread(FeedLoadFailedEvent event) {
        if (event.type == VideoFeed.FeedType.SEARCH) {
            // Cleared on failure too, so scrolling to the end can try the page again.
            loading = false;
            Toast.makeText(getActivity(), R.string.unexpected_error_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOpenVideo(String videoId) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(watchUrl(videoId))));
    }

    @Override
    public void onShareVideo(String videoId) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, watchUrl(videoId));
        startActivity(Intent.createChooser(send, getString(R.string.share_video)));
    }

    private static String watchUrl(String videoId) {
        // The watch URL comes from a VideoEntry built from the id alone.
        return new VideoEntry(videoId, null, null).url;
    }
}
