/*
 * Runs a single-activity web browser over eight WebViews declared in the layout, switching between
 * a browser layout and a window-list layout as browser_on changes. Shared static state links the
 * parts: m_WebView is the visible entry of arr_WebView, currentWindowListID is its slot in that
 * array, currentArrayListID is its position in windowsArrayList, and the ArrayAdapter aa shows
 * that list in windowsListView. Every typed or clicked URL goes through SiteTell.queryUrl, and a
 * positive level sends the current view to sorry_page instead of loading. The WebViewClient and
 * WebChromeClient callbacks drive the progress bars, the address field and the mode of the single
 * image button held in button_value.
 */
package com.lormevel.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.ixvetec.sitetell.BasUtil;
import org.ixvetec.sitetell.SiteTell;

/**
 * Most state is static, so it lives as long as the class does and carries over when the Activity
 * is recreated. onCreate binds each new layout's WebViews, but only builds lists and the service
 * when savedInstanceState is null, and then starts over on slot 0 in browser mode.
 */
public class GreenWebBrowser extends Activity
{
    // UI component part
    private EditText m_EditTextShow;
    private EditText m_EditTextInput;
    private ImageButton m_ImageButton;
    /**
     * One bar per window slot, indexed by the same slot number as arr_WebView. It is filled in
     * onCreate.
     */
    private ProgressBar[] arr_ProgressBar = new ProgressBar[8];

    private LinearLayout m_BrowserLayout;
    private LinearLayout m_WindowsListLayout;
    private View addbookmarkView;

    /**
     * Marks whether slot i is loading. When a slot becomes visible, chageViewVisibility reads this
     * flag to decide whether to show that slot's bar; it hides every other slot's bar regardless.
     */
    private static boolean[] arr_progress_on = new boolean[8];
    /**
     * Always re-pointed to arr_WebView[currentWindowListID] when the window changes. Loads, back
     * navigation, save and restore all act on it.
     */
    private static WebView m_WebView;
    private static WebView[] arr_WebView = new WebView[8];
    private static Bundle[] arr_Bundle = new Bundle[8];
    private static ListView windowsListView;
    private static ArrayAdapter<WindowInfo> aa;
    /**
     * Open windows in list order. Each WindowInfo carries its slot through getViewNumber, so list
     * position and slot can differ: with slots 0 and 2 open, slot 2 sits at position 1.
     */
    private static ArrayList<WindowInfo> windowsArrayList;
    /**
     * List position chosen for deletion from the window context menu.
     */
    private static int selectedArrayId;
    /**
     * Slot index into arr_WebView and arr_ProgressBar. currentArrayListID below is the matching
     * index into windowsArrayList.
     */
    private static int currentWindowListID = 0;
    private static int currentArrayListID = 0;
    /**
     * True shows the browser layout. False shows the window list and suppresses the options menu.
     */
    private static boolean browser_on = true;
    /**
     * Set by the exit dialog's buttons. onKeyDown passes the event to super only while this is
     * true.
     */
    private static boolean exit_program = false;
    private static Button addWindowButton;
    /**
     * Last value returned by SiteTell.queryUrl. Any value above zero routes the navigation to
     * sorry_page.
     */
    private static int level = 0;

    // Bookmark related
    BookMarkDBAdapter bookmarkDBAdapter;

    private WebIconDatabase m_WebIconDB;

    /**
     * Set by onReceivedTitle from whichever WebView reports a title. It is used as the name of new
     * WindowInfo entries and to prefill the bookmark dialog.
     */
    private static String mUrlTitle;

    // Visit URL
    private static String mVisitUrl;

    // Static
    private static final String TAG = "GreenWebBrowser";

    // Database Relative Variable for SiteTell
    private static String ThisPackageName = "com.lormevel.browser";
    private static String DatabaseName = "siteteller.db3";
    /**
     * Private databases directory built from the package name. initGreenService creates it if it
     * is absent and passes the full file name to SiteTell.logInit.
     */
    private static String DatabaseNameDir =
            "/data/data/" + ThisPackageName + "/databases/";
    private static String DatabaseNameFullName =
            DatabaseNameDir + DatabaseName;
        
    // Option Menu ID
    private static final int MENU_BOOKMARK = Menu.FIRST;
    private static final int MENU_GOHOME = Menu.FIRST + 1;
    private static final int MENU_REFRESH = Menu.FIRST + 2;
    private static final int MENU_PREFERENCES = Menu.FIRST + 3;
    private static final int MENU_WINDOWS_MANAGE = Menu.FIRST + 4;
    private static final int MENU_ABOUT_PROGRAM = Menu.FIRST + 5;
        
    // Context Menu ID
    private static final int CMENU_WINDOW_DELETE = Menu.FIRST;
    private static final int CMENU_LINK_OPEN = Menu.FIRST + 1;
    private static final int CMENU_LINK_OPEN_NEW = Menu.FIRST + 2;
    private static final int CMENU_LINK_BOOKMARK = Menu.FIRST + 3;
    private static final int CMENU_LINK_COPY = Menu.FIRST + 4;
        
    // Activity return ID
    private static final int SHOW_BOOKMARK = 1;
    private static final int SHOW_PREFERENCES = 2;
    private static final int SHOW_WINDOWS_MANAGE = 3;
    private static final int SHOW_ABOUT_PROGRAM = 4;

    // Button related static variables
    private static int button_value;
    /**
     * Dialog id handled by onCreateDialog and onPrepareDialog.
     */
    private static final int URL_ADD = 2;
    /**
     * Values of button_value. The image button's click dispatches on them: bookmark opens URL_ADD,
     * stop calls stopLoading, go loads the typed URL. drawImageOnButton redraws the icon from the
     * same value.
     */
    private static final int BUTTON_STOP = 11;
    private static final int BUTTON_BOOKMARK = 10;
    private static final int BUTTON_GO = 12;
    /**
     * The what code of the message handed to requestFocusNodeHref when copying a link.
     */
    private static final int FOCUS_NODE_HREF = 102;
        
    /**
     * Full width, wrapped height, bottom gravity. Used for the zoom controls that
     * setZoomOptionForWebView adds to the content frame.
     */
    private static final FrameLayout.LayoutParams ZOOM_PARAMS =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        
    /**
     * Adds the six option items with icons, but only in browser mode. Returning false while the
     * window list shows keeps the menu from appearing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        if(!browser_on) {
            return false;
        } else {
            MenuItem menu_bookmark = menu.add(0, MENU_BOOKMARK,0,
                    R.string.menu_bookmark);
            MenuItem menu_gohome = menu.add(0, MENU_GOHOME,0,
                    R.string.menu_gohome);
            MenuItem menu_refresh = menu.add(0, MENU_REFRESH,0,
                    R.string.menu_refresh);
            MenuItem menu_prefs = menu.add(0, MENU_PREFERENCES,0,
                    R.string.menu_settings);
            MenuItem menu_windows = menu.add(0, MENU_WINDOWS_MANAGE,0,
                    R.string.menu_windows_manage);
            MenuItem menu_about_program = menu.add(0, MENU_ABOUT_PROGRAM,0,
                    R.string.menu_about_program);
            menu_bookmark.setIcon(R.drawable.menu_bookmark);
            menu_gohome.setIcon(R.drawable.menu_home);
            menu_refresh.setIcon(R.drawable.menu_refresh);
            menu_prefs.setIcon(R.drawable.menu_settings);
            menu_windows.setIcon(R.drawable.menu_windows);
            menu_about_program.setIcon(R.drawable.menu_about);
            return true;
        }
    }
        
    /**
     * Runs each time the menu opens, whereas creation may run only once. It repeats the browser_on
     * check so the menu stays hidden in list mode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        if(!browser_on) {
            return false;
        }
        return super.onPrepareOptionsMenu(menu);
    }
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Intent mIntent;
        switch(item.getItemId()){
        case MENU_BOOKMARK:
        	mIntent = new Intent(this, BookMarkTabWidget.class);
            startActivityForResult(mIntent,SHOW_BOOKMARK);
            break;
        // Re-reads the home URL into mVisitUrl first, then marks the current slot as loading and
        // switches the button to stop mode before loading.
        case MENU_GOHOME:
            updateFromPreferences();
            arr_ProgressBar[currentWindowListID].setVisibility(View.VISIBLE);
            arr_progress_on[currentWindowListID] = true;
            m_ImageButton.setImageResource(R.drawable.stoploading);
            button_value = BUTTON_STOP;
            m_WebView.loadUrl(mVisitUrl);
            break;
        // Reloads the current view's own page.
        case MENU_REFRESH:
            arr_ProgressBar[currentWindowListID].setVisibility(View.VISIBLE);
            arr_progress_on[currentWindowListID] = true;
            m_ImageButton.setImageResource(R.drawable.stoploading);
            button_value = BUTTON_STOP;
            m_WebView.reload();
            break;
        case MENU_PREFERENCES:
        	mIntent = new Intent(this, Preferences.class);
            startActivityForResult(mIntent,SHOW_PREFERENCES);
            break;
        // Copies the current view's title into its list entry and refreshes the adapter, so the
        // list shows an up-to-date name before the layout switches.
        case MENU_WINDOWS_MANAGE:
        	browser_on = false;
            Log.v(TAG, "MENU..currentWindowListID:["+currentWindowListID+"]");
            Log.v(TAG, "MENU..currentArrayListID:["+currentArrayListID+"]");
            Log.v(TAG, "MENU..arraySize:["+windowsArrayList.size()+"]");
            windowsArrayList.get(currentArrayListID)
                    .setUrlName(arr_WebView[currentWindowListID].getTitle());
            aa.notifyDataSetChanged();
            changeLayoutVisibility();
            break;
        case MENU_ABOUT_PROGRAM:
        	mIntent = new Intent(this,AboutGreenZone.class);
            startActivityForResult(mIntent,SHOW_ABOUT_PROGRAM);
            break;
        }
        return super.onOptionsItemSelected(item);
    }
        
    /**
     * Back is handled by mode. In list mode it returns to the browser. In browser mode it goes
     * back in history, or asks before exiting when there is no history.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        Log.v(TAG,"::onKeyDown  keyCode:["+keyCode+"]");
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v(TAG, "::onKeyDown.KEYCODE_BACK");
            if(browser_on == false) {
                // If every window was deleted, it recreates an entry for slot 0, shows it and
                // loads the home URL, so the browser never returns with an empty list.
                if(windowsArrayList.size()==0) {
                    currentWindowListID = 0;
                    WindowInfo newWindowInfo = new WindowInfo(mUrlTitle,
                            mVisitUrl,currentWindowListID);
                    windowsArrayList.add(windowsArrayList.size(),
                            newWindowInfo);
                    aa.notifyDataSetChanged();
                    chageViewVisibility(currentWindowListID);
                    updateFromPreferences();
                    m_WebView.loadUrl(mVisitUrl);
                }
                browser_on = true;
                changeLayoutVisibility();
                return true;
            } else if(browser_on == true) {
                // History is tried first. The exit dialog only appears when m_WebView cannot go
                // back.
                if(m_WebView.canGoBack()) {
                    m_WebView.goBack();
                    return true;
                } else {
                    AlertDialog.Builder alert =
                            new AlertDialog.Builder(this);
                    alert.setTitle("Confirm Exit");
                    alert.setMessage("Do you really want to exit GreenZone?");
                    alert.setPositiveButton("OK", new
                            DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // finish() ends the Activity directly; setting the flag first makes
                            // later key events reach super.
                            exit_program = true;
                            finish();
                        }
                    });
                    alert.setNegativeButton("Cancel", new
                            DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int
                                whichButton) {
                            exit_program = false;
                        }
                    });
                    alert.show();
                }   
            }
        }
        // Reached by non-back keys and by the dialog path. The method returns super's result only
        // when exit_program is already true, and false otherwise.
        return (exit_program == true ?
                super.onKeyDown(keyCode, event) : false);
    }
        
    /**
     * The bookmark and about screens both return a URL extra on RESULT_OK. It is loaded into the
     * current view, a bookmark's after the check that a followed link gets.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SHOW_BOOKMARK) {
            if(resultCode == RESULT_OK) {
                String result = data.getStringExtra("URL");
                if(result.contains("http://")==false && result.contains("https://")==false) {
                    result = "http://" + result;
                }
                new GreenWebViewClient().shouldOverrideUrlLoading(m_WebView, result);
            }
        }
        else if(requestCode == SHOW_ABOUT_PROGRAM) {
            Log.v(TAG,"onActivityResult..SHOW_ABOUT_PROGRAM");
            if(resultCode == RESULT_OK) {
                String result = data.getStringExtra("URL");
                if(result.contains("http://")==false) {
                	result = "http://" + result;
                }
                m_WebView.loadUrl(result);
            }
        }
    } 

    /**
     * The Activity caches the dialog after the first creation. The inflated view is kept in
     * addbookmarkView so onPrepareDialog and the OK handler can reach its fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case URL_ADD:
            addbookmarkView = LayoutInflater.from(this).inflate(R.layout.add_bookmark,null); 
            AlertDialog.Builder adbe = new AlertDialog.Builder(this);
            adbe.setTitle("URL ADD");
            adbe.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    EditText et_name = (EditText)addbookmarkView.findViewById(R.id.addurlnameET);
                    EditText et_addr = (EditText)addbookmarkView.findViewById(R.id.addurladdrET);
                    // Builds the bookmark from whatever the user left in the two fields, then
                    // stores it through bookmarkDBAdapter.
                    UrlInfo newurl = new UrlInfo(et_name.getText().toString(),et_addr.getText().toString());
                    bookmarkDBAdapter.insertBookMark(newurl);
               }
            });
            adbe.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                }
            });
            adbe.setView(addbookmarkView);
            dialog = adbe.create();
            break;
        default:
            // Unknown id
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Runs before every showing. It refills the name with the latest page title and the address
     * with the displayed URL, since the cached dialog would otherwise keep old text.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch(id) {
        case URL_ADD:
        	((EditText)addbookmarkView.findViewById(R.id.addurlnameET)).setText(mUrlTitle);
       		((EditText)addbookmarkView.findViewById(R.id.addurladdrET)).setText(m_EditTextShow.getText());
            break;
        default:
            break;
        }
        super.onPrepareDialog(id, dialog);
    }
        
    /**
     * Restores only m_WebView's history from the bundle. It then reapplies slot visibility, the
     * layout mode, the button icon and the address text from the static fields, which outlive the
     * instance.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.v(TAG, "onRestoreInstanceState [" + browser_on + "]");
        m_WebView.restoreState(savedInstanceState);

        chageViewVisibility(currentWindowListID);
        changeLayoutVisibility();
        drawImageOnButton();
        m_EditTextShow.setText(mVisitUrl);
        Log.v(TAG, "onRestoreInstanceState URL:[" + m_WebView.getUrl() + "]");
    }
        
    /**
     * Only the current WebView's state goes into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v(TAG, "onSaveInstanceState [" + browser_on + "]");
        m_WebView.saveState(outState);
    }
        
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
        
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adcmi;
        switch (item.getItemId()) {
        case CMENU_WINDOW_DELETE:
            adcmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            selectedArrayId = adcmi.position;

            // Delete WebView
            arr_WebView[windowsArrayList.get(selectedArrayId)
                    .getViewNumber()].clearHistory();
            arr_WebView[windowsArrayList.get(selectedArrayId)
                    .getViewNumber()].clearView();

            // Delete WindowList earlier than update Current ID
            windowsArrayList.remove(selectedArrayId);
            aa.notifyDataSetChanged();
            changeLayoutVisibility();

            // When the shown window is deleted, the previous entry becomes current, or the first
            // entry when position 0 was deleted. Example: list A,B,C with current 2; deleting 2
            // makes current 1, and the slot is taken from B.
            if(selectedArrayId == currentArrayListID) {
                if(windowsArrayList.size() == 0) {
                    currentArrayListID = 0;
                    currentWindowListID = 0;
                } else {
                    currentArrayListID = (selectedArrayId == 0) ?
                            selectedArrayId : (selectedArrayId - 1);
                    currentWindowListID = windowsArrayList
                            .get(currentArrayListID).getViewNumber();
                }
                chageViewVisibility(currentWindowListID);
            } else {
                // Deleting an entry before the current one shifts it down by one position: current
                // 2, delete 0, current becomes 1. Its slot stays the same.
                if(selectedArrayId < currentArrayListID) {
                    currentArrayListID--;
                }
            }
            break;

        // Both load the link under the long press, checked as a followed link is. A new window is
        // made as the Add button makes one, unless all eight are open.
        case CMENU_LINK_OPEN_NEW:
        case CMENU_LINK_OPEN: {
                String linkUrl = m_WebView.getHitTestResult().getExtra();
                if(item.getItemId() == CMENU_LINK_OPEN_NEW && windowsArrayList.size() < 8) {
                    addWindow();
                }
                new GreenWebViewClient().shouldOverrideUrlLoading(m_WebView, linkUrl);
            }
            break;

        case CMENU_LINK_BOOKMARK:
            showDialog(URL_ADD);
            ((EditText)addbookmarkView.findViewById(R.id.addurladdrET))
                    .setText(m_WebView.getHitTestResult().getExtra());
            break;

        case CMENU_LINK_COPY: {
                // The map carries the WebView in the message. mHandler puts the href that arrives
                // on the clipboard.
                HashMap<String, WebView> hrefMap = new HashMap<String, WebView>();
                hrefMap.put("webview", m_WebView);
                Message msg = mHandler.obtainMessage(FOCUS_NODE_HREF,
                        item.getItemId(),0,hrefMap);
                m_WebView.requestFocusNodeHref(msg);
            }
            break;
        }
        return super.onContextItemSelected(item);
    }
        
    /**
     * Builds the menu by which view was long-pressed. The window list gets the delete item; the
     * current WebView gets the four link items, after its hit test type is logged.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Log.v(TAG,"ViewID:["+v.getId()+"]");
        Log.v(TAG, "m_WebViewID:[" + m_WebView.getId()+"]");
        if (v.getId() == windowsListView.getId()) {
            menu.setHeaderTitle("Windows Context Menu");
            menu.add(0, CMENU_WINDOW_DELETE, 0,
                    R.string.context_menu_window_delete);
        } else if (v.getId() == m_WebView.getId()) {
            if(m_WebView.getHitTestResult().getType() ==
            	WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                Log.v(TAG, "URL:["+m_WebView.getHitTestResult()
                		.getExtra()+"]");
            }
            if(m_WebView.getHitTestResult().getType() == 
            	WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                Log.v(TAG, "URL+IMG:["+m_WebView.getHitTestResult()
                        .getExtra()+"]");
            }

            menu.setHeaderTitle("URL Context Menu");
            menu.add(0, CMENU_LINK_OPEN,0,
                    R.string.context_menu_url_open);
            menu.add(0, CMENU_LINK_OPEN_NEW,0,
                    R.string.context_menu_url_open_new);
            menu.add(0, CMENU_LINK_BOOKMARK,0,
                    R.string.context_menu_url_bookmark);
            menu.add(0, CMENU_LINK_COPY,0,
                    R.string.context_menu_url_copy);
        }
    }

    /**
     * Target of the focus-href message: it puts the link's href on the clipboard.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg){
            ClipboardManager clipboard =
                    (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(msg.getData().getString("url"));
        }
    };
        
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bookmarkDBAdapter.close();
        Log.v(TAG, "onDestory");
    }
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS); 
        setContentView(R.layout.main);

        // Initialize pre-defined objects
        arr_ProgressBar[0] = (ProgressBar)findViewById(R.id.web_progress01);
        arr_ProgressBar[1] = (ProgressBar)findViewById(R.id.web_progress02);
        arr_ProgressBar[2] = (ProgressBar)findViewById(R.id.web_progress03);
        arr_ProgressBar[3] = (ProgressBar)findViewById(R.id.web_progress04);
        arr_ProgressBar[4] = (ProgressBar)findViewById(R.id.web_progress05);
        arr_ProgressBar[5] = (ProgressBar)findViewById(R.id.web_progress06);
        arr_ProgressBar[6] = (ProgressBar)findViewById(R.id.web_progress07);
        arr_ProgressBar[7] = (ProgressBar)findViewById(R.id.web_progress08);

        // The flags are static, so they are reset here rather than keeping values from an earlier
        // instance.
        for(int i=0;i<8;i++) {
        	arr_progress_on[i] = false;
        }

        m_BrowserLayout = (LinearLayout)findViewById(R.id.browser_layout);
        m_WindowsListLayout = (LinearLayout)findViewById(R.id.windows_list_layout);
        m_ImageButton = (ImageButton)findViewById(R.id.button_img);
        m_EditTextShow = (EditText)findViewById(R.id.edit_url_disp);
        m_EditTextInput = (EditText)findViewById(R.id.edit_url_input);
        
        // The display field cannot take focus. Tapping it swaps in the separate input field
        // instead.
        m_EditTextShow.setCursorVisible(false);
        m_EditTextShow.setFocusable(false);

        // Copies the shown URL into the input field, swaps visibility, selects all text, switches
        // the button to go mode and opens the soft keyboard.
        m_EditTextShow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _view) {
                Log.v(TAG, "setOnClickListener.onClick");
                m_EditTextInput.setText(m_EditTextShow.getText().toString());
                m_EditTextShow.setVisibility(View.INVISIBLE);
                m_EditTextInput.setVisibility(View.VISIBLE);
                m_EditTextInput.requestFocus();
                m_ImageButton.setImageResource(R.drawable.go_s);
                button_value = BUTTON_GO;
                m_EditTextInput.setSelection(0,m_EditTextInput.getText().length());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(m_EditTextInput, 0); 
            }
        });

        // The action depends on the mode last set by the page callbacks or the address-field
        // handlers.
        m_ImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch(button_value) {
                case BUTTON_BOOKMARK:
                    showDialog(URL_ADD);
                    break;
                case BUTTON_STOP:
                    m_WebView.stopLoading();
                    break;
                case BUTTON_GO:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_EditTextInput.getWindowToken(), 0);
                    String urlstr = m_EditTextInput.getText().toString();
                	if(urlstr.contains("http://")==false && urlstr.contains("https://")==false) {
                		urlstr = "http://" + urlstr;
                	}
            		m_EditTextInput.setVisibility(View.INVISIBLE);
                    m_EditTextShow.setVisibility(View.VISIBLE);
                    // A positive level loads the sorry page and puts fixed text in the display.
                    // Otherwise the URL loads and the button becomes stop.
                    level = SiteTell.queryUrl(urlstr);
                    if(level > 0) {
                        sorry_page();
                        m_EditTextShow.setText("http://filter.example");
                    } else {
                        m_ImageButton.setImageResource(R.drawable.stoploading);
                        button_value = BUTTON_STOP;
                        m_WebView.loadUrl(urlstr);
                    }
                    break;
                }
            }
        });

        // Back only swaps the fields back and is not consumed. Enter, on key down only, hides the
        // keyboard, adds the http prefix when neither http nor https is given, queries the
        // level, marks the slot loading, then blocks or loads. It returns true only when the URL
        // was loaded.
        m_EditTextInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	boolean retval = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
            		m_EditTextInput.setVisibility(View.INVISIBLE);
                    m_EditTextShow.setVisibility(View.VISIBLE);
                }
            	if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager mInputManager
                    = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputManager.hideSoftInputFromWindow(m_EditTextInput.getWindowToken(), 0);
                    String urlstr = m_EditTextInput.getText().toString();
                	if(urlstr.contains("http://")==false && urlstr.contains("https://")==false) {
                		urlstr = "http://" + urlstr;
                	}
                    level = SiteTell.queryUrl(urlstr);
                    arr_ProgressBar[currentWindowListID].setVisibility(View.VISIBLE);
                    arr_progress_on[currentWindowListID] = true;
                    m_ImageButton.setImageResource(R.drawable.stoploading);
                    button_value = BUTTON_STOP;

                    if(level > 0) {
                        sorry_page();
                    } else {
                        m_WebView.loadUrl(urlstr);
                    	retval = true;
                    }
                }
            	
                return retval;
            }
        });

        // Takes the lowest free slot, appends its entry at the end of the list and makes both IDs
        // current. It then shows the browser and loads the home URL read straight from
        // preferences.
        addWindowButton = (Button)findViewById(R.id.addwindow_btn);
        addWindowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addWindow();
                SharedPreferences prefs =
                	getSharedPreferences(Preferences.USER_PREFERENCE, MODE_PRIVATE);
                m_WebView.loadUrl(
                    	prefs.getString(Preferences.PREF_BROWSER_HOME,
                               "http://www.portal.example/index.html")
                );
            }
        });

		// A tapped row's position is mapped to its slot. That slot is shown, m_WebView is rebound,
		// and the title and address are taken from it before leaving list mode.
		windowsListView = (ListView)findViewById(R.id.windowslistview);
		windowsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView _av, View _v, int _index, long id) {
                currentWindowListID =
                	windowsArrayList.get(_index).getViewNumber();
                currentArrayListID = _index;
                Log.v(TAG, "selectWindow.._index:["+_index+"] currentWindowListID:["+currentWindowListID+
                "] currentArrayListID:["+currentArrayListID+"]");
                Log.v(TAG, "selected URL:["
                +windowsArrayList.get(_index).getUrlName()+"]");
                chageViewVisibility(currentWindowListID);
                m_WebView = arr_WebView[currentWindowListID];
                mUrlTitle = m_WebView.getTitle();
                m_EditTextShow.setText(m_WebView.getUrl());
    			browser_on = true;
    			changeLayoutVisibility();
             }
        });

        // Every creation binds the eight views of its layout, adds zoom controls and clients to
        // each and opens the bookmark database, since a recreated Activity has a new layout.
        Log.v(TAG, "Initialize WebView Array");
        findviewbyidWithWebView();
        for(int i = 0; i < 8;i++) {
            setZoomOptionForWebView(arr_WebView[i]);
            initializeWebView(arr_WebView[i]);
            registerForContextMenu(arr_WebView[i]);
        }
        // Register context menu for ListView
        registerForContextMenu(windowsListView);

        // setting for opening bookmarkDBAdapter
        bookmarkDBAdapter = new BookMarkDBAdapter(this);
        bookmarkDBAdapter.open();

        // First start only. It builds the list with one entry for slot 0, then starts the service
        // and loads the home URL.
        if(savedInstanceState==null) {
            // A new start shows slot 0 in browser mode and asks again before leaving.
            currentWindowListID = currentArrayListID = 0;
            browser_on = true;
            exit_program = false;
            m_WebView = arr_WebView[currentWindowListID];

            // Initialize ListView
            windowsArrayList = new ArrayList<WindowInfo>();
            aa = new ArrayAdapter<WindowInfo>(this,
                    android.R.layout.simple_list_item_1, windowsArrayList);
            windowsListView.setAdapter(aa);

            // Store Initial WebView
            WindowInfo newWindowInfo =
                new WindowInfo(mUrlTitle,mVisitUrl,currentWindowListID);
            windowsArrayList.add(windowsArrayList.size(),
                    newWindowInfo);
            aa.notifyDataSetChanged();

            initGreenService();

            // Initialize icon database
            m_WebIconDB = WebIconDatabase.getInstance();

            // Start WebView with predefined address
            updateFromPreferences();
            m_WebView.loadUrl(mVisitUrl);
        } else {
            Log.v(TAG, "onCreate...");
            Log.v(TAG, "OrientationChange..currentWindowListID:["
            +currentWindowListID+"] currentArrayListID:["+currentArrayListID+"]");
            m_WebView = arr_WebView[currentWindowListID];
            windowsListView.setAdapter(aa);
        }
    }
        
    /**
     * One instance per WebView, but its callbacks use the current slot and shared fields without
     * checking which view called.
     */
    public class GreenWebChromeClient extends WebChromeClient {
            
        public GreenWebChromeClient() {
        }

        public boolean onCreateWindow(WebView view, boolean dialog,
                boolean userGesture, Message resultMsg){
                Log.v(TAG,"WebChromeClient-onCreateWindow");
                return super.onCreateWindow(view, dialog, userGesture, resultMsg);
        }
            
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress goes to the current slot's bar, whichever view reports it.
            arr_ProgressBar[currentWindowListID].setProgress(newProgress);
        }

        public void onReceivedIcon(WebView view, Bitmap icon){
            super.onReceivedIcon(view, icon);
            Log.v(TAG,"favicon is downloaded.");
        }

        public void onReceivedTitle(WebView view, String title){
            super.onReceivedTitle(view, title);
            // Stored in a single shared field, so the latest title from any view wins.
            mUrlTitle = title;
        }
    }
        
    /**
     * Every view has its own instance. All share the address field, the button and mVisitUrl.
     */
    private class GreenWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            level = SiteTell.queryUrl(url);
            if(level > 0) {
                sorry_page();
            } else {
                view.loadUrl(url);
            }
        	m_EditTextInput.setVisibility(View.INVISIBLE);
            m_EditTextShow.setVisibility(View.VISIBLE);
            return true;
        }
            
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            arr_ProgressBar[currentWindowListID].setVisibility(View.INVISIBLE);
            arr_progress_on[currentWindowListID] = false;
            m_ImageButton.setImageResource(R.drawable.bookmark_s);
            mVisitUrl = url;
            button_value = BUTTON_BOOKMARK;
            // The History and Most Visited tabs list the pages recorded here.
            bookmarkDBAdapter.insertVisit(TextUtils.isEmpty(mUrlTitle) ? url : mUrlTitle, url);
        }

        @Override
        public void onPageStarted(WebView view, String url,
                Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            
            if(favicon != null) {
                SpannableString ss = new SpannableString(url);
                ImageSpan span = new ImageSpan(favicon,ImageSpan.ALIGN_BASELINE);
                ss.setSpan(span, 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                m_EditTextShow.setText(ss);
            } else {
                m_EditTextShow.setText(url);
            }
            m_EditTextInput.setVisibility(View.INVISIBLE);
            m_EditTextShow.setVisibility(View.VISIBLE);
            m_ImageButton.setImageResource(R.drawable.stoploading);
            m_EditTextInput.setText(url);
            button_value = BUTTON_STOP;
            arr_ProgressBar[currentWindowListID].setVisibility(View.VISIBLE);
            arr_progress_on[currentWindowListID] = true;
        }

        @Override
        public void onLoadResource(WebView view, String url) { 
            super.onLoadResource(view, url); 
        }

        /**
         * Returns false when the bitmap is null. Otherwise it shows strPath with the bitmap
         * spanning its whole length, as onPageStarted does, and returns true.
         */
        public boolean SetBitmapInEditText(Bitmap bitmap, String strPath){
                boolean retval = false;
                if(bitmap == null) {
                        Log.i("bitmapToFile",
                        "Exception - SettingsClipboardActivity addClipboard");
                } else {
                        SpannableString ss = new SpannableString(strPath);
                        ImageSpan span = new ImageSpan(bitmap, ImageSpan.ALIGN_BASELINE);
                        if(span == null || ss == null) {
                                return false;
                        } else {
                                ss.setSpan(span, 0, strPath.length(),
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                m_EditTextShow.setText(ss);
                                retval = true;
                        }
                }
                return retval;
        }
    }
	/**
	 * Reads the home URL from the private USER_PREFERENCES file into mVisitUrl, with a fixed
	 * fallback.
	 */
	private void updateFromPreferences() {
    	SharedPreferences prefs = getSharedPreferences(Preferences.USER_PREFERENCE, MODE_PRIVATE);
    	mVisitUrl = prefs.getString(Preferences.PREF_BROWSER_HOME,"http://www.portal.example/index.html");
	}

    /**
     * Returns the lowest slot number that no list entry uses. Example: entries using 0,1,3 give 2,
     * because for i=2 the inner loop runs to listsize without a match. It returns 0 when all eight
     * are taken.
     */
    public int getNewWindowID() {
    int i=0;
    int j=0;
    int listsize = windowsArrayList.size();
        
        for(i=0;i<8;i++) {
            for(j=0;j<listsize;j++) {
                if(i==windowsArrayList.get(j).getViewNumber()) {
                    break;
                }
            }
            // Inside the loop i is always below 8, so only j==listsize decides.
            if(i < 8 && j==listsize) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Redraws the button icon from button_value, for example after restoring state. Other values
     * leave the icon unchanged.
     */
    public void drawImageOnButton() {
        switch(button_value) {
        case BUTTON_BOOKMARK:
            m_ImageButton.setImageResource(R.drawable.bookmark_s);
            break;
        case BUTTON_STOP:
            m_ImageButton.setImageResource(R.drawable.stoploading);
            break;
        case BUTTON_GO:
            m_ImageButton.setImageResource(R.drawable.go_s);
            break;
        }
    }

    /**
     * Binds the eight layout WebViews to slots 0 to 7 in order.
     */
    public void findviewbyidWithWebView() {
        arr_WebView[0] = (WebView)findViewById(R.id.webview01);
        arr_WebView[1] = (WebView)findViewById(R.id.webview02);
        arr_WebView[2] = (WebView)findViewById(R.id.webview03);
        arr_WebView[3] = (WebView)findViewById(R.id.webview04);
        arr_WebView[4] = (WebView)findViewById(R.id.webview05);
        arr_WebView[5] = (WebView)findViewById(R.id.webview06);
        arr_WebView[6] = (WebView)findViewById(R.id.webview07);
        arr_WebView[7] = (WebView)findViewById(R.id.webview08);
    }

    /**
     * Gives each view new client objects, turns on JavaScript and automatic images, and sets
     * overlay, fading scrollbars.
     */
    public void initializeWebView(WebView _webview) {
        _webview.setWebViewClient(new GreenWebViewClient());
        _webview.setWebChromeClient(new GreenWebChromeClient());
        _webview.getSettings().setJavaScriptEnabled(true);
        _webview.getSettings().setLoadsImagesAutomatically(true);
        _webview.setVerticalScrollbarOverlay(true);
        _webview.setScrollbarFadingEnabled(true);
    }

    /**
     * Shows only the given slot's view. Its bar is shown only when arr_progress_on says it is
     * loading, and every other view and bar is hidden. It then rebinds m_WebView and the displayed
     * URL.
     */
    public void chageViewVisibility(int _number) {
        Log.v(TAG, "Change View Visibility ["+_number+"]");
        for(int i=0;i < 8;i++) {
            if(i==_number) {
                if(arr_progress_on[i]==true) {
                    arr_ProgressBar[i].setVisibility(View.VISIBLE);
                } else {
                    arr_ProgressBar[i].setVisibility(View.INVISIBLE);
                }
                arr_WebView[i].setVisibility(View.VISIBLE);
            } else {
                arr_ProgressBar[i].setVisibility(View.INVISIBLE);
                arr_WebView[i].setVisibility(View.INVISIBLE);
            }
        }
        // Update Global WebView Object
        m_WebView = arr_WebView[_number];
        m_EditTextShow.setText(m_WebView.getUrl());
    }

    /**
     * In list mode the add button is hidden once the list holds eight entries, matching the eight
     * slots.
     */
    public void changeLayoutVisibility(){
        if(browser_on) {
            m_WindowsListLayout.setVisibility(View.INVISIBLE);
            m_BrowserLayout.setVisibility(View.VISIBLE);
        } else {
            if(windowsArrayList.size()>7) {
                addWindowButton.setVisibility(View.GONE);
            } else {
                addWindowButton.setVisibility(View.VISIBLE);
            }
            m_BrowserLayout.setVisibility(View.INVISIBLE);
            m_WindowsListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the view's zoom controls to the Activity content frame with ZOOM_PARAMS, then hides
     * them with GONE.
     */
    public void setZoomOptionForWebView(WebView _webview){
        FrameLayout mContentView = (FrameLayout)
        getWindow().getDecorView().findViewById(android.R.id.content);
        View zoom = _webview.getZoomControls();
        mContentView.addView(zoom, ZOOM_PARAMS);
        zoom.setVisibility(View.GONE);
    }

    /**
     * Makes a window as the Add button does and shows it in the browser, without loading a page.
     */
    public void addWindow() {
        // Add Window to ListView
        currentWindowListID = getNewWindowID();
        WindowInfo newWindowInfo = new
        WindowInfo(mUrlTitle,mVisitUrl,currentWindowListID);
        // The size is read before add, so it equals the new entry's position.
        currentArrayListID = windowsArrayList.size();
        windowsArrayList.add(currentArrayListID,
                newWindowInfo);
        aa.notifyDataSetChanged();
        Log.v(TAG,"addWindow..currentWindowListID:["+
                currentWindowListID+"]");
        // Show WebView
        browser_on = true;
        chageViewVisibility(currentWindowListID);
        m_WebView = arr_WebView[currentWindowListID];
        changeLayoutVisibility();
    }

    public void deleteWindow() {
        // currentWindowListID is passed as a list position here.
        windowsArrayList.remove(currentWindowListID);
    }

    /**
     * Always loads the fixed page into m_WebView, the current view, whichever view triggered it.
     */
    public void sorry_page() {
        String blockurl = "http://www.portal.example/msg.html";
        m_WebView.loadUrl(blockurl);
    }

    /**
     * Initializes sockets and logging, then SiteTell with fixed addresses and port. It ensures the
     * database directory exists and opens the log database. When the file was absent, it creates
     * the schema and seeds fixed host entries. Failures are only logged.
     */
    public void initGreenService() {
	    int rc = 0;
	    int is_db_need_init = 0;

	    BasUtil.sockInit();
	    BasUtil.logStart("STELLCORE", 3);
	    
	    rc = SiteTell.init("192.168.0.1","203.0.113.10",8282);
	    if(rc < 0) {
	    	Log.v(TAG,"failed to stell_net_init");
	    }

	    // A result of 0 is taken as absent, and only then is the directory created.
	    if(BasUtil.fileIsThere(DatabaseNameDir) == 0)
	        if( BasUtil.fileMkDir(DatabaseNameDir) < 0)
	            Log.v(TAG,String.format("failed to fileMkDir(%s)",DatabaseNameDir));

	    
	    // The check runs before logInit so the flag records whether the file existed before that
	    // call.
	    if( BasUtil.fileIsThere(DatabaseNameFullName) == 0 )
	        is_db_need_init = 1;

	    if( SiteTell.logInit(DatabaseNameFullName) < 0)
	        Log.v(TAG, "failed to SitTell.logInit");


	    // Schema creation and seeding run only on the start that found no database file.
	    if( is_db_need_init == 1 ) {
	        SiteTell.logCreateSchema();
		SiteTell.logWlistInsertItem("www.google.co.kr");
		SiteTell.logWlistInsertItem("www.google.com");
		SiteTell.logWlistInsertItem("www.naver.com");
		SiteTell.logWlistInsertItem("www.daum.net");
		SiteTell.logWlistInsertItem("www.nate.com");
	    }

    }
}
