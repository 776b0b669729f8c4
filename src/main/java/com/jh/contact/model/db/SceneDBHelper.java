/*
 * Reads and writes the contact_scene table, keyed by scene_type, through a DBExecutorHelper built
 * around the singleton helper. Reads and the existence check run as TranctionTask bodies, and
 * their results reach callers only through the finishTask passed in. Each task casts that callback
 * to QueryCallBack and fills it with setData. insert chains the two: contain reports whether the
 * scene_type exists, and its finish callback then picks update or insert. getInstance must run
 * before any other method, since the executor wraps the static helper and locks on the static
 * context.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.contact.domain.SceneDTO;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.List;

public class SceneDBHelper extends ContactBaseHelper{
	
	private static Context mContext =null;
	private static SceneDBHelper helper = null;
	private static DBExecutorHelper excutor = null;
	
	private SceneDBHelper(Context context) {
		super(context);
	}
	
	/**
	 * Builds the executor once, checking again under a lock on the stored application context.
	 * That context and the helper the executor wraps are set only by getInstance.
	 */
	private static DBExecutorHelper getExcutor () {
		if (excutor != null) {
			return excutor;
		} else {
			synchronized (mContext) {
				if (excutor == null) {
					excutor = new DBExecutorHelper(helper);
				}
				return excutor;
			}
		}
	}
	public static SceneDBHelper getInstance(Context context){
		if(helper == null){
			mContext = context.getApplicationContext();
			helper = new SceneDBHelper(mContext);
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
	
	public void getAllScenes(DBExecutorHelper.FinishDBTask finishTask) {
		DBExecutorHelper dbExcutor = getExcutor() ;
		List<SceneDTO> scenes = new ArrayList<>();
		// The list is filled inside the task and handed to the callback before the cursor closes.
		// finishTask must be a QueryCallBack of a list, or the cast fails.
		dbExcutor.excute(dbExcutor.new TranctionTask(finishTask){
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
				String sql = "select * from contact_scene";// 创建cursor
				Cursor cursor = dbwriter.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					SceneDTO data = new SceneDTO();
					data.setSceneName(cursor.getString(cursor.getColumnIndex("scene_name")));
					data.setSceneType(cursor.getString(cursor.getColumnIndex("scene_type")));
					int isRead = cursor.getInt(cursor.getColumnIndex("isread"));
					data.setRead(isRead == 1);
					int hasGetUserHeadUrl = cursor.getInt(cursor.getColumnIndex("success_get_head_url"));
					data.setHasGetUserHead(hasGetUserHeadUrl == 1);
					scenes.add(data);
				}
				QueryCallBack<List<SceneDTO>> dbCallBack = (QueryCallBack<List<SceneDTO>>) finishTask;
				dbCallBack.setData(scenes);
				cursor.close();
			}
		});
	}
	
	public void getSceneById(String sceneType,DBExecutorHelper.FinishDBTask finishTask) {
		DBExecutorHelper dbExcutor = getExcutor();
		dbExcutor.excute(dbExcutor.new TranctionTask(finishTask){
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
				String sql = "select * from contact_scene where scene_type = ?";
				Cursor cursor = dbwriter.rawQuery(sql, new String[]{sceneType});// 创建cursor
				// When no row matches, the callback still receives an empty SceneDTO; when several
				// match, the last row's values win.
				SceneDTO scene = new SceneDTO();
				while (cursor.moveToNext()) {
					scene.setSceneName(cursor.getString(cursor.getColumnIndex("scene_name")));
					scene.setSceneType(cursor.getString(cursor.getColumnIndex("scene_type")));
					int isRead = cursor.getInt(cursor.getColumnIndex("isread"));
					scene.setRead(isRead == 1);
					int hasGetUserHeadUrl = cursor.getInt(cursor.getColumnIndex("success_get_head_url"));
					scene.setHasGetUserHead(hasGetUserHeadUrl == 1);
				}

				QueryCallBack<SceneDTO> dbCallBack = (QueryCallBack<SceneDTO>) finishTask;
				dbCallBack.setData(scene);
				cursor.close();
			}
		});
	}
	
	/**
	 * The existence check and the write are separate steps; the write is chosen only once
	 * contain's callback finishes.
	 */
	public void insert(final SceneDTO scene) {
		contain(scene, new QueryCallBack<Boolean>() {
			@Override
			public void finish(Object result) {
				boolean has = getData();
				DBExecutorHelper dbExcutor = getExcutor();
				final ContentValues values = initValue(scene);
				if (has) {
					update(scene);
				} else {
					dbExcutor.insert("contact_scene", null, values, null);
				}
			}
		});
	}

	/**
	 * Each scene starts its own check-then-write chain; a null list does nothing.
	 */
	public void insertAll(List<SceneDTO> scenes) {
		if (scenes == null) {
			return;
		}
		for (SceneDTO scene : scenes) {
			insert(scene);
		}
	}

	/**
	 * Rewrites name, read flag and type for the matching scene_type. success_get_head_url is not
	 * in initValue, so that flag keeps its stored value.
	 */
	public void update(SceneDTO scene) {
		DBExecutorHelper dbExcutor = getExcutor();
		final ContentValues values = initValue(scene);
		final String whereClause = "scene_type=?";
		final String[] whereArgs = { scene.getSceneType() };
		dbExcutor.update("contact_scene", values, whereClause, whereArgs);
	}

	/**
	 * Changes only the isread column of the matching scene, leaving the rest of the row untouched.
	 */
	public void updateRead(String sceneType, boolean read) {
		DBExecutorHelper dbExcutor = getExcutor();
		final ContentValues values = new ContentValues();
		values.put("isread", read ? 1 : 0);
		final String whereClause = "scene_type=?";
		final String[] whereArgs = { sceneType };
		dbExcutor.update("contact_scene", values, whereClause, whereArgs);
	}

	/**
	 * Changes only the success_get_head_url column, so the name and read flag stay as stored.
	 */
	public void updateHeadUrlFlag(String sceneType, boolean hasGetHeadUrl) {
		DBExecutorHelper dbExcutor = getExcutor();
		final ContentValues values = new ContentValues();
		values.put("success_get_head_url", hasGetHeadUrl ? 1 : 0);
		final String whereClause = "scene_type=?";
		final String[] whereArgs = { sceneType };
		dbExcutor.update("contact_scene", values, whereClause, whereArgs);
	}
	
	public void deleteScene(SceneDTO scene) {
		DBExecutorHelper dbExcutor = getExcutor();
		String whereClause = "scene_type =? ";
		String[] whereArgs = new String[] { scene.getSceneType() };
		dbExcutor.delete("contact_scene", whereClause , whereArgs);
	}
	
	/**
	 * A null where clause deletes every row of contact_scene.
	 */
	public void clearDB() {
		DBExecutorHelper dbExcutor = getExcutor();
		dbExcutor.delete("contact_scene", null , null);
	}
	
	private ContentValues initValue(SceneDTO scene) {
		ContentValues cv = new ContentValues();
		cv.put("scene_name", scene.getSceneName());
		cv.put("isread", scene.isRead() ? 1 : 0);
		cv.put("scene_type", scene.getSceneType());
		return cv;
	}
	
	/**
	 * Only the scene_type column is fetched, since the row count alone decides the answer.
	 */
	public void contain(final SceneDTO scene, DBExecutorHelper.FinishDBTask finishTask) {
		DBExecutorHelper dbExcutor = getExcutor();
		String[] columns = { "scene_type" };
		dbExcutor.excute(dbExcutor.new TranctionTask(finishTask) {
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
				String whereClause = "scene_type=?";
				String[] whereArgs = { scene.getSceneType() };
				Cursor cursor = dbwriter.query("contact_scene", columns, whereClause, whereArgs, null, null, null, null);
				boolean has = cursor.getCount() > 0;
				QueryCallBack<Boolean> dbCallBack = (QueryCallBack<Boolean>) finishTask;
				dbCallBack.setData(has);
				cursor.close();
			}
		});
	}
}
