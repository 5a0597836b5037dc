/*
 * Mutable holder for a view's URL name, address and view number; its string form is just the name.
 */
package com.lormevel.browser;

public class WindowInfo {
	private String urlName;
	private String urlAddress;
	private int viewNumber;
	
	public WindowInfo( String _urlName, String _urlAddress, int _number ) {
		urlName = _urlName;
		urlAddress = _urlAddress;
		viewNumber = _number;
	}
	
	public void setUrlName( String _name ) { urlName = _name; }
	public void setUrlAddress( String _address ) { urlAddress = _address; }
	public void setViewNumber( int _number ) { viewNumber = _number; }
	public String getUrlName() { return urlName; }
	public String getUrlAddress() { return urlAddress; }
	public int getViewNumber() { return viewNumber; }

	/**
	 * Lists that display this object show only the name, which may be null.
	 */
	public String toString() { return urlName; }
}
