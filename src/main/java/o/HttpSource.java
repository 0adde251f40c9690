/*
 * Base for every HTTP stream: open hands the MediaPlayer the context, the URI and the map from
 * getHeaders. Subclasses add request headers by overriding getHeaders, calling super and putting
 * their own entries, so the User-Agent header is always sent.
 */
package o;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A stream fetched over HTTP with the app's user agent.
 */
abstract class HttpSource implements StreamPlayer.Source {

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    HttpSource(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    Map<String, String> getHeaders() {
        // A new map on each call, so entries a subclass adds never build up across calls.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        return headers;
    }

    @Override
    public void open(MediaPlayer player) throws IOException {
        player.setDataSource(context, uri, getHeaders());
    }
}
