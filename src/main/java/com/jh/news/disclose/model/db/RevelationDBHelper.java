/*
 * Keeps the user's disclosures in a local SQLite table. Each row holds the disclosure's id, the
 * current user's id, its date and the whole object as JSON. One instance, made on first use from
 * the app context, owns a DBExecutorHelper bound to this helper, and each read and write is handed
 * to that executor. Reads set their result on the QueryCallBack given to their task, so callers
 * get it later rather than as a return value. Rows are read back only by parsing the JSON column;
 * the other columns serve for finding and ordering.
 */
package com.jh.news.disclose.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.news.disclose.controller.QueryCallBack;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.persistence.db.DBExecutorHelper;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's disclosures and their answers, kept on the database worker.
 */
public class RevelationDBHelper extends SQLiteOpenHelper {
	/**
	 * Made lazily by getInstance, which is synchronized so only one helper, and so one executor,
	 * is ever made.
	 */
	private static RevelationDBHelper instance;
	/**
	 * Built with this helper, so its tasks run against this database.
	 */
	private final DBExecutorHelper executor = new DBExecutorHelper(this);

	private RevelationDBHelper(Context context) {
		super(context, "revelation.db", null, 1);
	}

	public static synchronized RevelationDBHelper getInstance() {
		if (instance == null) {
			instance = new RevelationDBHelper(AppSystem.getInstance().getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id column has no unique constraint; save keeps one row per id by updating before it
		// inserts.
		db.execSQL("CREATE TABLE disclose (id TEXT, user_id TEXT, create_date TEXT, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The user's newest disclosure, or null.
	 */
	public void getLastDisclose(final String userId, final QueryCallBack<DisclosedInfoDTO> callBack) {
		executor.excute(executor.new TranctionTask(callBack) {
			@Override
			public void excuteTranction(SQLiteDatabase db) {
				// Dates are compared as text, so newest-first holds only as far as the create_date
				// strings sort in date order.
				Cursor cursor = db.rawQuery("select data from disclose where user_id = ? order by create_date desc limit 1",
						new String[] { userId });
				// An empty result sets null, so the callback never keeps older data.
				callBack.setData(cursor.moveToNext() ? GsonUtil.parseMessage(cursor.getString(0), DisclosedInfoDTO.class) : null);
				cursor.close();
			}
		});
	}

	/**
	 * The user's disclosures, newest first.
	 */
	public void getDisclosures(final String userId, final QueryCallBack<List<DisclosedInfoDTO>> callBack) {
		executor.excute(executor.new TranctionTask(callBack) {
			@Override
			public void excuteTranction(SQLiteDatabase db) {
				List<DisclosedInfoDTO> disclosures = new ArrayList<DisclosedInfoDTO>();
				Cursor cursor = db.rawQuery("select data from disclose where user_id = ? order by create_date desc",
						new String[] { userId });
				while (cursor.moveToNext()) {
					disclosures.add(GsonUtil.parseMessage(cursor.getString(0), DisclosedInfoDTO.class));
				}
				cursor.close();
				// Set after the cursor is closed; a user with no rows gets an empty list, never
				// null.
				callBack.setData(disclosures);
			}
		});
	}

	/**
	 * Keeps the disclosure: its stored row is updated, or it is added.
	 */
	public void save(final DisclosedInfoDTO info) {
		executor.excute(executor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase db) {
				// update returns the number of rows it changed; zero means no row has this id yet,
				// so the row is inserted instead.
				if (db.update("disclose", values(info), "id = ?", new String[] { info.getId() }) == 0) {
					db.insert("disclose", null, values(info));
				}
			}
		});
	}

	/**
	 * Answers true when at least one row has the disclosure's id; getCount counts every match.
	 */
	public void contain(final DisclosedInfoDTO info, final QueryCallBack<Boolean> callBack) {
		executor.excute(executor.new TranctionTask(callBack) {
			@Override
			public void excuteTranction(SQLiteDatabase db) {
				Cursor cursor = db.rawQuery("select id from disclose where id = ?", new String[] { info.getId() });
				callBack.setData(cursor.getCount() > 0);
				cursor.close();
			}
		});
	}

	/**
	 * Adds a row without looking for an existing id, unlike save.
	 */
	public void insert(DisclosedInfoDTO info) {
		executor.insert("disclose", null, values(info));
	}

	/**
	 * Changes only rows with this id; nothing is added when there is none.
	 */
	public void update(DisclosedInfoDTO info) {
		executor.update("disclose", values(info), "id = ?", new String[] { info.getId() });
	}

	private static ContentValues values(DisclosedInfoDTO info) {
		ContentValues values = new ContentValues();
		values.put("id", info.getId());
		// user_id is the user logged in at the time of writing, not a value taken from the
		// disclosure.
		values.put("user_id", ContextDTO.getCurrentUserId());
		values.put("create_date", info.getCreateDate());
		values.put("data", GsonUtil.format(info));
		return values;
	}
}
