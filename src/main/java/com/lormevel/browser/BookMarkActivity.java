/*
 * Lists the bookmarks stored through BookMarkDBAdapter and lets the user add, edit, delete or open
 * them. The ListView's ArrayAdapter reads urlarraylist, and updateArray rebuilds that list from
 * the database cursor after every change, so the database holds the data and the list is a copy.
 * Opening a bookmark, by tap or by context menu, puts its address under "URL" as the parent
 * activity's result and then finishes, because this activity runs as a tab inside
 * BookMarkTabWidget. Dialogs are built once per id in onCreateDialog and refilled in
 * onPrepareDialog before each showing. The context menu records the chosen row in selectedUrl,
 * selectedindex or arraycnt, and the dialogs and handlers read those fields later.
 */
package com.lormevel.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class BookMarkActivity extends Activity  {
	
	private static final String		TAG			="BookMarkActivity";
	
	Context		context		=this;
	private Button			bookmarkButton;
	private ListView		bookmarklistview;
	private ArrayAdapter<UrlInfo>	aa;
	private ArrayList<UrlInfo>		urlarraylist;
	private final static int URL_DIALOG = 1;
	private final static int URL_ADD = 2;
	private final static int VISIT_URL = Menu.FIRST;
	private final static int EDIT_URL = Menu.FIRST + 1;
	private final static int DELETE_URL = Menu.FIRST + 2;
	private final static int URL_EDIT = 3;
    
    View	addbookmarkView;
    View	editbookmarkView;
    
    /**
     * Static, so every instance of this activity shares it. It is set from the context menu
     * position just before the edit dialog is shown.
     */
    static int			selectedindex;
    /**
     * Row last tapped or long-pressed. The edit dialog's OK writes to this row's database _id.
     */
    UrlInfo				selectedUrl;
    /**
     * List position chosen for deletion. The delete confirmation and the URL_DIALOG title both
     * read it.
     */
    int					arraycnt;
	
    Cursor						bookmarkCursor;
	BookMarkDBAdapter			bookmarkDBAdapter;
	BookMarkTabWidget			mtabwidget;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark);

		bookmarkButton =(Button)findViewById(R.id.addurl_btn);
    	bookmarkButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showDialog(URL_ADD);
			}
		});
		
		bookmarklistview = (ListView)findViewById(R.id.bookmarklistview);
		bookmarklistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView _av,View _v, int _index,long id){
				selectedUrl = urlarraylist.get(_index);
				Bundle stats = new Bundle();
				stats.putString("URL", urlarraylist.get(_index).getUrladdress());
				Intent mintent = new Intent();
				mintent.putExtras(stats);
				// The result goes on the hosting tab activity, because that is the activity its
				// starter hears from. Calling finish() on an embedded activity also finishes that
				// parent.
				getParent().setResult(RESULT_OK,mintent);
				finish();
			}
	    });
		
		urlarraylist = new ArrayList<UrlInfo>();
		// The adapter shows each UrlInfo through its toString and reads urlarraylist directly. The
		// list must therefore be changed in place and followed by notifyDataSetChanged.
		aa = new ArrayAdapter<UrlInfo>(this,android.R.layout.simple_list_item_1,urlarraylist);
		bookmarklistview.setAdapter(aa);
        
		registerForContextMenu(bookmarklistview);

        bookmarkDBAdapter = new BookMarkDBAdapter(this);
        // The database must be open before populateBookMark queries it, and it stays open until
        // onDestroy.
        bookmarkDBAdapter.open();
        
        populateBookMark();
        
	}
	
	// Populate BookMark 
	private void populateBookMark(){
		bookmarkCursor = bookmarkDBAdapter.getAllBookMarkCursor();
		// From here on the activity deactivates, requeries and closes this cursor in step with its
		// own lifecycle.
		startManagingCursor(bookmarkCursor);
		updateArray();
	}
	
	// Update ArrayList
	private void updateArray(){
		// Requerying first makes rows inserted, updated or deleted since the last read visible.
		bookmarkCursor.requery();
		urlarraylist.clear();
		// On an empty table moveToFirst is false, so the list ends up empty.
		if(bookmarkCursor.moveToFirst()){
			do{
				// The image column is skipped.
				long index = bookmarkCursor.getLong(BookMarkDBAdapter.COL_ID_IDX);
				String urlname = bookmarkCursor.getString(BookMarkDBAdapter.COL_URL_NAME_IDX);
				String urladdress = bookmarkCursor.getString(BookMarkDBAdapter.COL_URL_ADDRESS_IDX);
				long regdate = bookmarkCursor.getLong(BookMarkDBAdapter.COL_REG_DATE_IDX);

				UrlInfo urlinfo = new UrlInfo(index,urlname,urladdress,
						new Date(regdate)); 
				
				// Appending at size() keeps the cursor's row order.
				urlarraylist.add(urlarraylist.size(),urlinfo);
			}while(bookmarkCursor.moveToNext());
		}
		// Without this call the ListView keeps drawing the old rows.
		aa.notifyDataSetChanged();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog){
        // Runs before every showing, after onCreateDialog has built the dialog for that id, so the
        // views stored in fields there already exist here.
        switch(id){
        case URL_DIALOG:
            // The title is the name followed by arraycnt in parentheses, for example "GOOGLE(2)"
            // when arraycnt is 2.
            String urlname = selectedUrl.getUrlname() + "(" + arraycnt + ")";
            String urladdr = selectedUrl.getUrladdress();
            AlertDialog urlDialog = (AlertDialog)dialog;
            urlDialog.setTitle(urlname);
            TextView tv = (TextView)urlDialog.findViewById(R.id.urldetailsTextView);
            tv.setText(urladdr);
        	break;
        // Clears both fields so the add dialog never shows the text typed the last time it was
        // open.
        case URL_ADD:
			((EditText)addbookmarkView.findViewById(R.id.addurlnameET)).setText("");
        	((EditText)addbookmarkView.findViewById(R.id.addurladdrET)).setText("");
        	break;
        // Fills the fields from the row at selectedindex, which is set just before
        // showDialog(URL_EDIT).
        case URL_EDIT:
			((EditText)editbookmarkView.findViewById(R.id.addurlnameET)).setText(urlarraylist.get(selectedindex).getUrlname());
        	((EditText)editbookmarkView.findViewById(R.id.addurladdrET)).setText(urlarraylist.get(selectedindex).getUrladdress());        	
        	break;
		}
        super.onPrepareDialog(id, dialog);
    }
	
	@Override
    protected Dialog onCreateDialog(int id) {
		Log.v(TAG,"Start OnCreateDialog..");
		AlertDialog dialog = null;
        // Any other id returns null.
        switch(id){
        case URL_DIALOG:
            View urlDetailsView = LayoutInflater.from(this).inflate(R.layout.url_detail, null);
            AlertDialog.Builder urlDialog = new AlertDialog.Builder(this);
            urlDialog.setTitle("URL INFO");
            urlDialog.setView(urlDetailsView);
            dialog=urlDialog.create();
            break;
        case URL_ADD:
        	// Kept in a field because onPrepareDialog and the OK listener both read the fields
        	// from this same view.
        	addbookmarkView = LayoutInflater.from(this).inflate(R.layout.add_bookmark, null);
    		AlertDialog.Builder adb = new AlertDialog.Builder(this);
        	adb.setTitle("URL ADD");
        	adb.setPositiveButton("OK",
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface	dialog,
            							int			which){
            		addBookMark(addbookmarkView,URL_ADD);       			
        		}
        	});
        	adb.setNegativeButton("Cancel",
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface	dialog,
            							int			which){
            	}
        	});
        	adb.setView(addbookmarkView);
        	dialog=adb.create();
            break;
        case URL_EDIT:
            // Uses the same layout as the add dialog but inflates its own view, so the two dialogs
            // never share fields.
            editbookmarkView = LayoutInflater.from(this).inflate(R.layout.add_bookmark, null);
    		AlertDialog.Builder adbe = new AlertDialog.Builder(this);
        	adbe.setTitle("URL EDIT");
        	adbe.setPositiveButton("OK",
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface	dialog,
            							int			which){
            		// Saves the typed values over the row held in selectedUrl.
            		addBookMark(editbookmarkView,URL_EDIT);       			
        		}
        	});
        	adbe.setNegativeButton("Cancel",
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface	dialog,
            							int			which){
        		}
        	});
        	adbe.setView(editbookmarkView);
        	dialog=adbe.create();
        	break;
		}
        return dialog;
	}
	
	/**
	 * Puts three fixed entries into the list only, not into the database, so the next updateArray
	 * removes them.
	 */
	public void initBookMark(){
		UrlInfo newfavor = new UrlInfo("ADD","Click Here to Add");
		urlarraylist.add(0,newfavor);
		UrlInfo newfavor1 = new UrlInfo("NAVER","www.naver.com");
		urlarraylist.add(urlarraylist.size(),newfavor1);
		UrlInfo newfavor2 = new UrlInfo("GOOGLE","www.google.com");
		urlarraylist.add(urlarraylist.size(),newfavor2);
		aa.notifyDataSetChanged();
	}
	
	
	/**
	 * Builds a UrlInfo from the two fields of the given dialog view. _work selects an insert
	 * (URL_ADD) or an update of selectedUrl's row (URL_EDIT), and any other value does nothing.
	 * Both paths reload the list so the change shows at once.
	 */
	public void addBookMark(View _view, int _work){
		EditText et_name = (EditText)_view.findViewById(R.id.addurlnameET);
		EditText et_addr = (EditText)_view.findViewById(R.id.addurladdrET);
		UrlInfo newurl = new UrlInfo(et_name.getText().toString(),et_addr.getText().toString());
		if(_work == URL_ADD){
			bookmarkDBAdapter.insertBookMark(newurl);
			updateArray();
		}
		else if(_work == URL_EDIT){
			// The row is found by its database _id, not by its list position.
			bookmarkDBAdapter.updateBookMark(selectedUrl.getIndex(), newurl);
			updateArray();			
		}
	}
	
	/**
	 * Runs on a long press. The position comes from the adapter menu info because the menu was
	 * registered on the ListView.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo adcm = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = adcm.position;
		// Stored so that a later edit knows which row to update.
		selectedUrl = urlarraylist.get(index);
		
		menu.setHeaderTitle("BookMark Context Menu");
		menu.add(0,VISIT_URL, 0, R.string.context_menu_bookmark_visit);
		menu.add(0,EDIT_URL, 0, R.string.context_menu_bookmark_edit);
		menu.add(0,DELETE_URL, 0, R.string.context_menu_bookmark_delete);
	}

	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		switch(item.getItemId()){
		case VISIT_URL:
			AdapterView.AdapterContextMenuInfo adcmv = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			selectedindex = adcmv.position;
			Bundle stats = new Bundle();
			stats.putString("URL", urlarraylist.get(selectedindex).getUrladdress());
			Intent mintent = new Intent();
			mintent.putExtras(stats);
			getParent().setResult(RESULT_OK,mintent);
			finish();
			break;
		case EDIT_URL:
			AdapterView.AdapterContextMenuInfo adcm = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			selectedindex = adcm.position;
			showDialog(URL_EDIT);
			break;
		case DELETE_URL:
			AdapterView.AdapterContextMenuInfo adcmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// arraycnt is read again when OK is pressed, so the row removed is whichever row sits
			// at that position at confirm time.
			arraycnt = adcmi.position;
			String deltitle = urlarraylist.get(arraycnt).getUrlname();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
        	alert.setTitle("Delete");
    		alert.setMessage("Bookmark [" + deltitle +"] will be deleted.");
    		alert.setPositiveButton("OK",
    			new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface	dialog,
                							int			which){
    				// getIndex holds the row's _id as read in updateArray, so the row is removed
    				// by id.
    				removeItem(urlarraylist.get(arraycnt).getIndex());
    			}
    		});
    		alert.setNegativeButton("Cancel",
    			new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface	dialog,
                							int			which){
    			}
    		});
    		// Unlike the add and edit dialogs, this one is built anew on every use and is not
    		// managed through showDialog.
    		alert.show();
			break;
    	}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Deletes the row by _id and reloads the list. An id with no row deletes nothing, and the list
	 * stays as it was.
	 */
	private void removeItem(long _index){
		bookmarkDBAdapter.removeBookMark(_index);
		updateArray();
	}
	
	@Override
    protected void onDestroy(){
        // Closes the database, so no adapter call may come after this.
        bookmarkDBAdapter.close();
        super.onDestroy();
	}

}
