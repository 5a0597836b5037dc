/*
 * Static JNI bindings to the native "sitetell" library, loaded when this class is first
 * initialized; each method returns the native int or String result.
 */
package org.ixvetec.sitetell;

public class BasUtil {
	
	static {
		System.loadLibrary( "sitetell" );
	}
	
	public static native int sockInit();
	public static native int sockCleanup();
	public static native String hello();
	public static native int logStart(String strFile, int mode);
	public static native int log(String strFile);
	public static native int fileMkDir( String strPath );
	public static native int fileIsThere( String strPath );
}
