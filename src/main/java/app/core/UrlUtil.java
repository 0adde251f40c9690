package app.core;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlUtil {

    /**
     * The video id of a watch URL: its "v" parameter, or else its last path segment (a short link).
     */
    public static String extractVideoId(String url) throws UnsupportedEncodingException {
        for (String parameter : url.substring(url.indexOf('?') + 1).split("&")) {
            if (parameter.startsWith("v=")) {
                return URLDecoder.decode(parameter.substring(2), "UTF-8");
            }
        }
        return URLDecoder.decode(url.substring(url.lastIndexOf('/') + 1), "UTF-8");
    }
}
