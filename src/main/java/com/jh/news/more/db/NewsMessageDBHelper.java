package com.jh.news.more.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.news.news.model.NewsMessage;

/**
 * The pushed news messages, and the flag of unread ones that the settings badge shows.
 */
public class NewsMessageDBHelper extends SQLiteOpenHelper {
	private static NewsMessageDBHelper instance;

	private NewsMessageDBHelper(Context context) {
		super(context, "news_message.db", null, 1);
	}

	public static synchronized NewsMessageDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NewsMessageDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE news_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void insert(NewsMessage message) {
		ContentValues values = new ContentValues();
		values.put("msg_id", message.getId());
		values.put("content", message.getContent());
		getWritableDatabase().insert("news_message", null, values);
	}

	public static int getUserPreferences(Context context) {
		return context.getSharedPreferences("news_message", Context.MODE_PRIVATE).getInt("unread", 0);
	}

	public static void setUserPreferences(Context context, int unread) {
		context.getSharedPreferences("news_message", Context.MODE_PRIVATE).edit().putInt("unread", unread).commit();
	}
}
