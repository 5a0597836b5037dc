package com.lormevel.browser;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Hosts the bookmark, most-visited and history lists as tabs. Child activities set their result on
 * this activity, so a URL picked in any tab is returned from here.
 */
public class BookMarkTabWidget extends TabActivity {
	private static final String		TAG			="BookMarkTabWidget";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabwidget);
		
	    Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab

	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, BookMarkActivity.class);

	    // Initialize a TabSpec for each tab and add it to the TabHost
	    spec = tabHost.newTabSpec("bookmark").setIndicator(getString(R.string.bookmark_tab_name),
	                      res.getDrawable(R.layout.ic_tab_bookmarks))
	                  .setContent(intent);
	    tabHost.addTab(spec);

	    // Do the same for the other tabs
	    intent = new Intent().setClass(this, MostVisitedActivity.class);
	    spec = tabHost.newTabSpec("mostvisited").setIndicator(getString(R.string.visited_tab_name),
	                      res.getDrawable(R.layout.ic_tab_mostvisited))
	                  .setContent(intent);
	    tabHost.addTab(spec);

	    intent = new Intent().setClass(this, HistoryActivity.class);
	    spec = tabHost.newTabSpec("history").setIndicator(getString(R.string.history_tab_name),
	                      res.getDrawable(R.layout.ic_tab_history))
	                  .setContent(intent);
	    tabHost.addTab(spec);

	    // Opens on the first tab added, which is the bookmark list.
	    tabHost.setCurrentTab(0);
	}
	
}
