/*
 * Activity that lists UrlInfo entries and returns the tapped entry's address to the screen that
 * started it. The add button requests a managed dialog by the WINDOW_ADD id.
 */
package com.lormevel.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class WindowsManager extends Activity {

	private final static int WINDOW_ADD = 1;

	private Button addWindowButton;
	private ListView windowsListView;
	private ArrayAdapter<UrlInfo> aa;
	private ArrayList<UrlInfo> windowsArrayList;
	UrlInfo selectedWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.windows_manager );
		
		addWindowButton = (Button)findViewById( R.id.addwindow_btn );
		addWindowButton.setOnClickListener( new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog( WINDOW_ADD );
			}
		});
		
		windowsListView = (ListView)findViewById( R.id.windowslistview );
		windowsListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView _av, View _v, int _index, long _id) {
				// The tap position indexes windowsArrayList directly, so the list must hold
				// entries in the same order as the view.
				selectedWindow = windowsArrayList.get( _index );
				Bundle stats = new Bundle();
				// The address travels under the "URL" key in the result Intent's extras; setResult
				// with RESULT_OK followed by finish() delivers it to a caller started for result.
				stats.putString("URL", windowsArrayList.get(_index).getUrladdress());
				Intent wintent = new Intent();
				wintent.putExtras(stats);
				setResult( RESULT_OK, wintent );
				finish();
			}
			
		});
		
	}


}
