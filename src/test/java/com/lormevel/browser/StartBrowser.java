package com.lormevel.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The README's start command (not part of the test run): starts GreenWebBrowser as the launcher
 * does, lets the page engine load the first page and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartBrowser {
  @Test
  public void start() {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName("com.lormevel.browser", GreenWebBrowser.class.getName());
    GreenWebBrowser browser = Robolectric.buildActivity(GreenWebBrowser.class, launch).setup().get();
    WebView web = browser.findViewById(R.id.webview01);
    ShadowWebView page = shadowOf(web);
    page.getWebViewClient().onPageStarted(web, page.getLastLoadedUrl(), null);
    page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
    ListView windows = browser.findViewById(R.id.windowslistview);
    System.out.println("address field: "
        + browser.<EditText>findViewById(R.id.edit_url_disp).getText());
    System.out.println("visible window loaded: " + page.getLastLoadedUrl());
    for (int i = 0; i < windows.getCount(); i++) {
      WindowInfo window = (WindowInfo) windows.getItemAtPosition(i);
      System.out.println("window " + i + ": " + window.getUrlName() + " " + window.getUrlAddress());
    }
  }
}
