/*
 * Keeps playlists in one SQLite database: a master table maps each list name to an autoincrement
 * id, and each list's songs live in a separate table named "playlist" followed by that id. Most
 * list operations first turn the name into that table name through listname2DBTableName, then
 * query or change that table. Song order is the ascending row id; the query methods sort by it,
 * and reordering rewrites row contents rather than ids. onCreate builds the master table and the
 * default list, and onUpgrade drops every table and rebuilds through onCreate.
 */
package com.Galrero.android.YoutubeRadio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlayListDBManager extends SQLiteOpenHelper
{
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which deletes all playlists.
	 */
	private static final int DB_VERSION = 1;
	public static final String PLAYLIST_PREFIX = "playlist";
	public static final String PLAYLIST_DEFAULT= "DefaultList";
	
	public static final String DB_NAME 		 = "PlayListDB";
	public static final String TABLE_PLAYLIST= "TableOfPlayLists";
	
	/**
	 * ID names the key column of both the master and the song tables; LIST_NAME is the master
	 * table's name column.
	 */
	public static final String ID 			 = "id";
	public static final String LIST_NAME 	 = "listname";

	/**
	 * Columns of each song table; all four are text not null, so inserted values must supply each
	 * of them.
	 */
	public static final String VIDEO_ID		 = "vid";
	public static final String VIDEO_LENGTH  = "length";
	public static final String VIDEO_TITLE   = "title";
	public static final String VIDEO_URL     = "url";

	public PlayListDBManager(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Called by SQLiteOpenHelper for a new database and by onUpgrade; it inserts DefaultList only
	 * when absent and creates its song table from that row's id.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// テーブルが存在しなければ新規作成
		db.execSQL("create table if not exists " + TABLE_PLAYLIST + " (" +
				ID          + " integer primary key autoincrement, " +
				LIST_NAME   + " text not null" +
				");");

		// 同じ名前が存在していなければデフォルト名のタグをレコードとして登録
		// デフォルトのプレイリストを作成
		Cursor c;
		c = db.query(TABLE_PLAYLIST,
				new String[]{ ID, LIST_NAME },  // Projection
				LIST_NAME + "=" + "'" + PLAYLIST_DEFAULT + "'",  // Selection
				null,                // No specual args
				null,						// group by
				null,                // no filter
				null);
		if(c.getCount() <= 0){
			ContentValues values = new ContentValues();
			values.put(LIST_NAME, PLAYLIST_DEFAULT);
			db.insert(TABLE_PLAYLIST, null, values);
			
			// query recod id of default tag
			Cursor newCursor = db.query(TABLE_PLAYLIST,
					new String[]{ ID, LIST_NAME },
					LIST_NAME + "=" + "'" + PLAYLIST_DEFAULT + "'",
					null,
					null,
					null,
					null);
			// The id is read back by a second query after the insert, since the song table's name
			// depends on it; id 1 gives "playlist1".
			newCursor.moveToFirst();
			int id = newCursor.getInt(newCursor.getColumnIndex(ID));
			String newtablename = PLAYLIST_PREFIX + String.valueOf(id);
			newCursor.close();
	
			// create new table
			db.execSQL("create table if not exists " + newtablename + " (" +
					ID          + " integer primary key autoincrement, " +
					VIDEO_ID    + " text not null, " +
					VIDEO_TITLE + " text not null, " +
					VIDEO_LENGTH+ " text not null, " +
					VIDEO_URL   + " text not null" +
					");");
		}
		
		c.close();
	}

	/**
	 * The song tables are dropped first because their names are read from the master table, which
	 * is dropped afterwards.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// フレッシュインストールの気がするので
		// 本当は将来的にプレイリストテーブルの存在する、しないの切り分けが必要。
		
		// 存在するテーブル名のリストを取得 (from the db being upgraded: getReadableDatabase here would recurse)
		Cursor cursor = db.query(TABLE_PLAYLIST, new String[]{ ID, LIST_NAME }, null, null, null, null, null);
			
		// drop each list's songs table, PLAYLIST_PREFIX plus the list's id
		for(int i=0; i<cursor.getCount(); i++){
			cursor.moveToPosition(i);
			String tablename = PLAYLIST_PREFIX + String.valueOf(cursor.getInt(cursor.getColumnIndex(ID)));
			db.execSQL("DROP TABLE IF EXISTS " + tablename);
		}
		cursor.close();
			
		// プレイリストテーブルを削除
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);

		// データを削除。そしてテーブル作成。
		onCreate(db);
	}

	/**
	 * Returns "playlist" plus the id of the first master row with this name, or null when the name
	 * is not registered; a list stored with id 3 maps to "playlist3".
	 */
	private String listname2DBTableName(String listname)
	{
		String DBTableName = null;
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor newCursor = db.query(TABLE_PLAYLIST,
				new String[]{ ID, LIST_NAME },
				LIST_NAME + "=?",
				new String[] { listname },
				null,
				null,
				null);
		if(newCursor.getCount() > 0){
			newCursor.moveToFirst();
			int id = newCursor.getInt(newCursor.getColumnIndex(ID));
			DBTableName = PLAYLIST_PREFIX + String.valueOf(id);
		}
		newCursor.close();
		return DBTableName;
	}
	
	/**
	 * True when the list's song table has at least one row with this video id.
	 */
	public boolean checkVID(String listname, String vid)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String tableName = this.listname2DBTableName(listname);
		
		Cursor c = null;
		c = db.query(tableName,
				new String[] { ID, VIDEO_ID },  // Projection
				VIDEO_ID + "=?",  // Selection
				new String[] { vid },  // selection args
				null,						// group by
				null,                // no filter
				null);
		int count = c.getCount();
		c.close();
		db.close();
		
		return (count > 0);
	}
	
	public boolean checkListName(String listname)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		c = db.query(TABLE_PLAYLIST,
				new String[] { ID, LIST_NAME },  // Projection
				LIST_NAME + "=?",  // Selection
				new String[] { listname },  // selection args
				null,						// group by
				null,                // no filter
				null);
		int count = c.getCount();
		c.close();
		db.close();
		
		return (count > 0);
	}
  
	/**
	 * Returns the zero-based position of the first row with vid in ascending-id order, or -1 when
	 * absent; rows with ids 4, 7, 9 and the vid in row 9 give 2, not 9.
	 */
	public int querySongOrder(String listname, String vid)
	{
		int order = -1;
		SQLiteDatabase db = this.getReadableDatabase();
		String tableName = this.listname2DBTableName(listname);
		
		Cursor c = null;
		c = db.query(tableName,
				new String[] { ID, VIDEO_ID },  // Projection
				null,  // Selection
				null,                // No specual args
				null,						// group by
				null,                // no filter
				ID + " ASC");        // sort order
		for(int i=0; i<c.getCount(); i++){
			c.moveToPosition(i);
			if(vid.equals(c.getString(c.getColumnIndex(VIDEO_ID)))){
				order = i;
				break;
			}
		}
		c.close();
		db.close();
		
		return order;
	}

	/**
	 * Runs the same query as checkListName and returns the same answer.
	 */
	public boolean checkPlayListName(String listname)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		c = db.query(TABLE_PLAYLIST,
				new String[] { ID, LIST_NAME },  // Projection
				LIST_NAME + "=?",  // Selection
				new String[] { listname },  // selection args
				null,						// group by
				null,                // no filter
				null);
		int count = c.getCount();
		c.close();
		db.close();
		
		return (count > 0);
	}
	//
	// テーブル操作
	//
	
	// 現在のテーブルのリストを取得するカーソルをかえす。
	
	public Cursor queryTableOfLists()
	{
		// The cursor is returned open; the caller must close it.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		c = db.query(TABLE_PLAYLIST,
				new String[] { ID, LIST_NAME },  // Projection
				null,  // Selection
				null,                // No specual args
				null,						// group by
				null,                // no filter
				null);
		return c;
	}
	
	/**
	 * The insert comes before the table name is built, because the name depends on the new row's
	 * id. If the name already exists, the lookup finds the first matching row returned, and "if
	 * not exists" keeps that existing table.
	 */
	public void addPlayList(String listname){
		SQLiteDatabase db = this.getWritableDatabase();
		
		// テーブル名に登録
		ContentValues values = new ContentValues();
		values.put(LIST_NAME, listname);
		db.insert(TABLE_PLAYLIST, null, values);
		
		// 登録されたリストのデータベースを作成
		db.execSQL("create table if not exists " + this.listname2DBTableName(listname) + " (" +
				ID           + " integer primary key autoincrement, " +
				VIDEO_ID    + " text not null, " +
				VIDEO_TITLE	+ " text not null, " +
				VIDEO_LENGTH	+ " text not null, " +
				VIDEO_URL    + " text not null" +
				");");
		db.close();
	}
	
	/**
	 * Drops the song table before deleting the master row, since the table name can only be looked
	 * up while that row exists.
	 */
	public void delPlayList(String listname){
		// DBが無かったらSQLExceptionが発生する場合あり
		SQLiteDatabase db = this.getWritableDatabase();
		
		// DBのテーブルを削除
		db.execSQL("DROP TABLE IF EXISTS " + this.listname2DBTableName(listname));
		
		// テーブルテーブルの指定リスト情報を削除
		db.delete(TABLE_PLAYLIST, LIST_NAME + " = ?", new String[] { listname });
		db.close();
	}
	// 中身のテーブル操作
	
	public Cursor queryListOfSongs(String listname)
	{
		// Returns null when the list name is unknown, otherwise an open cursor sorted by id, which
		// the caller must close.
		SQLiteDatabase db = this.getReadableDatabase();
		String tableName = this.listname2DBTableName(listname); 
		
		Cursor c = null;
		if(tableName != null){
			c = db.query(tableName,
					new String[] {
						ID,
						VIDEO_ID,
						VIDEO_LENGTH,
						VIDEO_TITLE,
						VIDEO_URL },  // Projection
					null,  // Selection
					null,                // No specual args
					null,						// group by
					null,                // no filter
					ID + " ASC");        // sort order
		}
		return c;
	}
	
	public int queryNumOfSongsInList(String listname)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(this.listname2DBTableName(listname),
				new String[] { ID },
				null,
				null,
				null,
				null,
				null);
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}
	
	/**
	 * New rows get a higher id than earlier ones, so they land at the end of the list's order.
	 */
	public void addSongToPlayList(String listname, ContentValues values)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(this.listname2DBTableName(listname), null, values);
		db.close();
	}
	
	/**
	 * Returns an open cursor over every row holding this vid, with no sort order given; the caller
	 * closes it.
	 */
	public Cursor getSongDataByVID(String listname, String vid)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(this.listname2DBTableName(listname),
				new String[] {
					ID,
					VIDEO_ID,
					VIDEO_LENGTH,
					VIDEO_TITLE,
					VIDEO_URL },  // Projection
				VIDEO_ID + "=?",  // Selection
				new String[] { vid },  // selection args
				null,						// group by
				null,                // no filter
				null);
		return c;
	}
	
	/**
	 * Overwrites the columns in cvs for the row with this id while the id itself stays, which is
	 * how the adapter's onDrop shifts songs between fixed slots.
	 */
	public void updateSongDataById(String listname, ContentValues cvs, int id )
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(this.listname2DBTableName(listname), cvs, ID + "=" + "'" + id + "'", null );
		db.close();
	}
	
	/**
	 * Deletes every row with this video id, which may be several.
	 */
	public void delSongFromPlayList(String listname, String vid){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(this.listname2DBTableName(listname), VIDEO_ID + " = ?", new String[] { vid }); 
		db.close();
	}
	
	/**
	 * Deletes at most one row; remaining rows keep their ids, so their relative order is
	 * unchanged.
	 */
	public void delSongFromPlayListById(String listname, int id){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(this.listname2DBTableName(listname), ID + " = " + String.valueOf(id), null); 
		db.close();
	}
}
