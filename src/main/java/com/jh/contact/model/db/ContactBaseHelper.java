/*
 * Defines the SQLite schema of the public_contact.db file, where onCreate builds four tables and
 * onUpgrade discards them and builds them again. SQLiteOpenHelper calls these when the database is
 * first opened or when its stored version is lower than version. Subclasses get the file name and
 * version through the constructor and add their own queries.
 */
package com.jh.contact.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.contact.model.ContactTable;
import com.jh.contact.model.NewlyContactsTable;
import com.jh.contact.model.SceneTable;

public abstract class ContactBaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on existing databases, which
	 * removes all stored rows.
	 */
	protected static final int version = 3;
	public static final String DB_NAME = "public_contact.db";

	public ContactBaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps a repeated call from failing on tables already present.
		// ContactDBHelper finds rows by logined_userid, from_id and scene_type, but no unique
		// constraint here enforces that triple.
		String sql = "CREATE TABLE  IF NOT EXISTS contacts"
				+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "logined_userid" + " VARCHAR,"
				+ ContactTable.FROM_ID + " VARCHAR,"
				+ ContactTable.USER_NAME + " VARCHAR,"
				+ ContactTable.HEAD_URL + " VARCHAR,"
				+ ContactTable.USER_ACCOUNT + " VARCHAR,"
				+ ContactTable.LOCATION + " VARCHAR,"
				+ "scene_type" + " VARCHAR,"
				+ ContactTable.IS_NORMAL + " INTEGER" + ")";
		db.execSQL(sql);
		// Column names here are written literally, so any code reading this table by name must
		// match these spellings exactly.
		sql = "CREATE TABLE  IF NOT EXISTS contactdetail" + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT ," + "logined_userid"
				+ " VARCHAR ," + "from_id" + " VARCHAR ," + "chat_date"
				+ "  VARCHAR ," + "message" + "  TEXT," + "type"
				+ "  INTEGER," + "is_read" + "  INTEGER,"
				+ "is_read_nc" + "  INTEGER," + "sound_time"
				+ "  INTEGER," + "isshow"
				+ "  INTEGER," + "is_commeg"
				+ "  INTEGER," + "img" + "  VARCHAR,"
				+ "ad_url" + "  VARCHAR,"
				+ "message_type" + "  INTEGER,"
				+ "localPath" + "  VARCHAR,"
				+ "msgid" + "  VARCHAR ,"
				+ "upload_guid" + "  VARCHAR ,"
				+ "status" + "  INTEGER ,"
				+ "scene_type" + " VARCHAR,"
				+ "isourself" + "  INTEGER )";
		db.execSQL(sql);
		sql = "CREATE TABLE  IF NOT EXISTS newlycontacts"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ NewlyContactsTable.LOGINED_USERID + " varchar ,"
				+ NewlyContactsTable.FROM_ID + " varchar ,"
				+ NewlyContactsTable.MSG_ID + " varchar ,"
				+ NewlyContactsTable.HEAD_URL + " varchar ,"
				+ NewlyContactsTable.USER_NAME + " varchar ,"
				+ NewlyContactsTable.IMG + " varchar,"
				+ NewlyContactsTable.URL + " varchar,"
				+ NewlyContactsTable.MSG + " varchar,"
				+ NewlyContactsTable.SOUND + " varchar,"
				+ NewlyContactsTable.ISREAD + "  INTEGER," + ""
				+ NewlyContactsTable.TYPE + "  INTEGER,"
				+ NewlyContactsTable.MSG_TYPE + "  INTEGER,"
				+ "scene_type" + " VARCHAR,"
				+ NewlyContactsTable.CHAT_DATE + " varchar )";
		db.execSQL(sql);
		// contact_scene has no primary key or unique column, so duplicate scene_type rows are
		// allowed.
		sql = "CREATE TABLE  IF NOT EXISTS contact_scene"
				+ "(" + "scene_type" + " varchar ,"
				+ SceneTable.SCENE_NAME + " varchar ,"
				+ SceneTable.ISREAD + " int ,"
				+ SceneTable.SUCCESS_GET_HEAD_URL + " int )";
		db.execSQL(sql);
	}

	/**
	 * Every version step drops all four tables and rebuilds them through onCreate, so no rows
	 * survive an upgrade; oldVersion and newVersion are not consulted.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS contacts";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS contactdetail";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS newlycontacts";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS contact_scene";
		db.execSQL(sql);
		onCreate(db);
	}

}
