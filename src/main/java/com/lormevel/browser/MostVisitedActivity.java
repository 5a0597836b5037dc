package com.lormevel.browser;

/**
 * Most Visited tab: the visited pages by visit count, the most visited first.
 */
public class MostVisitedActivity extends HistoryActivity {

	@Override
	protected String getVisitOrder(){
		return BookMarkDBAdapter.COL_VISIT_COUNT + " desc, " + super.getVisitOrder();
	}
}
