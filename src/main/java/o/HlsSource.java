/*
 * Passes the playlist URL, parsed as a Uri, to HttpSource.
 */
package o;

import android.content.Context;
import android.net.Uri;

/**
 * An HTTP Live Streaming playlist.
 */
public class HlsSource extends HttpSource {

    public HlsSource(Context context, String userAgent, String url) {
        super(context, userAgent, Uri.parse(url));
    }
}
