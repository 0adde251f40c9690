package o;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * A Smooth Streaming presentation: its manifest sits at the URL's "/Manifest", and the request
 * carries the key.
 */
public class SmoothStreamSource extends HttpSource {

    private final KeyProvider keyProvider;

    public SmoothStreamSource(Context context, String userAgent, String url, KeyProvider keyProvider) {
        super(context, userAgent, Uri.parse(url.toLowerCase().endsWith("/manifest") ? url : url + "/Manifest"));
        this.keyProvider = keyProvider;
    }

    @Override
    Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("Authorization", keyProvider.getAuthorization());
        return headers;
    }
}
