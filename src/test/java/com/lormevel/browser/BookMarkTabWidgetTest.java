/*
 * Drives the bookmark tab screen through the long-press menu of its bookmark list. open seeds the
 * database, builds the tab host and takes its first list. Each test then picks a menu item on a
 * row and checks the result Intent, the edit and add dialogs, or the row count. The dialog helpers
 * come from GreenWebBrowserTest, so a dialog is always the latest one shown.
 */
package com.lormevel.browser;

import static com.lormevel.browser.GreenWebBrowserTest.dialog;
import static com.lormevel.browser.GreenWebBrowserTest.pick;
import static com.lormevel.browser.GreenWebBrowserTest.press;
import static com.lormevel.browser.GreenWebBrowserTest.result;
import static com.lormevel.browser.GreenWebBrowserTest.row;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookMarkTabWidgetTest {
  // BookMarkActivity's context menu, in its order
  static final int VISIT = 0;
  static final int EDIT = 1;
  static final int DELETE = 2;

  private BookMarkTabWidget tabs;
  private ListView rows;

  private void open(String... names) {
    BookMarkDBAdapter db = new BookMarkDBAdapter(RuntimeEnvironment.getApplication());
    db.open();
    for (String name : names) {
      db.insertBookMark(new UrlInfo(1, name, "www." + name + ".com", new Date()));
    }
    db.close();
    tabs = Robolectric.buildActivity(BookMarkTabWidget.class).setup().get();
    rows = ((BookMarkActivity) tabs.getCurrentActivity()).findViewById(R.id.bookmarklistview);
  }

  @Test
  public void longPressVisitReturnsTheBookmark() {
    open("naver", "daum");
    // Row 1 is the second seeded bookmark, so the tab host must finish with that bookmark's
    // address as its "URL" extra.
    pick(row(rows, 1), VISIT);
    assertEquals("www.daum.com", result(tabs).getStringExtra("URL"));
  }

  @Test
  public void longPressEditChangesTheRow() {
    open("naver", "daum");
    pick(row(rows, 1), EDIT);
    EditText name = dialog().findViewById(R.id.addurlnameET);
    assertEquals("daum", name.getText().toString());
    assertEquals("www.daum.com",
        ((EditText) dialog().findViewById(R.id.addurladdrET)).getText().toString());
    name.setText("Bookmarks1");
    press(AlertDialog.BUTTON_POSITIVE);
    assertEquals(2, rows.getCount());
    // The name typed was "Bookmarks1", but the row shows only its first eight characters followed
    // by "~".
    assertEquals("[Bookmark~] www.daum.com", rows.getItemAtPosition(1).toString());

    // The same dialog is shown again, so the EditText held from the first edit is expected to be
    // refilled with this row's name.
    pick(row(rows, 0), EDIT);
    assertEquals("naver", name.getText().toString());
    assertEquals("www.naver.com",
        ((EditText) dialog().findViewById(R.id.addurladdrET)).getText().toString());
    press(AlertDialog.BUTTON_NEGATIVE);
    tabs.getCurrentActivity().findViewById(R.id.addurl_btn).performClick();
    ((EditText) dialog().findViewById(R.id.addurlnameET)).setText("nate");
    press(AlertDialog.BUTTON_POSITIVE);
    tabs.getCurrentActivity().findViewById(R.id.addurl_btn).performClick();
    // After an add, the add dialog must open empty again, which needs the dialog to be prepared on
    // every showing.
    assertEquals("", ((EditText) dialog().findViewById(R.id.addurlnameET)).getText().toString());
  }

  @Test
  public void longPressDeleteRemovesTheRowWhenConfirmed() {
    open("naver", "daum");
    // The first delete is cancelled and must leave both rows; only the confirmed delete removes
    // row 0, leaving the second bookmark first.
    pick(row(rows, 0), DELETE);
    press(AlertDialog.BUTTON_NEGATIVE);
    assertEquals(2, rows.getCount());
    pick(row(rows, 0), DELETE);
    press(AlertDialog.BUTTON_POSITIVE);
    assertEquals(1, rows.getCount());
    assertEquals("[daum] www.daum.com", rows.getItemAtPosition(0).toString());
  }
}
