/*
 * Immutable video record built in one of two ways: from a watch URL, from which the id and
 * thumbnail URL are derived, or from an id, from which the watch URL is derived.
 */
package app.core;

import java.io.UnsupportedEncodingException;

public class VideoEntry
{
  public final String id;
  public final String url;
  public final String title;
  public final String thumbnailUrl;

  public VideoEntry(String url, String title) throws UnsupportedEncodingException {
    // Unescape ampersands
    this.url = url.replaceAll("&amp;", "&");
    this.title = title;
    this.id = UrlUtil.extractVideoId(this.url);
    this.thumbnailUrl = "http://img.youtube.com/vi/" + this.id + "/mqdefault.jpg";
  }

  public VideoEntry(String id, String title, String thumbnailUrl) {
    this.id = id;
    this.url = "https://www.youtube.com/watch?v=" + this.id;
    this.title = title;
    this.thumbnailUrl = thumbnailUrl;
  }
}
