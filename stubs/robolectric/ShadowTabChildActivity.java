/*
 * Stand-in for the host's finish of an activity inside an ActivityGroup: as on a phone, an
 * activity with a parent asks the parent to finish, so a tab's choice finishes the tab screen.
 * Also, as on a phone, showDialog prepares a dialog shown before again, not only the first time.
 */
package robolectric;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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

  @Implementation
  protected boolean showDialog(int id, Bundle args) {
    Dialog dialog = getDialogById(id);
    if (dialog != null) {
      ReflectionHelpers.callInstanceMethod(realActivity, "onPrepareDialog",
          ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
          ClassParameter.from(Bundle.class, args));
    }
    return super.showDialog(id, args);
  }
}
