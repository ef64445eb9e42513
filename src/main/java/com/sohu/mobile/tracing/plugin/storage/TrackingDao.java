/*
 * Stores tracking entities in the SQLite table tracking and reads them back. Every method takes
 * the instance monitor and then a static lock, so calls from all DAO instances run one at a time.
 * Each one opens the database, runs its statement in a transaction, closes the database, and logs
 * SQL errors rather than rethrowing them. Rows go in through insert and come back from
 * queryPending while isUpload is 0; updateEntry rewrites the URL and bumps the retry count, and
 * deleteById or deleteUploaded remove rows.
 */
package com.sohu.mobile.tracing.plugin.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sohu.mobile.tracing.plugin.entity.TrackingEntity;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAction;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAdBoby;
import com.sohu.mobile.tracing.plugin.expose.Plugin_VastTag;
import com.sohu.mobile.tracing.plugin.util.TrackingLogger;

import java.util.ArrayList;

public class TrackingDao {

	/**
	 * Static, so each new TrackingDao replaces the helper used by every instance.
	 */
	private static TrackingDatabaseHelper dbHelper;
	private static Object lock = new Object();

	public TrackingDao(Context context) {
		dbHelper = new TrackingDatabaseHelper(context);
	}

	public synchronized void deleteUploaded() {
		synchronized (lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				String sql = "DELETE FROM tracking WHERE isUpload=1;";
				db.execSQL(sql);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				TrackingLogger.logError(e.toString());
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}
	
	public synchronized void deleteById(int id) {
		synchronized (lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				String sql = "DELETE FROM tracking WHERE id=?;";
				db.execSQL(sql, new String[] { String.valueOf(id) });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				TrackingLogger.logError(e.toString());
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}

	public synchronized void updateEntry(int id, TrackingEntity entity) {
		synchronized (lock) {
			// Only url and uptimes change. uptimes rises by one per call, so a row at 2 becomes 3
			// and sorts after rows still at 0 to 2 in queryPending. A null URL is written as the
			// text "null" by String.valueOf.
			String sql = "UPDATE tracking SET url=?,uptimes=uptimes+1 WHERE id=?;";
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL(sql, new String[] { String.valueOf(entity.getUrl()),String.valueOf(id) });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				TrackingLogger.logError(e.toString());
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}

	public synchronized void insert(TrackingEntity entity) {
		synchronized (lock) {
			String sql = "insert into tracking(body,url,vastTag,exposeAction,isUpload,uptimes) values(?,?,?,?,?,?)";
			// The enum values are stored as text and read back with valueOf in queryPending, so
			// the stored text must match a constant name. id is left to autoincrement.
			Object[] bindArgs = new Object[] { entity.getAdBody(),
					entity.getUrl(), entity.getVastTag(),
					entity.getExposeAction(), entity.getIsUpload(),entity.getUptimes() };
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL(sql, bindArgs);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				TrackingLogger.logError(e.toString());
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}

	public synchronized ArrayList<TrackingEntity> queryPending() {
		synchronized (lock) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			ArrayList<TrackingEntity> results = new ArrayList<TrackingEntity>();
			db.beginTransaction();
			Cursor cursor = null;
			try {
				// Pending rows come back least-retried first.
				String sql = "SELECT * FROM tracking WHERE isUpload=0 order by uptimes asc";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					TrackingEntity entity = new TrackingEntity();
					entity.setId(cursor.getInt(cursor
							.getColumnIndex("id")));
					entity.setUrl(cursor.getString(cursor
							.getColumnIndex("url")));
					// A row whose vastTag, body or exposeAction text is null or not a constant
					// name throws here; the catch logs it, and the method returns the rows read
					// before it.
					entity.setVastTag(Plugin_VastTag
							.valueOf(cursor.getString(cursor
									.getColumnIndex("vastTag")))); 
					entity.setAdBody(Plugin_ExposeAdBoby
							.valueOf(cursor.getString(cursor
									.getColumnIndex("body")))); 
					entity.setExposeAction(Plugin_ExposeAction
							.valueOf(cursor.getString(cursor
									.getColumnIndex("exposeAction")))); 
					entity.setIsUpload(cursor.getInt(cursor
							.getColumnIndex("isUpload")));
					entity.setUptimes(cursor.getInt(cursor
							.getColumnIndex("uptimes")));
					results.add(entity);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				TrackingLogger.logError(e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.endTransaction();
			}
			db.close();
			return results;
		}
	}

}
