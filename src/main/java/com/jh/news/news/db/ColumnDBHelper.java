package com.jh.news.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;

/**
 * The news database: the first-level columns and each column's second-level columns, as JSON.
 */
public class ColumnDBHelper extends SQLiteOpenHelper {
	private static ColumnDBHelper instance;

	private ColumnDBHelper(Context context) {
		super(context, "news_columns.db", null, 1);
	}

	public static synchronized ColumnDBHelper getInstance() {
		if (instance == null) {
			instance = new ColumnDBHelper(AppSystem.getInstance().getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE one_level_column (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
		db.execSQL("CREATE TABLE part_list (parent_id TEXT PRIMARY KEY, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Closes the database as the app ends.
	 */
	public synchronized void shutdown() {
		close();
	}
}
