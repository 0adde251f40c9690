/*
 * Runs a YouTube Data API video search through a Volley queue and fills the app's shared search
 * feed. search builds the URL from the query and the feed's page token, then queues a JSON
 * request. On reply it hands the JSON to YoutubeParser and posts FeedLoadedEvent on the default
 * EventBus; a network error or parse failure posts FeedLoadFailedEvent instead. Results arrive
 * asynchronously, so callers listen for these events.
 */
package app.core;

import android.text.TextUtils;
import android.util.Log;

import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.calvetix.player.App;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;

import org.json.JSONObject;

public class YoutubeApi {
    // The system property youtube.api.host points the search at another server, such as the stand-in.
    private final String searchUrl = System.getProperty("youtube.api.host", "https://www.googleapis.com")
            + "/youtube/v3/search?part=snippet&safeSearch=strict&type=video&maxResults=50&key=YOUR_API_KEY";
    private RequestQueue requestQueue;

    public YoutubeApi(RequestQueue requestQueue){
        this.requestQueue = requestQueue;
    }

    public void search(String query){
        try {
            // URL-encoding keeps the query intact, e.g. "cats & dogs" becomes "cats+%26+dogs", so
            // spaces and ampersands don't split the query string.
            String url = searchUrl + "&q=" + URLEncoder.encode(query, "UTF-8");
            // The feed is read once and captured by both listeners, so the response updates the
            // same object whose token built the URL.
            final VideoFeed feed = App.getInstance().getSection(VideoFeed.FeedType.SEARCH);
            // A non-empty next page token is sent as pageToken, so the request continues that feed
            // instead of starting from the first page.
            if (!TextUtils.isEmpty(feed.nextPageToken)){
                url += "&pageToken=" + feed.nextPageToken;
            }
            requestQueue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response){
                    try {
                        YoutubeParser.parseResponse(response, feed);
                        EventBus.getDefault().post(new FeedLoadedEvent(feed.type));
                    } catch (Throwable e){
                        Log.e("YoutubeApi", "Failed to parse server response", e);
                        EventBus.getDefault().post(new FeedLoadFailedEvent(feed.type));
                    }
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError volleyError){
                    Log.e("YoutubeApi", "onErrorResponse: " + volleyError);
                    EventBus.getDefault().post(new FeedLoadFailedEvent(feed.type));
                }
            }));
        } catch (Throwable e){
            Log.e("YoutubeApi", "Failed to run video search: " + query);
        }
    }
}
