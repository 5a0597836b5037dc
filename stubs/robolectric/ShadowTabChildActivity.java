/*
 * Stand-in for the host's finish of an activity inside an ActivityGroup: as on a phone, an
 * activity with a parent asks the parent to finish, so a tab's choice finishes the tab screen.
 */
package robolectric;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowTabChildActivity extends ShadowActivity {
  @RealObject private Activity realActivity;

  @Implementation
  protected void finish() {
    if (getParent() == null) {
      super.finish();
    } else {
      getParent().finishFromChild(realActivity);
    }
  }
}
