/*
 * Creates the same three tables as DBHelper, but through the platform SQLiteOpenHelper with only a
 * file name, so the file sits in the app's default database directory.
 */
package com.taldatec.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperForNoSDcard extends SQLiteOpenHelper {

	/**
	 * 数据库版本
	 * */
	private static final int DATABASE_VERSION = 1;
	/**
	 * 数据库名字
	 * */
	private static final String DATABASE_NAME = "lk_userinfor.db";

	public DBHelperForNoSDcard( Context context ) {
		// With DATABASE_VERSION at 1, SQLiteOpenHelper runs onCreate for a file with no stored
		// version and has no lower version to pass to onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION );
	}

	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only on a file with no stored version, so the leading DROPs find nothing
		// to remove there.
		db.execSQL("DROP TABLE IF EXISTS user_history");
		db.execSQL("CREATE TABLE IF NOT EXISTS user_history(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"username TEXT NOT NULL, " + "password TEXT, " +
				"is_random_password INTEGER, " + "last_login_time long, " + "status INTEGER)");
		
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog " +
				"(id integer primary key autoincrement, downpath varchar(300), threadid INTEGER, downlength INTEGER,downstate varchar(4))");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS customer_service(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"questionname varchar(100)," +
				"questioncontent varchar(100)," +
				"submittime long)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both columns are added first; filedownlog is then rebuilt without other and loses its
		// saved download rows, while user_history keeps its rows and gains other.
		db.execSQL("ALTER TABLE user_history ADD COLUMN other STRING");
		db.execSQL("ALTER TABLE filedownlog ADD COLUMN other STRING");
		db.execSQL( "DROP TABLE IF EXISTS filedownlog" );
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog " +
				"(id integer primary key autoincrement, downpath varchar(300), threadid INTEGER, downlength INTEGER,downstate varchar(4))");
	}

}
