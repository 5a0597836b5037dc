/*
 * Stand-in for what the host's page engine gives a WebView and Robolectric's ShadowWebView lacks:
 * zoom controls (a plain View), the long press that opens the view's context menu, and the href
 * that requestFocusNodeHref sends under "url".
 */
package robolectric;

import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowWebViewHost extends ShadowWebView {
  @RealObject private WebView realWebView;
  private View zoomControls;

  @Implementation
  protected View getZoomControls() {
    if (zoomControls == null) {
      zoomControls = new View(realWebView.getContext());
    }
    return zoomControls;
  }

  @Implementation(methodName = "performLongClick")
  protected boolean performLongClickOnPage() {
    return realWebView.new PrivateAccess().super_performLongClick();
  }

  @Implementation
  protected void requestFocusNodeHref(Message hrefMsg) {
    hrefMsg.getData().putString("url", getHitTestResult().getExtra());
    hrefMsg.sendToTarget();
  }
}
