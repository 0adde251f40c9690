/*
 * Stand-in for the YouTube Data API v3 search endpoint (a remote server that can't be had here).
 * It answers GET /youtube/v3/search from the catalogue file beside it: the videos whose title holds
 * every word of q, maxResults at a time from pageToken on, with nextPageToken while more remain,
 * in the API's JSON shape. Start it with:
 * mvn -B -q compile exec:java -Dexec.mainClass=youtube.SearchServer -Dexec.classpathScope=compile -Dexec.args=8080
 */
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class SearchServer implements HttpHandler {

    private final JSONArray catalogue;
    private final HttpServer server;

    public SearchServer(int port, File catalogue) throws IOException, JSONException {
        this.catalogue = new JSONArray(new String(Files.readAllBytes(catalogue.toPath()), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/youtube/v3/search", this);
        server.start();
    }

    /**
     * The address to give the app as its youtube.api.host setting.
     */
    public String getHost() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            body = search(parameters(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders().getFirst("Host")).toString();
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = "{\"error\":{\"code\":400,\"message\":\"" + e.getMessage() + "\"}}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject search(Map<String, String> parameters, String host) throws JSONException {
        String[] words = parameters.containsKey("q") ? parameters.get("q").toLowerCase().split("\\s+") : new String[0];
        int max = parameters.containsKey("maxResults") ? Integer.parseInt(parameters.get("maxResults")) : 5;
        // The page token here is the decimal offset of the first match to return, while the real
        // API hands out opaque tokens; the real API also caps maxResults at 50, which this stub
        // does not.
        int start = parameters.containsKey("pageToken") ? Integer.parseInt(parameters.get("pageToken")) : 0;
        JSONArray items = new JSONArray();
        int matches = 0;
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject video = catalogue.getJSONObject(i);
            // Matching is a case-insensitive substring test of each q word against the title only,
            // and any key parameter is ignored, unlike the real ranked, credentialed search.
            if (!holdsAll(video.getString("title").toLowerCase(), words)) {
                continue;
            }
            if (matches >= start && matches < start + max) {
                String id = video.getString("videoId");
                items.put(new JSONObject()
                        .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", id))
                        .put("snippet", new JSONObject().put("title", video.getString("title"))
                                .put("thumbnails", new JSONObject().put("medium",
                                        new JSONObject().put("url", "http://" + host + "/vi/" + id + "/mqdefault.jpg")))));
            }
            matches++;
        }
        // The real response also carries pageInfo and etag, which this stub leaves out.
        JSONObject response = new JSONObject().put("kind", "youtube#searchListResponse").put("items", items);
        if (start + max < matches) {
            response.put("nextPageToken", String.valueOf(start + max));
        }
        return response;
    }

    private static boolean holdsAll(String title, String[] words) {
        for (String word : words) {
            if (!title.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            try {
                parameters.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return parameters;
    }

    public static void main(String[] args) throws Exception {
        SearchServer server = new SearchServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File("stubs/youtube/catalogue.json"));
        System.out.println("YouTube search stand-in at " + server.getHost());
    }
}
