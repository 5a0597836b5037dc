/*
 * Stand-in for the host's ActivityGroup and TabActivity: the real TabActivity code runs on the
 * layout's TabHost, and the group's current activity is the one ShadowTabContentHost started for
 * the shown tab. These extend ShadowTabChildActivity, as Robolectric wants of a subclass's shadow.
 */
package robolectric;

import android.app.Activity;
import android.app.ActivityGroup;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ActivityGroup.class)
public class ShadowActivityGroupHost extends ShadowTabChildActivity {
  private Activity currentActivity;

  @Implementation
  protected Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  @Implements(android.app.TabActivity.class)
  public static class ShadowTabActivityHost extends ShadowActivityGroupHost {}
}
