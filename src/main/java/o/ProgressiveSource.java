package o;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * A plain media file, read by the extractor that the factory picks for its container.
 */
public class ProgressiveSource extends HttpSource {

    private final String mimeType;

    public ProgressiveSource(Context context, String userAgent, String url, ExtractorFactory extractorFactory) {
        super(context, userAgent, Uri.parse(url));
        this.mimeType = extractorFactory.getMimeType(url);
    }

    @Override
    Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("Accept", mimeType);
        return headers;
    }
}
