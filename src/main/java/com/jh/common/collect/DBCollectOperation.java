/*
 * Queues session records as JSON rows of login_info until checkUploadForError sends them all in
 * one request. There is one helper, built on the application context, and its read and write
 * methods are synchronized on it, so an insert waits while an upload runs.
 */
package com.jh.common.collect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection records kept in the database until they are uploaded, such as the errors that the
 * app met.
 */
public class DBCollectOperation extends SQLiteOpenHelper {
	private static DBCollectOperation instance;

	private DBCollectOperation(Context context) {
		super(context, "jh_collect.db", null, 1);
	}

	public static synchronized DBCollectOperation getInstance(Context context) {
		if (instance == null) {
			instance = new DBCollectOperation(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each row holds one session serialized as JSON; the autoincrement id keeps the insertion
		// order used for upload and deletion.
		db.execSQL("CREATE TABLE login_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void saveLoginInfo(BehaviourSessionDTO session) {
		ContentValues values = new ContentValues();
		values.put("data", GsonUtil.format(session));
		getWritableDatabase().insert("login_info", null, values);
	}

	/**
	 * Uploads the kept records and deletes them once they went up.
	 */
	public synchronized void checkUploadForError() throws JHException {
		List<BehaviourSessionDTO> sessions = new ArrayList<BehaviourSessionDTO>();
		// Ends as the highest id read, since the query is ordered by _id: for rows 3, 4 and 7 it
		// is 7, and the delete removes ids up to 7; if the upload throws, the delete is skipped
		// and the rows stay.
		long last = 0;
		Cursor cursor = getReadableDatabase().query("login_info", new String[] { "_id", "data" }, null, null,
				null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				last = cursor.getLong(0);
				sessions.add(GsonUtil.parseMessage(cursor.getString(1), BehaviourSessionDTO.class));
			}
		} finally {
			cursor.close();
		}
		if (sessions.isEmpty()) {
			return;
		}
		CollectService.uploadDataForLogin(sessions);
		getWritableDatabase().delete("login_info", "_id <= ?", new String[] { String.valueOf(last) });
	}
}
