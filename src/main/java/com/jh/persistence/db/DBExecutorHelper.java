/*
 * Queues database writes on one static single-thread executor that every instance shares, so
 * writes from all helpers run one at a time in the order they were queued. Each operation is
 * wrapped as a TranctionTask. On the worker, the task locks the helper, opens a transaction on the
 * writable database and runs its body. It then calls an optional FinishDBTask on that same thread.
 * The public methods return at once, and callers learn of completion only through that callback.
 */
package com.jh.persistence.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database work on the one database worker, in the order it was handed in: each
 * TranctionTask inside a transaction, then its FinishDBTask on that worker.
 */
public class DBExecutorHelper {
	public interface FinishDBTask {
		/**
		 * Always called with null, so no row id or count comes back.
		 */
		void finish(Object result);
	}

	/**
	 * Static, so one thread serves every DBExecutorHelper; a task that blocks holds up all later
	 * database work.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final SQLiteOpenHelper helper;

	public DBExecutorHelper(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public abstract class TranctionTask implements Runnable {
		private final FinishDBTask finishTask;

		public TranctionTask() {
			this(null);
		}

		public TranctionTask(FinishDBTask finishTask) {
			this.finishTask = finishTask;
		}

		public abstract void excuteTranction(SQLiteDatabase dbwriter) throws Exception;

		@Override
		public void run() {
			// Also excludes any other code that locks the same helper object.
			synchronized (helper) {
				SQLiteDatabase db = helper.getWritableDatabase();
				db.beginTransaction();
				try {
					excuteTranction(db);
					// Marking success before endTransaction is what commits. If the body throws,
					// this is skipped, the transaction rolls back and the finish callback still
					// runs.
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
				if (finishTask != null) {
					finishTask.finish(null);
				}
			}
		}
	}

	public void excute(TranctionTask task) {
		worker.execute(task);
	}

	public void insert(final String table, final String nullColumnHack, final ContentValues values) {
		insert(table, nullColumnHack, values, null);
	}

	public void insert(final String table, final String nullColumnHack, final ContentValues values,
			FinishDBTask finishTask) {
		excute(new TranctionTask(finishTask) {
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter) {
				dbwriter.insert(table, nullColumnHack, values);
			}
		});
	}

	public void update(final String table, final ContentValues values, final String where, final String[] args) {
		excute(new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter) {
				dbwriter.update(table, values, where, args);
			}
		});
	}

	public void delete(final String table, final String where, final String[] args) {
		excute(new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter) {
				dbwriter.delete(table, where, args);
			}
		});
	}

	public void excuteRawsql(final String sql) {
		excute(new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter) {
				dbwriter.execSQL(sql);
			}
		});
	}
}
