/*
 * Stores the first-level columns as JSON rows in ColumnDBHelper's one_level_column table. inserts
 * replaces the whole set in one transaction, and select reads the rows back ordered by _id. Both
 * lock on the ColumnDBHelper instance, so a read made through this class waits for a replacement
 * to finish.
 */
package com.jh.news.imageandtest.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.news.db.ColumnDBHelper;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored first-level columns, in the server's order.
 */
public class OneLevelColumnHelper {
	private static OneLevelColumnHelper instance;

	public static synchronized OneLevelColumnHelper getInstance() {
		if (instance == null) {
			instance = new OneLevelColumnHelper();
		}
		return instance;
	}

	/**
	 * Replaces the stored columns with these.
	 */
	public void inserts(List<SideiItemDto> columns) {
		ColumnDBHelper helper = ColumnDBHelper.getInstance();
		// The same lock that select takes.
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				// The old set goes first, so the table holds exactly the given columns; an empty
				// list leaves the table empty.
				db.delete("one_level_column", null, null);
				for (SideiItemDto column : columns) {
					ContentValues values = new ContentValues();
					values.put("data", GsonUtil.format(column));
					db.insert("one_level_column", null, values);
				}
				// Without this, endTransaction rolls back the delete and the inserts.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	public List<SideiItemDto> select() {
		List<SideiItemDto> columns = new ArrayList<SideiItemDto>();
		ColumnDBHelper helper = ColumnDBHelper.getInstance();
		synchronized (helper) {
			Cursor cursor = helper.getReadableDatabase().query("one_level_column", new String[] { "data" }, null,
					null, null, null, "_id");
			while (cursor.moveToNext()) {
				columns.add(GsonUtil.parseMessage(cursor.getString(0), SideiItemDto.class));
			}
			cursor.close();
		}
		// Nothing stored gives an empty list, never null.
		return columns;
	}
}
