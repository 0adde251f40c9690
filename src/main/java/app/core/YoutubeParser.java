/*
 * Turns a YouTube search response into VideoEntry objects (video id, title, medium thumbnail URL)
 * and appends them to the given feed as one page. It also stores the next page token. A missing
 * "items" array throws JSONException to the caller, while a malformed single item is logged and
 * skipped.
 */
package app.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeParser {
    public static List<VideoEntry> parseResponse(JSONObject response, VideoFeed feed) throws JSONException {
        JSONArray videos = response.getJSONArray("items");
        List<VideoEntry> parsedResults = new ArrayList<>();
        for (int i = 0; i < videos.length(); i++){
            try {
                JSONObject item = videos.getJSONObject(i);
                JSONObject snippet = item.getJSONObject("snippet");
                parsedResults.add(new VideoEntry(item.getJSONObject("id").getString("videoId"),
                                                 snippet.getString("title"),
                                                 snippet.getJSONObject("thumbnails")
                                                        .getJSONObject("medium")
                                                        .getString("url")));
            } catch (Throwable e){
                Log.e("YoutubeParser", "Failed to process video item!", e);
            }
        }
        // The page is added even if every item failed; an absent nextPageToken becomes an empty
        // string, which search treats as no next page.
        feed.addPage(parsedResults, null, response.optString("nextPageToken"), false);
        return parsedResults;
    }
}
