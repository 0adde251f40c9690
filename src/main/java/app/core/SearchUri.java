/*
 * Content URI for search: provider base URI plus a search segment.
 */
package app.core;

import android.net.Uri;

import com.calvetix.player.provider.DataProvider;

public class SearchUri
{
  public static final Uri searchUri = DataProvider.CONTENT_URI.buildUpon().appendPath("search").build();
}
