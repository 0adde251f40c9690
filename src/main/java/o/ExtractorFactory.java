package o;

import java.net.URLConnection;

/**
 * Picks the container of a progressive stream from its file name; the platform player has the
 * extractor for each.
 */
public class ExtractorFactory {

    /**
     * The container's MIME type, or any type when the name does not tell.
     */
    public String getMimeType(String url) {
        String mimeType = URLConnection.guessContentTypeFromName(url.split("[?#]")[0]);
        return mimeType == null ? "*/*" : mimeType;
    }
}
