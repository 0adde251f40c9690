package app.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoFeed 
{
  public enum FeedType
  {
    HOT, TRENDING, TOP, SEARCH
  }
  
  public final FeedType type;
  public List<VideoEntry> videos;
  public String cursor;
  public String nextPageToken;
  private Set<String> seenIds = new HashSet<String>();
  
  public VideoFeed(FeedType type) {
    this.videos = new ArrayList<VideoEntry>();
    this.type = type;
  }
  
  public void clear() {
    Log.d("VideoFeed", "clear: " + type);
    this.nextPageToken = null;
    this.cursor = null;
    this.seenIds.clear();
    this.videos.clear();
  }
  
  public boolean isEmpty() {
    return videos.isEmpty();
  }
    
  /**
   * Each page replaces cursor and next page token, even when all of its entries are dropped. Top
   * pages mutate the caller's list and lose only their trailing run of seen ids. Bottom pages skip
   * every seen id.
   */
  public void addPage(List<VideoEntry> entries, String cursor, String nextPageToken, boolean atTheTop) {

    this.cursor = cursor;
    this.nextPageToken = nextPageToken;
    
    if (atTheTop) {
      // Remove displayed entries
      for (int i = entries.size() - 1; i >= 0; i--) {
        VideoEntry entry = entries.get(i);
        
        if (seenIds.contains(entry.id)) {
          entries.remove(i);
        } else {
          break;
        }
      }
      
      videos.addAll(0, entries);
      for (VideoEntry entry: entries) {
        seenIds.add(entry.id);
      }
    } else {
      for (VideoEntry entry: entries) {
        if (!seenIds.contains(entry.id)) {
          videos.add(entry);
          seenIds.add(entry.id);
        }
      }
    }
  }
  
}
