/*
 * Opens its SQLite database at dir/name instead of the default databases folder, and creates dir
 * first if it is missing. Subclasses still supply onCreate and onUpgrade.
 */
package com.taldatec.sdk.db;

import java.io.File;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库文件放在指定目录(如SD卡)下的SQLiteOpenHelper
 */
public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {

	public SDSQLiteOpenHelper(Context context, String dir, String name, CursorFactory factory, int version) {
		super(context, databasePath(dir, name), factory, version);
	}

	/**
	 * Static because it runs inside the super(...) argument, before the instance exists; dir
	 * "/sdcard/lk" with name "a.db" gives "/sdcard/lk/a.db".
	 */
	private static String databasePath(String dir, String name) {
		File directory = new File(dir);
		if (!directory.isDirectory()) {
			directory.mkdirs();
		}
		return new File(directory, name).getPath();
	}
}
