package com.jh.news.v4;

import android.content.ContentValues;
import android.database.Cursor;

import com.jh.news.news.db.ColumnDBHelper;
import com.jh.util.GsonUtil;

/**
 * The stored second-level columns of each column.
 */
public class PartListDBHelper {
	private static PartListDBHelper instance;

	public static synchronized PartListDBHelper getInstance() {
		if (instance == null) {
			instance = new PartListDBHelper();
		}
		return instance;
	}

	public void insertPartList(PartListDTO partList) {
		ColumnDBHelper helper = ColumnDBHelper.getInstance();
		synchronized (helper) {
			ContentValues values = new ContentValues();
			values.put("parent_id", partList.getParentId());
			values.put("data", GsonUtil.format(partList));
			helper.getWritableDatabase().replace("part_list", null, values);
		}
	}

	/**
	 * The second-level columns of the column, or null before they were loaded.
	 */
	public PartListDTO select(String parentId) {
		ColumnDBHelper helper = ColumnDBHelper.getInstance();
		synchronized (helper) {
			Cursor cursor = helper.getReadableDatabase().query("part_list", new String[] { "data" }, "parent_id = ?",
					new String[] { parentId }, null, null, null);
			try {
				return cursor.moveToNext() ? GsonUtil.parseMessage(cursor.getString(0), PartListDTO.class) : null;
			} finally {
				cursor.close();
			}
		}
	}
}
