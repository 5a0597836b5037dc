/*
 * Exercises GreenWebBrowser end to end under Robolectric. launch builds the activity as the
 * launcher would, and helpers type an address, press the go button, play a page load through the
 * WebView's clients, open menu items and hand the results of started activities back. Assertions
 * read what the shown WebView last loaded, which window slot is visible and which image the go
 * button shows. Addresses the filter does not allow end on SORRY instead of loading.
 * BookMarkTabWidgetTest reuses the static helpers.
 */
package com.lormevel.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GreenWebBrowserTest {
  /**
   * HOME is what a launch loads when no home page is saved; SORRY is what the browser loads in
   * place of a blocked address.
   */
  static final String HOME = "http://www.portal.example/index.html";
  static final String SORRY = "http://www.portal.example/msg.html";
  // GreenWebBrowser's option menu item ids
  static final int MENU_BOOKMARK = 1;
  static final int MENU_GOHOME = 2;
  static final int MENU_REFRESH = 3;
  static final int MENU_PREFERENCES = 4;
  static final int MENU_WINDOWS_MANAGE = 5;
  static final int MENU_ABOUT_PROGRAM = 6;
  /**
   * The WebViews in slot order; each window takes one slot, so eight is also the most windows the
   * tests can open.
   */
  static final int[] WEBVIEWS = {R.id.webview01, R.id.webview02, R.id.webview03, R.id.webview04,
      R.id.webview05, R.id.webview06, R.id.webview07, R.id.webview08};

  /**
   * Kept so rotationKeepsTheBrowser can send a configuration change to the same activity and
   * recreate it.
   */
  private ActivityController<GreenWebBrowser> controller;
  private GreenWebBrowser browser;

  /**
   * Each call builds a new activity, so a test that launches twice checks a second start against
   * the preferences and databases left by the first.
   */
  private void launch() {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName("com.lormevel.browser", GreenWebBrowser.class.getName());
    controller = Robolectric.buildActivity(GreenWebBrowser.class, launch).setup();
    browser = controller.get();
  }

  /**
   * Runs the tasks posted to the main looper, so effects of clicks that are handled by posting are
   * visible to the next assertion.
   */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static AlertDialog dialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  /**
   * Clicks a button of the latest dialog, such as AlertDialog.BUTTON_POSITIVE, then drains the
   * looper so the button's handler has run.
   */
  static void press(int button) {
    dialog().getButton(button).performClick();
    idle();
  }

  /** Long-presses the view and picks the item at that place in its context menu. */
  static void pick(View view, int item) {
    // performLongClick must report the long press as handled; the context menu then is the latest
    // dialog, and the item index serves as both its list position and id.
    assertTrue(view.performLongClick());
    dialog().getListView().performItemClick(null, item, item);
    idle();
  }

  /**
   * populateItems lays out the list's children so getChildAt returns an actual row view at that
   * position.
   */
  static View row(ListView list, int position) {
    shadowOf(list).populateItems();
    return list.getChildAt(position);
  }

  /**
   * The activity must be finishing with RESULT_OK; the returned Intent carries extras such as
   * "URL".
   */
  static Intent result(Activity activity) {
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    return shadowOf(activity).getResultIntent();
  }

  /**
   * Opens a new adapter on the application context; the tests read position 0 as the first
   * bookmark saved and position 1 as the second.
   */
  static Cursor bookmarks() {
    BookMarkDBAdapter db = new BookMarkDBAdapter(RuntimeEnvironment.getApplication());
    db.open();
    return db.getAllBookMarkCursor();
  }

  private <T extends View> T view(int id) {
    return browser.findViewById(id);
  }

  /**
   * Checks all eight slots and fails if more than one is visible, so each caller also proves that
   * at most one window shows.
   */
  private WebView visible() {
    WebView shown = null;
    for (int id : WEBVIEWS) {
      if (view(id).getVisibility() == View.VISIBLE) {
        assertNull(shown);
        shown = view(id);
      }
    }
    return shown;
  }

  private String loaded() {
    return shadowOf(visible()).getLastLoadedUrl();
  }

  /**
   * Tapping the display field must bring up the input field before the address can be typed;
   * nothing loads until the go button or Enter is used.
   */
  private void type(String address) {
    view(R.id.edit_url_disp).performClick();
    assertEquals(View.VISIBLE, view(R.id.edit_url_input).getVisibility());
    this.<EditText>view(R.id.edit_url_input).setText(address);
  }

  /**
   * Identifies the button's image by the drawable resource it was made from: go_s while typing,
   * stoploading while loading, bookmark_s once a page has finished.
   */
  private int buttonImage() {
    return shadowOf(this.<ImageButton>view(R.id.button_img).getDrawable()).getCreatedFromResId();
  }

  private void menu(int item) {
    shadowOf(browser).clickMenuItem(item);
  }

  /** Starts the activity that the browser started for a result. */
  private <T extends Activity> T started(Class<T> activityClass) {
    // peek leaves the started-for-result entry queued, so returnResult can still take it after the
    // started activity finishes.
    IntentForResult next = shadowOf(browser).peekNextStartedActivityForResult();
    assertEquals(activityClass.getName(), next.intent.getComponent().getClassName());
    return Robolectric.buildActivity(activityClass, next.intent).setup().get();
  }

  /** Hands the finished activity's result back to the browser. */
  private void returnResult(Activity finished) {
    Intent data = result(finished);
    // get removes that entry, and receiveResult delivers data to the browser as if the started
    // activity had returned it.
    IntentForResult next = shadowOf(browser).getNextStartedActivityForResult();
    shadowOf(browser).receiveResult(next.intent, Activity.RESULT_OK, data);
  }

  /** The page engine loads the page: started, titled, finished. */
  private void pageLoad(String url, String title) {
    // Calls the clients in the engine's order, so the browser sees the visit, the title and the
    // address as for a real load; visits made here fill History and Most Visited.
    ShadowWebView page = shadowOf(visible());
    page.getWebViewClient().onPageStarted(visible(), url, null);
    page.getWebChromeClient().onReceivedTitle(visible(), title);
    page.getWebViewClient().onPageFinished(visible(), url);
  }

  private void back() {
    // Only a key-down is sent; depending on state the browser goes back in the WebView, closes the
    // windows list, or asks before leaving.
    browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    idle();
  }

  private ListView windows() {
    return view(R.id.windowslistview);
  }

  /**
   * Writes the home address straight into the preferences the browser reads, bypassing the
   * settings screen.
   */
  private void saveHome(String home) {
    RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREFERENCES", 0).edit()
        .putString("PREF_BROWSER_HOME", home).commit();
  }

  @Test
  public void startOpensOneWindowOnHomeAndSeedsTheFilter() {
    // The filter list file lives under the directory named by SITETELL_ROOT; deleting it first
    // makes launch prove that it creates the file.
    File filterList = new File(System.getenv("SITETELL_ROOT"),
        "data/data/com.lormevel.browser/databases/siteteller.db3");
    filterList.delete();
    launch();
    assertEquals(1, windows().getCount());
    assertSame(view(R.id.webview01), visible());
    assertEquals(HOME, loaded());
    assertTrue(filterList.exists());
    type("www.naver.com");
    view(R.id.button_img).performClick();
    assertEquals("http://www.naver.com", loaded());
    type("www.example.org");
    view(R.id.button_img).performClick();
    assertEquals(SORRY, loaded());

    // The second launch must read the saved home page, so the saved value is used at start and not
    // only by the home menu.
    saveHome("http://www.home2.example");
    launch();
    assertEquals("http://www.home2.example", loaded());
  }

  @Test
  public void startAfterLeavingBehavesAsTheFirst() {
    launch();
    menu(MENU_WINDOWS_MANAGE);
    view(R.id.addwindow_btn).performClick();
    // With the second window shown, back from the browser view still asks before leaving, and
    // confirming finishes the activity.
    back();
    press(AlertDialog.BUTTON_POSITIVE);
    assertTrue(browser.isFinishing());

    // A new launch must start with the windows list closed again: the first back closes the list
    // and the second only shows the leaving dialog.
    launch();
    menu(MENU_WINDOWS_MANAGE);
    assertEquals(View.VISIBLE, view(R.id.windows_list_layout).getVisibility());
    back();
    back();
    assertFalse(browser.isFinishing());
    assertTrue(dialog().isShowing());
  }

  @Test
  public void goButtonLoadsAllowedAndBlocksOthers() {
    launch();
    type("www.naver.com");
    // While an address is typed the button shows go; once the page starts loading it shows the
    // stop image.
    assertEquals(R.drawable.go_s, buttonImage());
    view(R.id.button_img).performClick();
    assertEquals("http://www.naver.com", loaded());
    assertEquals(R.drawable.stoploading, buttonImage());
    type("https://www.naver.com");
    view(R.id.button_img).performClick();
    assertEquals("https://www.naver.com", loaded());

    type("www.example.org");
    view(R.id.button_img).performClick();
    assertEquals(SORRY, loaded());
    // For a blocked address the display field shows this address instead of the one typed.
    assertEquals("http://filter.example", this.<EditText>view(R.id.edit_url_disp).getText().toString());
  }

  @Test
  public void enterKeyLoadsAllowedAndBlocksOthers() {
    launch();
    type("www.naver.com");
    view(R.id.edit_url_input).dispatchKeyEvent(
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertEquals("http://www.naver.com", loaded());
    type("https://www.naver.com");
    view(R.id.edit_url_input).dispatchKeyEvent(
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertEquals("https://www.naver.com", loaded());
    type("http://www.example.org/");
    view(R.id.edit_url_input).dispatchKeyEvent(
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertEquals(SORRY, loaded());
  }

  @Test
  public void followedLinkIsChecked() {
    launch();
    WebView web = visible();
    // shouldOverrideUrlLoading must return true, meaning the browser checks and loads the link
    // itself, keeping its port and query unchanged.
    assertTrue(shadowOf(web).getWebViewClient()
        .shouldOverrideUrlLoading(web, "http://www.google.com:80/search?q=x"));
    assertEquals("http://www.google.com:80/search?q=x", loaded());
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/");
    assertEquals(SORRY, loaded());
  }

  @Test
  public void pageFeedbackAndBookmarkThisPage() {
    launch();
    WebView web = visible();
    // Title first, then page start: the start must fill the address field and show the stop image
    // and the progress bar, and tapping the button while loading opens no dialog.
    shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Naver");
    shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.naver.com/", null);
    assertEquals("http://www.naver.com/", this.<EditText>view(R.id.edit_url_disp).getText().toString());
    assertEquals(R.drawable.stoploading, buttonImage());
    assertEquals(View.VISIBLE, view(R.id.web_progress01).getVisibility());
    view(R.id.button_img).performClick();
    assertNull(ShadowDialog.getLatestDialog());

    // Once the page finishes, the button becomes a bookmark button whose dialog is filled with the
    // received title and the page address.
    shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.naver.com/");
    assertEquals(View.INVISIBLE, view(R.id.web_progress01).getVisibility());
    assertEquals(R.drawable.bookmark_s, buttonImage());
    view(R.id.button_img).performClick();
    assertEquals("Naver", ((EditText) dialog().findViewById(R.id.addurlnameET)).getText().toString());
    press(AlertDialog.BUTTON_POSITIVE);
    Cursor stored = bookmarks();
    assertTrue(stored.moveToFirst());
    assertEquals("Naver", stored.getString(BookMarkDBAdapter.COL_URL_NAME_IDX));
    assertEquals("http://www.naver.com/", stored.getString(BookMarkDBAdapter.COL_URL_ADDRESS_IDX));

    pageLoad("http://www.daum.net/", "Daum");
    view(R.id.button_img).performClick();
    assertEquals("Daum", ((EditText) dialog().findViewById(R.id.addurlnameET)).getText().toString());
    assertEquals("http://www.daum.net/",
        ((EditText) dialog().findViewById(R.id.addurladdrET)).getText().toString());
    press(AlertDialog.BUTTON_POSITIVE);
    stored = bookmarks();
    // The second bookmark saved is read at cursor position 1.
    assertTrue(stored.moveToPosition(1));
    assertEquals("Daum", stored.getString(BookMarkDBAdapter.COL_URL_NAME_IDX));
    assertEquals("http://www.daum.net/", stored.getString(BookMarkDBAdapter.COL_URL_ADDRESS_IDX));

    // A page start that comes with a favicon must update the address field just as a start without
    // one does.
    Bitmap favicon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
    shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.nate.com/", favicon);
    assertEquals("http://www.nate.com/", this.<EditText>view(R.id.edit_url_disp).getText().toString());
  }

  /** Adds a bookmark on the tab screen that the menu opens, then taps it. */
  private ListView addAndTapBookmark(String address) {
    menu(MENU_BOOKMARK);
    BookMarkTabWidget tabs = started(BookMarkTabWidget.class);
    BookMarkActivity list = (BookMarkActivity) tabs.getCurrentActivity();
    list.findViewById(R.id.addurl_btn).performClick();
    ((EditText) dialog().findViewById(R.id.addurlnameET)).setText("Naver");
    ((EditText) dialog().findViewById(R.id.addurladdrET)).setText(address);
    press(AlertDialog.BUTTON_POSITIVE);
    ListView rows = list.findViewById(R.id.bookmarklistview);
    // The newly added bookmark is the last row; tapping it finishes the tab host through the
    // child's parent, so the result is read from tabs.
    shadowOf(rows).performItemClick(rows.getCount() - 1);
    returnResult(tabs);
    return rows;
  }

  @Test
  public void menuBookmarksLoadsAnAddedBookmark() {
    launch();
    ListView rows = addAndTapBookmark("www.naver.com");
    // Each call adds another row, so row 0 stays the first bookmark added.
    assertEquals("[Naver] www.naver.com", rows.getItemAtPosition(0).toString());
    assertEquals("http://www.naver.com", loaded());
    addAndTapBookmark("https://www.naver.com");
    assertEquals("https://www.naver.com", loaded());
    addAndTapBookmark("www.example.org");
    assertEquals(SORRY, loaded());
  }

  @Test
  public void visitedPagesShowInMostVisitedAndHistory() {
    launch();
    // Two loads of one page and one of another: Most Visited must show one row per address with
    // the page visited twice first, while History lists the newest visit first.
    pageLoad("http://www.naver.com/", "Naver");
    pageLoad("http://www.naver.com/", "Naver");
    pageLoad("http://www.daum.net/", "");
    menu(MENU_BOOKMARK);
    BookMarkTabWidget tabs = started(BookMarkTabWidget.class);
    tabs.getTabHost().setCurrentTab(1);
    ListView mostVisited = ((MostVisitedActivity) tabs.getCurrentActivity()).getListView();
    assertEquals("[Naver] http://www.naver.com/", mostVisited.getItemAtPosition(0).toString());
    assertEquals(2, mostVisited.getCount());
    tabs.getTabHost().setCurrentTab(2);
    ListView history = ((HistoryActivity) tabs.getCurrentActivity()).getListView();
    // With an empty title the row shows the address instead, cut to eight characters followed by
    // "~".
    assertEquals("[http://w~] http://www.daum.net/", history.getItemAtPosition(0).toString());
    assertEquals("[Naver] http://www.naver.com/", history.getItemAtPosition(1).toString());

    // Tapping the second History row returns its address to the browser, which loads it.
    shadowOf(history).performItemClick(1);
    returnResult(tabs);
    assertEquals("http://www.naver.com/", loaded());
  }

  @Test
  public void menuHomeAndRefresh() {
    launch();
    saveHome("http://www.home2.example");
    // The home menu reads the saved home each time, so a home saved after launch takes effect at
    // once.
    menu(MENU_GOHOME);
    assertEquals("http://www.home2.example", loaded());
    type("www.naver.com");
    view(R.id.button_img).performClick();
    // A second window is opened on another page, then the first is chosen again; refresh must
    // reload only that first window, once, on the address typed there.
    menu(MENU_WINDOWS_MANAGE);
    view(R.id.addwindow_btn).performClick();
    pageLoad("http://www.daum.net/", "Daum");
    menu(MENU_WINDOWS_MANAGE);
    shadowOf(windows()).performItemClick(0);
    menu(MENU_REFRESH);
    assertEquals(1, shadowOf(visible()).getReloadInvocations());
    assertEquals("http://www.naver.com", loaded());
  }

  @Test
  public void menuSettingsSavesOrKeepsTheHomePage() {
    launch();
    menu(MENU_PREFERENCES);
    Preferences settings = started(Preferences.class);
    ((EditText) settings.findViewById(R.id.edit_browser_home)).setText("www.home2.example");
    settings.findViewById(R.id.okButton).performClick();
    assertTrue(settings.isFinishing());
    menu(MENU_GOHOME);
    assertEquals("http://www.home2.example", loaded());

    settings = Robolectric.buildActivity(Preferences.class).setup().get();
    EditText home = settings.findViewById(R.id.edit_browser_home);
    assertEquals("http://www.home2.example", home.getText().toString());
    home.setText("www.other.example");
    // Cancel must leave the saved home unchanged although the field was edited.
    settings.findViewById(R.id.cancelButton).performClick();
    menu(MENU_GOHOME);
    assertEquals("http://www.home2.example", loaded());

    settings = Robolectric.buildActivity(Preferences.class).setup().get();
    ((EditText) settings.findViewById(R.id.edit_browser_home)).setText("https://www.home3.example");
    settings.findViewById(R.id.okButton).performClick();
    menu(MENU_GOHOME);
    assertEquals("https://www.home3.example", loaded());
  }

  @Test
  public void menuAboutLoadsItsAddress() {
    launch();
    menu(MENU_ABOUT_PROGRAM);
    AboutGreenZone about = started(AboutGreenZone.class);
    // Tapping the about text finishes that screen with an address as its result, which the browser
    // loads.
    about.findViewById(R.id.about_txt_view).performClick();
    returnResult(about);
    assertEquals("http://www.greenzone.example", loaded());
  }

  @Test
  public void windowsAddSwitchDeleteAndReopen() {
    launch();
    menu(MENU_WINDOWS_MANAGE);
    // Opening the windows list hides the browser layout; adding a window shows it again with the
    // new window in the second slot on HOME.
    assertEquals(View.INVISIBLE, view(R.id.browser_layout).getVisibility());
    view(R.id.addwindow_btn).performClick();
    assertEquals(View.VISIBLE, view(R.id.browser_layout).getVisibility());
    assertEquals(2, windows().getCount());
    assertSame(view(R.id.webview02), visible());
    assertEquals(HOME, loaded());

    menu(MENU_WINDOWS_MANAGE);
    shadowOf(windows()).performItemClick(0);
    assertSame(view(R.id.webview01), visible());
    menu(MENU_WINDOWS_MANAGE);
    // Item 0 of a window row's menu deletes that window; after both are deleted the list is empty,
    // and the next back opens a fresh window on HOME.
    pick(row(windows(), 1), 0);
    pick(row(windows(), 0), 0);
    assertEquals(0, windows().getCount());
    shadowOf(visible()).getWebViewClient().shouldOverrideUrlLoading(visible(), "http://www.naver.com/");
    back();
    assertEquals(1, windows().getCount());
    assertEquals(View.VISIBLE, view(R.id.browser_layout).getVisibility());
    assertEquals(HOME, loaded());
  }

  @Test
  public void deletingAnEarlierWindowKeepsTheShownOneAndFreesItsSlot() {
    launch();
    menu(MENU_WINDOWS_MANAGE);
    view(R.id.addwindow_btn).performClick();
    menu(MENU_WINDOWS_MANAGE);
    // Deleting the first window while the second is shown keeps the second shown, and the next
    // window added takes the freed first slot.
    pick(row(windows(), 0), 0);
    assertSame(view(R.id.webview02), visible());
    back();
    menu(MENU_WINDOWS_MANAGE);
    view(R.id.addwindow_btn).performClick();
    assertSame(view(R.id.webview01), visible());
  }

  @Test
  public void eightWindowsHideAddAndOpenNewLoadsInTheCurrentOne() {
    launch();
    // Seven adds on top of the launch window fill all eight slots, after which the add button must
    // be gone.
    for (int i = 1; i < 8; i++) {
      menu(MENU_WINDOWS_MANAGE);
      view(R.id.addwindow_btn).performClick();
    }
    menu(MENU_WINDOWS_MANAGE);
    assertEquals(View.GONE, view(R.id.addwindow_btn).getVisibility());
    back();
    assertSame(view(R.id.webview08), visible());
    shadowOf(visible()).setHitTestResult(ShadowWebView.createHitTestResult(
        WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://www.naver.com/news"));
    // Item 1 of a link's menu opens a new window; with every slot taken, the link loads in the
    // current window and the count stays eight.
    pick(visible(), 1);
    assertEquals(8, windows().getCount());
    assertEquals("http://www.naver.com/news", shadowOf(this.<WebView>view(R.id.webview08)).getLastLoadedUrl());
  }

  @Test
  public void backGoesBackOrAsksBeforeLeaving() {
    launch();
    // With history to go back to, back must call goBack once; without it a dialog asks, and only
    // its positive button finishes.
    shadowOf(visible()).setCanGoBack(true);
    back();
    assertEquals(1, shadowOf(visible()).getGoBackInvocations());
    shadowOf(visible()).setCanGoBack(false);
    back();
    press(AlertDialog.BUTTON_NEGATIVE);
    assertFalse(browser.isFinishing());
    back();
    press(AlertDialog.BUTTON_POSITIVE);
    assertTrue(browser.isFinishing());
  }

  @Test
  public void rotationKeepsTheBrowser() {
    launch();
    pageLoad("http://www.naver.com/", "Naver");
    // The orientation change is expected to be handled by the activity itself, so the same
    // instance keeps its windows and address field.
    Configuration landscape = new Configuration(browser.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(landscape);
    assertSame(browser, controller.get());
    assertEquals(1, windows().getCount());
    assertEquals("http://www.naver.com/", this.<EditText>view(R.id.edit_url_disp).getText().toString());

    // A change that the browser does not handle itself makes a new Activity with a new layout.
    menu(MENU_WINDOWS_MANAGE);
    view(R.id.addwindow_btn).performClick();
    // recreate builds a new activity with a new layout; the second window must still be the one
    // shown, and home, bookmarking and window deletion must work in it.
    controller.recreate();
    browser = controller.get();
    assertSame(view(R.id.webview02), visible());
    menu(MENU_GOHOME);
    assertEquals(HOME, loaded());
    pageLoad("http://www.daum.net/", "Daum");
    view(R.id.button_img).performClick();
    press(AlertDialog.BUTTON_POSITIVE);
    Cursor stored = bookmarks();
    assertTrue(stored.moveToFirst());
    assertEquals("http://www.daum.net/", stored.getString(BookMarkDBAdapter.COL_URL_ADDRESS_IDX));
    menu(MENU_WINDOWS_MANAGE);
    pick(row(windows(), 0), 0);
    assertEquals(1, windows().getCount());
  }

  /**
   * Makes the shown WebView report a link under the long press, then picks a menu item: 0 opens
   * it, 1 opens it in a new window, 2 bookmarks it, 3 copies it.
   */
  private void longPressLink(int item, String link) {
    shadowOf(visible()).setHitTestResult(
        ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
    pick(visible(), item);
  }

  @Test
  public void linkOpenIsChecked() {
    launch();
    longPressLink(0, "http://www.naver.com/news");
    assertEquals("http://www.naver.com/news", loaded());
    // Opening a link that the filter blocks loads SORRY instead.
    longPressLink(0, "http://www.example.org/news");
    assertEquals(SORRY, loaded());
  }

  @Test
  public void linkOpenInNewWindow() {
    launch();
    longPressLink(1, "http://www.naver.com/news");
    assertEquals(2, windows().getCount());
    assertSame(view(R.id.webview02), visible());
    assertEquals("http://www.naver.com/news", loaded());
  }

  @Test
  public void linkBookmark() {
    launch();
    longPressLink(2, "http://www.naver.com/news");
    assertEquals("http://www.naver.com/news",
        ((EditText) dialog().findViewById(R.id.addurladdrET)).getText().toString());
    press(AlertDialog.BUTTON_POSITIVE);
    Cursor stored = bookmarks();
    assertTrue(stored.moveToFirst());
    assertEquals("http://www.naver.com/news", stored.getString(BookMarkDBAdapter.COL_URL_ADDRESS_IDX));
  }

  @Test
  public void linkCopy() {
    launch();
    longPressLink(3, "http://www.naver.com/news");
    // The copy item must leave the link's address on the clipboard as text.
    ClipboardManager clipboard =
        (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("http://www.naver.com/news", clipboard.getText().toString());
  }
}
