package app.core;

/**
 * Identity is the id alone, and title, subtitle and live are ignored. A null id throws in both
 * hashCode and equals.
 */
public class VideoSummary
{
  public boolean live;
  public String id;
  public String title;
  public String subtitle;

  
  public VideoSummary(String id, String title, String subtitle, boolean live) {
    this.id = id;
    this.title = title;
    this.subtitle = subtitle;
    this.live = live;
  }
  
  @Override
  public int hashCode() {
    return id.hashCode();
  }
  
  @Override
  public boolean equals(Object o) {
    if (o instanceof VideoSummary) {
      VideoSummary other = (VideoSummary) o;
      return other.id.equals(id);
    }
    
    return false;
  }
}
