/*
 * Value type for a bucket row: equality and hash use only the id, while natural ordering compares
 * titles, so two entries can sort as equal yet still be unequal.
 */
package app.core;

import android.net.Uri;

import com.calvetix.player.provider.DataProvider;

public class BucketEntry implements Comparable
{
  /**
   * Content URI built by appending a bucket segment to the provider's base URI.
   */
  public static final Uri bucketUri = DataProvider.CONTENT_URI.buildUpon().appendPath("bucket").build();
  public final String id;
  public final String title;
  public final String description;
  
  @Override
  public int compareTo(Object o) {
    return compareByTitle((BucketEntry)o);
  }
  
  public BucketEntry(String id, String title, String description) {
    this.id = id;
    this.title = title;
    this.description = description;
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
  
  @Override
  public boolean equals(Object o) {
    if (o instanceof BucketEntry) {
      BucketEntry other = (BucketEntry) o;
      return other.id.equals(id);
    }
    
    return false;
  }
  
  /**
   * Case-sensitive lexicographic String comparison; a null title on either side throws.
   */
  public int compareByTitle(BucketEntry that) {
    return this.title.compareTo(that.title);
  }
}
