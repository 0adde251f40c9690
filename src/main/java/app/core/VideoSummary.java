package app.core;

/**
 * Identity is the id alone, and title, location and favorite are ignored. A null id throws in both
 * hashCode and equals.
 */
public class VideoSummary
{
  public boolean favorite;
  public String id;
  public String title;
  public String location;

  
  public VideoSummary(String id, String title, String location, boolean favorite) {
    this.id = id;
    this.title = title;
    this.location = location;
    this.favorite = favorite;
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
