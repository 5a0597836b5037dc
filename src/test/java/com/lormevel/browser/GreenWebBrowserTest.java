package com.lormevel.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GreenWebBrowserTest {
  @Test
  public void start() {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName("com.lormevel.browser", GreenWebBrowser.class.getName());
    GreenWebBrowser browser = Robolectric.buildActivity(GreenWebBrowser.class, launch).setup().get();
    WebView web = browser.findViewById(R.id.webview01);
    assertEquals("http://www.portal.example/index.html", shadowOf(web).getLastLoadedUrl());
  }
}
