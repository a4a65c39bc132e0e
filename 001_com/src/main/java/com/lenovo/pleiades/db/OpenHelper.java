/*
 * Opens PLAY_HISTORY.DB at schema version Constant.VERSION and creates the ITEMS table used by
 * ItemUtils. Raising Constant.VERSION triggers onUpgrade, which drops and recreates the table,
 * discarding all stored history.
 */
package com.lenovo.pleiades.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.pleiades.meta.Constant;

public class OpenHelper extends SQLiteOpenHelper {


	public OpenHelper(Context context) {
		super(context, "PLAY_HISTORY.DB", null, Constant.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id INTEGER PRIMARY KEY aliases the rowid, so SQLite assigns it on insert.
		String str = "CREATE TABLE ITEMS(_id INTEGER PRIMARY KEY,MediaId INTEGER,StartPosition INTEGER,MediaTitle TEXT,ContentModel TEXT,ContentUrl TEXT,CurrentIndex INTEGER,ExitStatus INTEGER,PosterUrl TEXT,LogoUrl TEXT,episode INTEGER,price TEXT,AddTime TEXT)";
		db.execSQL(str);

		
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


		String str = "DROP TABLE IF EXISTS ITEMS";
		db.execSQL(str);

		onCreate(db);
	}

}
