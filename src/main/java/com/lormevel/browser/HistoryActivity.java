package com.lormevel.browser;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * History tab: the pages the browser has visited, newest first. A tapped row returns its address
 * to the activity that started the tab host, as a tapped bookmark does.
 */
public class HistoryActivity extends ListActivity {

	private ArrayList<UrlInfo>		urlarraylist = new ArrayList<UrlInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BookMarkDBAdapter bookmarkDBAdapter = new BookMarkDBAdapter(this);
		bookmarkDBAdapter.open();
		Cursor visitCursor = bookmarkDBAdapter.getVisitCursor(getVisitOrder());
		while(visitCursor.moveToNext()){
			urlarraylist.add(new UrlInfo(visitCursor.getString(BookMarkDBAdapter.COL_URL_NAME_IDX),
					visitCursor.getString(BookMarkDBAdapter.COL_URL_ADDRESS_IDX)));
		}
		visitCursor.close();
		bookmarkDBAdapter.close();
		setListAdapter(new ArrayAdapter<UrlInfo>(this,android.R.layout.simple_list_item_1,urlarraylist));
	}

	/**
	 * The newest visit has the highest _id.
	 */
	protected String getVisitOrder(){
		return BookMarkDBAdapter.COL_ID + " desc";
	}

	@Override
	protected void onListItemClick(ListView _lv, View _v, int _index, long _id){
		getParent().setResult(RESULT_OK,
				new Intent().putExtra("URL", urlarraylist.get(_index).getUrladdress()));
		finish();
	}
}
