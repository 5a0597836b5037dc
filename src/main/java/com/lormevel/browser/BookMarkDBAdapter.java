/*
 * Turns UrlInfo values into rows of the bookmarkitems table and back, and keeps a per-address
 * visit count in visititems. The nested open helper creates both tables the first time the
 * database file is opened and recreates them on a version change. The adapter itself only runs
 * queries through the handle that open() obtains. The *_IDX constants are positions in the column
 * arrays passed to each bookmark query, and callers such as BookMarkActivity read cursor columns
 * by these indexes. Those arrays must therefore keep the order _id, name, address, image, date.
 */
package com.lormevel.browser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/**
 * Stores bookmarks in a SQLite table and converts them to and from UrlInfo. The database is usable
 * only between open() and close(). A second table counts the visited pages.
 */
public class BookMarkDBAdapter {
	
	private static final String		TAG		="BookMarkDBAdapter";
	
    public static final String 		COL_ID = "_id";
    /**
     * Index 0 matches COL_ID's place in the projections below, and the other _IDX values follow
     * the same order.
     */
    public static final int 		COL_ID_IDX = 0;
    public static final String 		COL_URL_NAME = "urlname";
    public static final int 		COL_URL_NAME_IDX = 1;
    public static final String 		COL_URL_ADDRESS = "urladdress";
    public static final int 		COL_URL_ADDRESS_IDX = 2;
    public static final String 		COL_URL_IMAGE = "urlimage";
    public static final int 		COL_URL_IMAGE_IDX = 3;
    public static final String 		COL_REG_DATE = "regdate";
    public static final int 		COL_REG_DATE_IDX = 4;
    /**
     * Only the visit table has this column.
     */
    public static final String 		COL_VISIT_COUNT = "visitcount";
    
    /**
     * Changing this number runs onUpgrade, which drops the tables and all bookmarks and visits in
     * them.
     */
    private static final int		DATABASE_VERSION = 4;
    private static final String		DATABASE_TABLE = "bookmarkitems";
    private static final String		VISIT_TABLE = "visititems";
    private static final String		DATABASE_NAME = "bookmarkList.db";
    

    /**
     * Null until open() runs, and every query method needs it.
     */
    private SQLiteDatabase		db;
    private final Context		context;
    private BookMarkDBOpenHelper dbHelper;
    
	public BookMarkDBAdapter(Context _context){
		this.context = _context;
		// Building the helper neither opens nor creates the database file; that waits for open().
		dbHelper = new BookMarkDBOpenHelper(context,DATABASE_NAME,null,DATABASE_VERSION);
	}
	
	public void close(){
		db.close();
	}
	
	public void open() throws SQLiteException{
		try{
			db = dbHelper.getWritableDatabase();
		}
		catch (SQLiteException ex){
			db = dbHelper.getReadableDatabase();
		}
	}
	
	public long insertBookMark(UrlInfo _urlinfo){
		ContentValues newUrlInfoValues = new ContentValues();
		newUrlInfoValues.put(COL_URL_NAME, _urlinfo.getUrlname());
		newUrlInfoValues.put(COL_URL_ADDRESS, _urlinfo.getUrladdress());
		// The image is optional; without one the blob column is left NULL.
		Bitmap mbitmap = _urlinfo.getimage();
		if(mbitmap != null){
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on it.
			_urlinfo.getimage().compress(Bitmap.CompressFormat.PNG,100,out);
			newUrlInfoValues.put(COL_URL_IMAGE, out.toByteArray());
		}
		// Uses the date the UrlInfo carries, unlike updateBookMark, which stamps the current time.
		newUrlInfoValues.put(COL_REG_DATE, _urlinfo.getRegDate().getTime());
		// Returns the new _id, or -1 if the insert fails, for example when the name or address is
		// null, since the table declares both not null.
		return db.insert(DATABASE_TABLE, null, newUrlInfoValues);
	}
	
	public boolean removeBookMark(long _rowIndex){
		// The id is placed in the WHERE clause as a number, and the result is true only when a row
		// was removed.
		return db.delete(DATABASE_TABLE, COL_ID + "=" + _rowIndex, null) > 0;
	}
	
	public boolean updateBookMark(long _rowIndex,UrlInfo _urlinfo){
		ContentValues newUrlInfoValues = new ContentValues();
		newUrlInfoValues.put(COL_URL_NAME, _urlinfo.getUrlname());
		newUrlInfoValues.put(COL_URL_ADDRESS, _urlinfo.getUrladdress());
		// The image is written only when present, so updating without one keeps the stored image.
		Bitmap mbitmap = _urlinfo.getimage();
		if(mbitmap != null){
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			_urlinfo.getimage().compress(Bitmap.CompressFormat.PNG,100,out);
			newUrlInfoValues.put(COL_URL_IMAGE, out.toByteArray());
		}
		// The date is reset to the current time on every update.
		newUrlInfoValues.put(COL_REG_DATE, System.currentTimeMillis());
		return db.update(DATABASE_TABLE, newUrlInfoValues, COL_ID + "=" + _rowIndex, null) > 0;
	}
	
	public Cursor getAllBookMarkCursor(){
		// There is no ORDER BY, so rows come in whatever order SQLite returns them.
		return db.query(DATABASE_TABLE,
				new String[] { COL_ID, COL_URL_NAME, COL_URL_ADDRESS, COL_URL_IMAGE, COL_REG_DATE }
				, null, null, null, null, null);
	}
	
	/**
	 * The cursor is left on the found row and belongs to the caller, who must close it. If no row
	 * matches, the cursor is closed here before the exception is thrown.
	 */
	public Cursor setCursorToBookMark(long _rowIndex) throws SQLException{
		Cursor result = db.query(true, DATABASE_TABLE,
				new String[] { COL_ID, COL_URL_NAME, COL_URL_ADDRESS, COL_URL_IMAGE, COL_REG_DATE }
				, COL_ID + "=" + _rowIndex, null, null, null, null, null);
		if(result.getCount() == 0 || !result.moveToFirst()){
			result.close();
			throw new SQLException("No UrlInfo found for row: " + _rowIndex);
		}
		return result;
	}
	
	public UrlInfo getUrlInfo(long _rowIndex) throws SQLException {
		Cursor cursor = db.query(true, DATABASE_TABLE, 
				new String[] { COL_ID, COL_URL_NAME, COL_URL_ADDRESS, COL_URL_IMAGE, COL_REG_DATE }, 
				COL_ID + "=" + _rowIndex, null,
				null, null, null, null);
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			cursor.close();
			throw new SQLException("No UrlInfo found for row: " + _rowIndex);
		}
		String urlname = cursor.getString(COL_URL_NAME_IDX);
		String urladdress = cursor.getString(COL_URL_ADDRESS_IDX);
		byte[] blob = cursor.getBlob(COL_URL_IMAGE_IDX);
		// Rows saved without an image have a null blob
		Bitmap bmp = blob == null ? null : BitmapFactory.decodeByteArray(blob,0,blob.length);
		long regdate = cursor.getLong(COL_REG_DATE_IDX);
		// Closed before the result is built, so no cursor escapes this method.
		cursor.close();
		UrlInfo result = new UrlInfo(_rowIndex,urlname,urladdress,bmp,new Date(regdate));
		return result;
	}
	
	/**
	 * Counts a visit of the address. Its row is written anew with the given name and one visit
	 * more, so the newest visit always has the highest _id.
	 */
	public void insertVisit(String _name, String _address){
		String[] whereArgs = new String[] { _address };
		Cursor cursor = db.query(VISIT_TABLE, new String[] { COL_VISIT_COUNT },
				COL_URL_ADDRESS + "=?", whereArgs, null, null, null);
		// For example, an address with a stored count of 2 reads 2 here, its row is deleted, and a
		// new row with count 3 is inserted. An address not seen before starts at 1.
		int visitCount = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		// Removes every row with that address, so exactly one row for it remains after the insert.
		db.delete(VISIT_TABLE, COL_URL_ADDRESS + "=?", whereArgs);
		ContentValues newVisitValues = new ContentValues();
		newVisitValues.put(COL_URL_NAME, _name);
		newVisitValues.put(COL_URL_ADDRESS, _address);
		newVisitValues.put(COL_VISIT_COUNT, visitCount + 1);
		db.insert(VISIT_TABLE, null, newVisitValues);
	}

	/**
	 * The visited pages in the given order, with the columns _id, name and address.
	 */
	public Cursor getVisitCursor(String _orderBy){
		// _orderBy is used as the ORDER BY text, and null leaves the order to SQLite.
		return db.query(VISIT_TABLE, new String[] { COL_ID, COL_URL_NAME, COL_URL_ADDRESS },
				null, null, null, null, _orderBy);
	}

	private static class BookMarkDBOpenHelper extends SQLiteOpenHelper{
		
		/**
		 * Name and address are NOT NULL, so an insert missing either fails. An autoincrement _id
		 * is never reused after its row is deleted.
		 */
		private static final String DATABASE_CREATE =
			"create table " + DATABASE_TABLE + " ("
			+ COL_ID + " integer primary key autoincrement, "
			+ COL_URL_NAME + " text not null, "
			+ COL_URL_ADDRESS + " text not null, "
			+ COL_URL_IMAGE + " blob, "
			+ COL_REG_DATE + " long"
			+ ");";

		/**
		 * Has the same id, name and address columns as the bookmark table, plus the visit count.
		 */
		private static final String VISIT_CREATE =
			"create table " + VISIT_TABLE + " ("
			+ COL_ID + " integer primary key autoincrement, "
			+ COL_URL_NAME + " text not null, "
			+ COL_URL_ADDRESS + " text not null, "
			+ COL_VISIT_COUNT + " integer"
			+ ");";

		public BookMarkDBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			Log.v(TAG,"BookMarkDBOpenHelper-Constructor");
		}

		/**
		 * Runs when the database file is first created, and again from onUpgrade after the tables
		 * are dropped.
		 */
		@Override
		public void onCreate(SQLiteDatabase _db) {
			Log.v(TAG,"BookMarkDBOpenHelper-onCreate");
			_db.execSQL(DATABASE_CREATE);
			_db.execSQL(VISIT_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			Log.w(TAG, "Upgrading from version " + _oldVersion + " to _newVersion, whick will destroy all old data");
			// Upgrading keeps no data: the tables are dropped and rebuilt empty.
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + VISIT_TABLE);
			onCreate(_db);
		}
		
	}
	
}
