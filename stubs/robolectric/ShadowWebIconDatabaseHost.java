/*
 * Stand-in for the host's icon database, which Robolectric cannot give (getInstance throws): an
 * icon database that keeps no icons.
 */
package robolectric;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabaseHost {

  @Implementation
  protected static WebIconDatabase getInstance() {
    return new WebIconDatabase() {
      public void open(String path) {}

      public void close() {}

      public void removeAllIcons() {}

      public void requestIconForPageUrl(String url, IconListener listener) {}

      public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener l) {}

      public void retainIconForPageUrl(String url) {}

      public void releaseIconForPageUrl(String url) {}
    };
  }
}
