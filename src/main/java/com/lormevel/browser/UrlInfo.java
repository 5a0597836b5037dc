/*
 * Holds one named URL entry with its address, registration date and, depending on the constructor,
 * a row index and bitmap, plus a bracketed one-line form for list display.
 */
package com.lormevel.browser;

import android.graphics.Bitmap;

import java.util.Date;

public class UrlInfo {
	private long index;
	private String urlname;
	private String urladdress;
	private Bitmap  urlimg;
	Date regdate;

	public long getIndex() { return index; }
	public String getUrlname() { return urlname; }
	public String getUrladdress() { return urladdress; }
	public Bitmap getimage() { return urlimg; }
	public Date getRegDate() { return regdate; }
	
	/**
	 * Leaves index at 0 and the image null, and stamps the current time as the registration date.
	 */
	public UrlInfo( String _name, String _address ) {
		urlname = _name;
		urladdress = _address;
		regdate = new Date( System.currentTimeMillis() );
	}
	
	public UrlInfo( long _index, String _name, String _address, Date _regdate ) {
		index = _index;
		urlname = _name;
		urladdress = _address;
		regdate = _regdate;
	}
	public UrlInfo( long _index, String _name, String _address, Bitmap _image, Date _regdate ) {
		index = _index;
		urlname = _name;
		urladdress = _address;
		urlimg = _image;
		regdate = _regdate;
	}

	public String toString() {
		String dispStr = "";
		
		// Names over 9 characters are cut to their first 8 plus "~", e.g. "Wikipedia Home" (14)
		// shows as "[Wikipedi~] address"; a null name throws here.
		if( urlname.length() > 9 ) {
			dispStr = "[" + urlname.substring(0,8) + "~] " + urladdress;
		} else 
			dispStr = "[" + urlname + "] " + urladdress;
			
		return dispStr;
	}
}
