/*
 * Static JNI entry points into the "sitetell" native library for init, logging, URL queries and
 * release; the library loads when the class first initializes, and a missing one raises
 * UnsatisfiedLinkError there.
 */
package org.ixvetec.sitetell;

public class SiteTell {

	static {
		System.loadLibrary( "sitetell" );
	}

	public static native int init( String strPath, String dbName, int mode);
	public static native String hello();
	public static native int logInit(String url);
	public static native int logWlistInsertItem( String url );
	public static native int queryUrl( String dbName );
	public static native int Release();
	public static native int logCreateSchema();
	public static native int logRelease();
}
