/*
 * Opens one shared writable SQLite database lazily through a SQLiteOpenHelper. Its onCreate builds
 * the schema from the classpath resource tables.sql. getSeq hands out per-table sequence numbers
 * from a seq table. Both run methods execute SQL in their own transaction, unless one is already
 * open on the connection, in which case they join it. Env must supply a Context before the first
 * get().
 */
package com.sytetec.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class DB {
	public static  String DBName ="sytetec.db";
	private static  SQLiteDatabase db;
	private static  DBHelper dbhelper;
	private static String TAG=DB.class.getName();

	private DB(){}// inhibit instantiation
	/**
	 * Synchronized so the first concurrent callers open the database once. Later calls return the
	 * same cached instance.
	 */
	public static synchronized  SQLiteDatabase get(String dBName){
		if (db == null) {
			for (int i = 0; i < 3; i++) {
				dbhelper = new DBHelper(Env.get().getContext());
				if (dbhelper != null) {
					db = dbhelper.getWritableDatabase();
					break;
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}
		}
		return db;
	}
	public static  SQLiteDatabase get(){
		return get(DBName);
	}
	/**
	 * Read and increment run in one transaction. The first call for a table inserts (name, 2) and
	 * returns 1, and the next reads 2, stores 3 and returns 2. On an exception before the read it
	 * returns -1.
	 */
	public static  int getSeq(String tableName){
		if(get()==null)return -1;
		int internalSeq = -1;
		Cursor cursor = null;
		try {
			String updateSeq;
			get().beginTransaction();
			String querySeq = "select seq from seq where tableName = ?";
			cursor = get().rawQuery(querySeq,new String[]{tableName});
			int count = cursor.getCount();
			if (count > 0) {
				// If several rows match, the last one read wins.
				while (cursor.moveToNext()) {
					internalSeq = cursor.getInt(0);
				}
				updateSeq = "update seq set seq=seq+1 where tableName = ?";
				get().execSQL(updateSeq, new Object[]{tableName});
			} else {
				// The insert relies on the seq table's column order being table name, then
				// sequence value.
				updateSeq = "insert into seq values(?,?)";
				get().execSQL(updateSeq, new Object[]{tableName, 2});
				internalSeq = 1;
			}
			get().setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			get().endTransaction();
			if (cursor != null)
				cursor.close();
		}
		return internalSeq;
	}
	public static synchronized  void run(String sql){
			Log.i("Run SQL", sql);
			// When a transaction is already open, the statement joins it and commits or rolls back
			// with it.
			if (!get().inTransaction()) {
				get().beginTransaction();
				try {
					get().execSQL(sql);
					get().setTransactionSuccessful();
				} finally {
					get().endTransaction();
				}
			} else {
				get().execSQL(sql);
			}
	}
	public static synchronized  void run(String sql,Object[] objs){
		Log.i("Run SQL", sql);
		if (!get().inTransaction()) {
			get().beginTransaction();
			try {
				get().execSQL(sql,objs);
				get().setTransactionSuccessful();
			} finally {
				get().endTransaction();
			}
		} else {
			get().execSQL(sql, objs);
		}
	}
	private static class DBHelper extends SQLiteOpenHelper{
		DBHelper(Context context){
			super(context,DBName,null,1);
		}
		@Override
		public void onCreate(SQLiteDatabase db){
			// Each CREATE TABLE statement must sit on one line of tables.sql, and other lines are
			// ignored. If the resource is absent, getResourceAsStream returns null and the
			// InputStreamReader constructor throws NullPointerException.
			String createTables = "tables.sql";
			try {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(DB.class.getClassLoader()
								.getResourceAsStream(createTables)));
				String line;
				
				while (true) {
					line = br.readLine();
					if(line==null)break;
					if (line != null && line.indexOf("CREATE TABLE") > -1)
						db.execSQL(line);
					
				}

			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		/**
		 * Schema version is 1, and onUpgrade makes no changes.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){}
	}
}
