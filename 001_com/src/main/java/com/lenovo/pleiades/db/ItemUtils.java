/*
 * Stores, queries and trims play-history rows in the ITEMS table through the SQLiteOpenHelper
 * created in the constructor. Every method takes a fresh database handle from the helper, runs one
 * statement or query, and closes the cursor and handle before returning. Most methods swallow
 * exceptions and return a default value, while delete and listAll let them propagate. The list
 * methods share one column-by-name mapping into Items. The time-window queries split rows by
 * AddTime relative to the start of the current day.
 */
package com.lenovo.pleiades.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放记录的Util类
 * 
 */
public class ItemUtils {
	/**
	 * Shared by all methods; each call opens its own database handle from it and closes that
	 * handle itself.
	 */
	private SQLiteOpenHelper helper;

	public ItemUtils(Context context) {
		helper = new OpenHelper(context);
	}

	/**
	 * Writes every column except _id, which SQLite assigns because it is declared INTEGER PRIMARY
	 * KEY. Any exception, including a failed open, is swallowed, so the caller cannot tell whether
	 * a row was added.
	 */
	public void add(Items item) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("MediaId", item.getMediaId());
			values.put("StartPosition", item.getStartPosition());
			values.put("MediaTitle", item.getMediaTitle());
			values.put("ContentModel", item.getContentModel());
			values.put("ContentUrl", item.getContentUrl());
			values.put("CurrentIndex", item.getCurrentIndex());
			values.put("ExitStatus", item.getExitStatus());
			values.put("episode", item.getEpisode());
			values.put("AddTime", item.getAddTime());
			values.put("PosterUrl", item.getPosterUrl());
			values.put("LogoUrl", item.getLogo());
			values.put("price", item.getPrice());

			db.insert("ITEMS", null, values);

		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Removes every row with this MediaId, not just one. It has no try block, so exceptions reach
	 * the caller.
	 */
	public void delete(int mediaId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String whereClause = "MediaId=?";// 删除的条件
		String[] whereArgs = { String.valueOf(mediaId) };// 删除的条件参数
		db.delete("ITEMS", whereClause, whereArgs);
		db.close();
	}

	public List<Items> listAll() {
		List<Items> items = new ArrayList<Items>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// No ORDER BY is given, so rows come back in whatever order SQLite yields them.
		Cursor result = db.query("ITEMS", null, null, null, null, null, null);
		// On an empty table moveToFirst leaves the cursor past the end, so the loop body never
		// runs and an empty list is returned.
		for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
			Items item = new Items();
			// Columns are looked up by name, so the mapping does not depend on where a column sits
			// in the table.
			item.setAddTime(result.getString(result
					.getColumnIndex("AddTime")));
			item.setContentModel(result.getString(result
					.getColumnIndex("ContentModel")));
			item.setContentUrl(result.getString(result
					.getColumnIndex("ContentUrl")));
			item.setCurrentIndex(result.getInt(result
					.getColumnIndex("CurrentIndex")));
			item.setStartPosition(result.getInt(result
					.getColumnIndex("StartPosition")));
			item.setExitStatus(result.getInt(result
					.getColumnIndex("ExitStatus")));
			item.setMediaId(result.getInt(result.getColumnIndex("MediaId")));
			item.setEpisode(result.getInt(result.getColumnIndex("episode")));
			item.setPosterUrl(result.getString(result
					.getColumnIndex("PosterUrl")));
			item.setLogo(result.getString(result
					.getColumnIndex("LogoUrl")));
			item.setMediaTitle(result.getString(result
					.getColumnIndex("MediaTitle")));
			item.setPrice(result.getString(result
					.getColumnIndex("price")));
			items.add(item);
		}
		result.close();
		db.close();
		return items;

	}

	public Items listOne(int itemId) {
		Items item = new Items();
		SQLiteDatabase db = null;
		Cursor result = null;
		try {
			db = helper.getReadableDatabase();
			// Looks up by the _id key, not by MediaId.
			String selection = "_id=?";
			String[] selectionArgs = { String.valueOf(itemId) };

			result = db.query("ITEMS", null, selection, selectionArgs, null,
					null, null);
			// If no row matches, moveToFirst returns false and the first getString throws. The
			// catch swallows that, and an Items with default values (zeros and nulls) is returned
			// rather than null.
			result.moveToFirst();

			item.setAddTime(result.getString(result
					.getColumnIndex("AddTime")));
			item.setContentModel(result.getString(result
					.getColumnIndex("ContentModel")));
			item.setContentUrl(result.getString(result
					.getColumnIndex("ContentUrl")));
			item.setCurrentIndex(result.getInt(result
					.getColumnIndex("CurrentIndex")));
			item.setStartPosition(result.getInt(result
					.getColumnIndex("StartPosition")));
			item.setExitStatus(result.getInt(result
					.getColumnIndex("ExitStatus")));
			item.setMediaId(result.getInt(result.getColumnIndex("MediaId")));
			item.setEpisode(result.getInt(result.getColumnIndex("episode")));
			item.setPosterUrl(result.getString(result
					.getColumnIndex("PosterUrl")));
			item.setLogo(result.getString(result
					.getColumnIndex("LogoUrl")));
			item.setMediaTitle(result.getString(result
					.getColumnIndex("MediaTitle")));
			item.setPrice(result.getString(result
					.getColumnIndex("price")));
		} catch (Exception e) {
		} finally {
			if (result != null)
				result.close();
			if (db != null)
				db.close();
		}
		return item;
	}

	/**
	 * Takes the start of today as D. It returns rows whose AddTime is strictly after D minus 168
	 * hours and strictly before D minus 72 hours, newest first.
	 */
	public List<Items> listLastSevenDays() {
		List<Items> items = new ArrayList<Items>();
		SQLiteDatabase db = null;
		Cursor result = null;
		try {
			db = helper.getReadableDatabase();
			// AddTime is TEXT, so these are string comparisons and only order correctly when
			// stored values use SQLite's YYYY-MM-DD HH:MM:SS form. datetime('now') is UTC unless
			// the localtime modifier is added, so D is UTC midnight.
			result = db
					.rawQuery(
							"select * from ITEMS where AddTime > datetime('now','start of day','-168 hour') and AddTime < datetime('now','start of day','-72 hour') order by AddTime DESC",
							null);
			for (result.moveToFirst(); !result.isAfterLast(); result
					.moveToNext()) {
				Items item = new Items();
				item.setAddTime(result.getString(result
						.getColumnIndex("AddTime")));
				item.setContentModel(result.getString(result
						.getColumnIndex("ContentModel")));
				item.setContentUrl(result.getString(result
						.getColumnIndex("ContentUrl")));
				item.setCurrentIndex(result.getInt(result
						.getColumnIndex("CurrentIndex")));
				item.setStartPosition(result.getInt(result
						.getColumnIndex("StartPosition")));
				item.setExitStatus(result.getInt(result
						.getColumnIndex("ExitStatus")));
				item.setMediaId(result.getInt(result.getColumnIndex("MediaId")));
				item.setEpisode(result.getInt(result.getColumnIndex("episode")));
				item.setPosterUrl(result.getString(result
						.getColumnIndex("PosterUrl")));
				item.setLogo(result.getString(result
						.getColumnIndex("LogoUrl")));
				item.setMediaTitle(result.getString(result
						.getColumnIndex("MediaTitle")));
				item.setPrice(result.getString(result
						.getColumnIndex("price")));
				items.add(item);
			}

		} catch (Exception e) {
		} finally {
			if (result != null)
				result.close();
			if (db != null)
				db.close();
		}
		return items;
	}

	/**
	 * Returns rows added strictly after D minus 72 hours, which covers today and the two days
	 * before it plus any later timestamps, newest first.
	 */
	public List<Items> listLastThreeDays() {
		List<Items> items = new ArrayList<Items>();
		SQLiteDatabase db = null;
		Cursor result = null;
		try {
			db = helper.getReadableDatabase();
			result = db
			.rawQuery(
					"select * from ITEMS where AddTime > datetime('now','start of day','-72 hour') order by AddTime DESC",
					null);
			for (result.moveToFirst(); !result.isAfterLast(); result
					.moveToNext()) {
				Items item = new Items();
				item.setAddTime(result.getString(result
						.getColumnIndex("AddTime")));
				item.setContentModel(result.getString(result
						.getColumnIndex("ContentModel")));
				item.setContentUrl(result.getString(result
						.getColumnIndex("ContentUrl")));
				item.setCurrentIndex(result.getInt(result
						.getColumnIndex("CurrentIndex")));
				item.setStartPosition(result.getInt(result
						.getColumnIndex("StartPosition")));
				item.setExitStatus(result.getInt(result
						.getColumnIndex("ExitStatus")));
				item.setMediaId(result.getInt(result.getColumnIndex("MediaId")));
				item.setEpisode(result.getInt(result.getColumnIndex("episode")));
				item.setPosterUrl(result.getString(result
						.getColumnIndex("PosterUrl")));
				item.setLogo(result.getString(result
						.getColumnIndex("LogoUrl")));
				item.setMediaTitle(result.getString(result
						.getColumnIndex("MediaTitle")));
				item.setPrice(result.getString(result
						.getColumnIndex("price")));
				items.add(item);
			}
		} catch (Exception e) {
		} finally {
			if (result != null)
				result.close();
			if (db != null)
				db.close();
		}
		return items;
	}

	/**
	 * Returns rows strictly before D minus 168 hours, newest first. Because every bound in the
	 * three windows is strict, a row exactly at D minus 168 or D minus 72 hours matches none of
	 * them.
	 */
	public List<Items> listEarlierDays() {
		List<Items> items = new ArrayList<Items>();
		SQLiteDatabase db = null;
		Cursor result = null;
		try {
			db = helper.getReadableDatabase();
			result = db
			.rawQuery(
					"select * from ITEMS where AddTime < datetime('now','start of day','-168 hour') order by AddTime DESC",
					null);
			for (result.moveToFirst(); !result.isAfterLast(); result
					.moveToNext()) {
				Items item = new Items();
				item.setAddTime(result.getString(result
						.getColumnIndex("AddTime")));
				item.setContentModel(result.getString(result
						.getColumnIndex("ContentModel")));
				item.setContentUrl(result.getString(result
						.getColumnIndex("ContentUrl")));
				item.setCurrentIndex(result.getInt(result
						.getColumnIndex("CurrentIndex")));
				item.setStartPosition(result.getInt(result
						.getColumnIndex("StartPosition")));
				item.setExitStatus(result.getInt(result
						.getColumnIndex("ExitStatus")));
				item.setMediaId(result.getInt(result.getColumnIndex("MediaId")));
				item.setEpisode(result.getInt(result.getColumnIndex("episode")));
				item.setPosterUrl(result.getString(result
						.getColumnIndex("PosterUrl")));
				item.setLogo(result.getString(result
						.getColumnIndex("LogoUrl")));
				item.setMediaTitle(result.getString(result
						.getColumnIndex("MediaTitle")));
				item.setPrice(result.getString(result
						.getColumnIndex("price")));
				items.add(item);
			}
		} catch (Exception e) {
		} finally {
			if (result != null)
				result.close();
			if (db != null)
				db.close();
		}
		return items;
	}

	/**
	 * Counts by running a full-table query and reading getCount; returns 0 if anything fails.
	 */
	public int getRecordCount() {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor result = null;
		try {
			db = helper.getReadableDatabase();
			result = db.query("ITEMS", null, null, null, null, null, null);
			count = result.getCount();
		} catch (Exception e) {
		} finally {
			if (result != null)
				result.close();
			if (db != null)
				db.close();
		}
		return count;
	}

	public void deleteFirstRecord() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Removes the row or rows with the smallest AddTime string, deleting all ties. On an
			// empty table min() is NULL, so the comparison matches nothing and nothing is deleted.
			db.execSQL("delete from ITEMS where AddTime = (select min(AddTime) from ITEMS)");
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 根据指定的_id更新指定的记录
	 * 
	 * @param _id
	 * @param item
	 */
	public void update(int _id, Items item) {
		// Overwrites every column of the row with this _id, including MediaId and AddTime. If no
		// row has that _id nothing changes, and no error is reported.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("MediaId", item.getMediaId());
			values.put("StartPosition", item.getStartPosition());
			values.put("MediaTitle", item.getMediaTitle());
			values.put("ContentModel", item.getContentModel());
			values.put("ContentUrl", item.getContentUrl());
			values.put("CurrentIndex", item.getCurrentIndex());
			values.put("ExitStatus", item.getExitStatus());
			values.put("AddTime", item.getAddTime());
			values.put("PosterUrl", item.getPosterUrl());
			values.put("LogoUrl", item.getLogo());
			values.put("episode", item.getEpisode());
			values.put("price", item.getPrice());

			String whereClause = "_id=?";
			String[] whereArgs = { String.valueOf(_id) };
			db.update("ITEMS", values, whereClause, whereArgs);
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 根据mediaId查询指定的记录(_id)
	 * 
	 * @param mediaId
	 * @return 记录的_id, 不存在时为-1
	 */
	public int isExist(int mediaId) {
		int _id = -1;
		SQLiteDatabase db = null;
		Cursor result = null;
		try {
			db = helper.getReadableDatabase();
			String selection = "MediaId=?";
			String[] selectionArgs = { String.valueOf(mediaId) };
			String[] columns = { "_id" };
			result = db.query("ITEMS", columns, selection, selectionArgs, null,
					null, null);
			// If several rows share the MediaId, the _id of whichever row the cursor returns first
			// is used, since no ordering is requested.
			if ((result != null) && (result.getCount() > 0)) {
				result.moveToFirst();
				_id = result.getInt(result.getColumnIndexOrThrow("_id"));
			}
		} catch (Exception e) {
		} finally {
			if (result != null)
				result.close();
			if (db != null)
				db.close();
		}
		return _id;
	}
}
