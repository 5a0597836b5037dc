/*
 * Stand-in for the host's tab content: Robolectric's TabHost never starts a tab's activity. As
 * LocalActivityManager does on a phone, this one starts it when its tab is first shown, with the
 * TabActivity as its parent, and makes it the group's current activity.
 */
package robolectric;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

@Implements(TabHost.class)
public class ShadowTabContentHost extends ShadowTabHost {
  @RealObject private TabHost realTabHost;
  private final Map<String, Activity> children = new HashMap<>();

  @Implementation
  protected void setCurrentTab(int index) {
    super.setCurrentTab(index);
    Activity group = (Activity) realTabHost.getContext();
    Activity child = children.get(getCurrentTabTag());
    if (child == null) {
      Intent intent = ((ShadowTabSpec) Shadow.extract(getCurrentTabSpec())).getContentAsIntent();
      Class<? extends Activity> childClass = ReflectionHelpers.loadClass(
          group.getClassLoader(), intent.getComponent().getClassName()).asSubclass(Activity.class);
      ActivityController<? extends Activity> controller =
          Robolectric.buildActivity(childClass, intent);
      Shadows.shadowOf(controller.get()).setParent(group);
      child = controller.setup().get();
      children.put(getCurrentTabTag(), child);
    }
    ((ShadowActivityGroupHost) Shadow.extract(group)).setCurrentActivity(child);
  }
}
