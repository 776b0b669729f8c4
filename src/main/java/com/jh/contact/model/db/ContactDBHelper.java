/*
 * Lazily built singleton over ContactBaseHelper that reads and writes the contacts table through a
 * shared DBExecutorHelper. getInstance must run before any other method, because getExcutor builds
 * the executor from the static helper and locks on the static context. The reads, contain and
 * getListInfo, run as transaction tasks and pass their result through the caller's finish task,
 * which must be a QueryCallBack; the writes go straight to the executor. insertAll chains contain
 * with update or insert, so each contact is stored once per logged-in user, contact id and scene
 * type.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.ContactTable;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactDBHelper extends ContactBaseHelper {
	private static DBExecutorHelper excutor;
	private static Context mContext = null;

	private ContactDBHelper(Context context) {
		super(context);
	}

	private static ContactDBHelper helper = null;

	/**
	 * Double-checked creation of the shared executor; before getInstance has run, mContext is null
	 * and synchronizing on it throws NullPointerException.
	 */
	private static DBExecutorHelper getExcutor() {
		DBExecutorHelper dbexcutor = null;
		if (excutor != null) {
			dbexcutor = excutor;
		} else {
			synchronized (mContext) {
				if (excutor == null)
					excutor = new DBExecutorHelper(helper);
				dbexcutor = excutor;
			}
		}
		return dbexcutor;
	}

	/**
	 * The first call keeps the application context rather than the caller's, so the static field
	 * does not hold an activity; later calls return the same helper and ignore their argument.
	 */
	public static ContactDBHelper getInstance(Context context) {
		if (helper == null) {
			mContext = context.getApplicationContext();
			helper = new ContactDBHelper(mContext);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * A null list does nothing. Each contact gets its own lookup, and its insert or update runs in
	 * that lookup's finish, after contain has stored the flag.
	 */
	public void insertAll(final String userId, final List<ContactDTO> list) {
		if (list != null) {
			for (final ContactDTO contact : list) {
				// Existing rows are updated, new ones inserted
				contain(userId, contact, new QueryCallBack<Boolean>() {
					@Override
					public void finish(Object result) {
						// getData returns the flag that contain stored through setData.
						boolean has = getData();
						if (has) {
							update(userId, contact);
						} else {
							insert(userId, contact);
						}
					}
				});
			}
		}
	}

	public void insert(String userId, ContactDTO info) {
		DBExecutorHelper helper = getExcutor();
		ContentValues cv = initValue(info, userId);
		helper.insert(ContactTable.TABLE, null, cv, null);
	}

	public void update(String userId, ContactDTO info) {
		DBExecutorHelper helper = getExcutor();
		ContentValues cv = initValue(info, userId);
		// Matches on the same three keys that contain checks, so update touches exactly the row
		// that contain found.
		String where = ContactTable.LOGINED_USERID + " = ? and "
				+ ContactTable.FROM_ID + "=? and "+"scene_type" + "=?";
		String[] whereArgs = { userId, info.getUserid() ,info.getSceneType()};
		helper.update(ContactTable.TABLE, cv, where, whereArgs);
	}

	public void contain(final String currentUserId, final ContactDTO contact,
			final DBExecutorHelper.FinishDBTask finishTask) {
		DBExecutorHelper helper = getExcutor();

		final String[] columns = { ContactTable.FROM_ID,
				ContactTable.USER_ACCOUNT, ContactTable.USER_NAME };
		helper.excute(helper.new TranctionTask(finishTask) {
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter)
					throws Exception {
				String selection = ContactTable.LOGINED_USERID + " = ? and "
						+ ContactTable.FROM_ID + " = ?  and "
						+ "scene_type" + "=?";
				String[] selectionArgs = { currentUserId, contact.getUserid() ,contact.getSceneType()};
				Cursor cur = dbwriter.query(ContactTable.TABLE, columns,
						selection, selectionArgs, null, null, null, null);
				boolean isIn = false;
				// Only whether a row exists matters; the selected columns are never read.
				if (cur.getCount() > 0) {
					isIn = true;
				}
				// The cast assumes the caller passed a QueryCallBack; any other FinishDBTask fails
				// here with ClassCastException.
				QueryCallBack<Boolean> callBack = (QueryCallBack<Boolean>) finishTask;
				callBack.setData(isIn);
				cur.close();
			}
		});

	}

	private ContentValues initValue(ContactDTO info, String userId) {
		ContentValues cv = new ContentValues();
		cv.put(ContactTable.LOGINED_USERID, userId);
		cv.put(ContactTable.FROM_ID, info.getUserid());
		cv.put(ContactTable.USER_NAME, info.getName());
		cv.put(ContactTable.HEAD_URL, info.getUrl());
		cv.put(ContactTable.LOCATION, info.getLocation());
		cv.put(ContactTable.USER_ACCOUNT, info.getUserAccount());
		cv.put(ContactTable.IS_NORMAL, info.isNormal() ? 1 : 0);
		cv.put("scene_type", info.getSceneType());
		return cv;
	}

	public void getListInfo(final String ownerId, final String sceneType,
			final int index, final int count, final DBExecutorHelper.FinishDBTask finishTask) {
		DBExecutorHelper helper = getExcutor();
		final List<ContactDTO> list = new ArrayList<ContactDTO>();
		helper.excute(helper.new TranctionTask(finishTask) {

			@Override
			public void excuteTranction(SQLiteDatabase dbwriter)
					throws Exception {
				String[] whereArgs = { ownerId ,sceneType};
				// Pages are zero-based: index 2 with count 20 gives limit 20 offset 40. With no
				// order by, which rows land on a page follows SQLite's scan order.
				String sql = "select * from " + ContactTable.TABLE + " where "
						+ ContactTable.LOGINED_USERID + " = ? and "+"scene_type"+" = ? "
						+ " limit " + count + " offset " + index * count;
				Cursor cur = dbwriter.rawQuery(sql, whereArgs);
				while (cur.moveToNext()) {
					ContactDTO info = new ContactDTO();
					info.setName(cur.getString(cur
							.getColumnIndex(ContactTable.USER_NAME)));
					info.setUrl(cur.getString(cur
							.getColumnIndex(ContactTable.HEAD_URL)));
					info.setUserAccount(cur.getString(cur
							.getColumnIndex(ContactTable.USER_ACCOUNT)));
					info.setUserid(cur.getString(cur
							.getColumnIndex(ContactTable.FROM_ID)));
					info.setLocation(cur.getString(cur
							.getColumnIndex(ContactTable.LOCATION)));
					// initValue stores true as 1, so any other stored value reads back as false.
					info.setNormal(cur.getInt(cur
							.getColumnIndex(ContactTable.IS_NORMAL)) == 1);
					info.setSceneType(cur.getString(cur
							.getColumnIndex("scene_type")));
					list.add(info);
				}
				QueryCallBack<List<ContactDTO>> callBack = (QueryCallBack<List<ContactDTO>>) finishTask;
				callBack.setData(list);
				cur.close();
			}
		});
	}

	/**
	 * Removes every stored contact of this user in one scene and leaves the user's other scenes
	 * untouched.
	 */
	public void cleardb(final String userid, String sceneType) {
		DBExecutorHelper helper = getExcutor();
		String where = ContactTable.LOGINED_USERID + " = ? "
				+ " and "+"scene_type"+" = ? ";
		String[] whereArgs = { userid, sceneType };
		helper.delete(ContactTable.TABLE, where, whereArgs);
	}
}
