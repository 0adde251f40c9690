package o;

import android.content.Context;
import android.net.Uri;

/**
 * A DASH presentation, or a file that the player reads as one.
 */
public class DashSource extends HttpSource {

    public DashSource(Context context, String userAgent, Uri uri) {
        super(context, userAgent, uri);
    }
}
