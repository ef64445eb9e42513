/*
 * Keeps the front ads saved for each vid in the offlineAds table. Every method opens the database
 * from the shared static helper, runs one statement under both the instance lock and the class
 * lock, and closes the database again, so no connection outlives a call. Failures are logged and
 * swallowed. A failed write leaves the table unchanged, and a read returns what it gathered so
 * far: 0 or an empty list if nothing.
 */
package com.sohu.tv.news.ads.sdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.AdsResponse;

/**
 * 离线前贴片广告存储（offlineAds 表），每个 vid 可有多条，按保存顺序读出。
 */
public class OfflineAdsStore {
	/**
	 * The helper is static and is replaced by every constructor call, so all instances use the
	 * helper of the most recently created store.
	 */
	private static AdDatabaseHelper dbHelper = null;
	/** 与 PauseStore 相同的过期时间 */
	private static final long EXPIRE_TIME = 60480000L;

	public OfflineAdsStore(Context context) {
		dbHelper = new AdDatabaseHelper(context);
	}

	public synchronized void saveAds(String vid, AdsResponse ads) {
		// The class lock serialises calls across instances that share the static helper; the
		// synchronized method on its own only serialises a single instance.
		synchronized (OfflineAdsStore.class) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				// Impression URLs are stored joined by "@", as in PauseStore
				StringBuilder sb = new StringBuilder();
				// For example, [a, b] is stored as "a@b". An empty list is stored as an empty
				// string, which loadAds reads back as no impressions.
				for (String i : ads.getImpressions()) {
					if (sb.length() > 0) {
						sb.append("@");
					}
					sb.append(i);
				}
				db.execSQL(
						"insert into offlineAds(vid, MediaFile, Impression, Complete, "
								+ "ClickThrough, Duration, time) values(?,?,?,?,?,?,?)",
						new Object[] { vid, ads.getMediaFile(), sb.toString(),
								ads.getComplete(), ads.getClickThrough(),
								ads.getDuration(), System.currentTimeMillis() });
				// Reached only when the insert succeeded. On an exception, endTransaction rolls
				// back, so no partial row is kept.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error(e.toString());
			} finally {
				db.endTransaction();
			}
			// The database is closed after each call, so the next call opens it again.
			db.close();
		}
	}

	public synchronized void updateMediaPath(String locUrl, String srcUrl) {
		synchronized (OfflineAdsStore.class) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				// Rewrites every row holding srcUrl, whatever its vid, so all vids that share that
				// file now point to locUrl.
				db.execSQL("UPDATE offlineAds SET MediaFile=? WHERE MediaFile=?;",
						new String[] { locUrl, srcUrl });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error(e.toString());
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}

	/**
	 * Counts rows with this MediaFile that belong to a different vid.
	 */
	public synchronized int countOtherVids(String mediaFile, String vid) {
		synchronized (OfflineAdsStore.class) {
			int count = 0;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				// For example, with rows (A, f) and (B, f), countOtherVids(f, A) returns 1. With
				// only (A, f), it returns 0.
				Cursor cursor = db.rawQuery(
						"SELECT count(vid) FROM offlineAds where MediaFile=? and vid != ?;",
						new String[] { mediaFile, vid });
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			} catch (Exception e) {
				Logger.error(e.toString());
			}
			db.close();
			return count;
		}
	}

	public synchronized ArrayList<AdsResponse> loadAds(String vid) {
		synchronized (OfflineAdsStore.class) {
			ArrayList<AdsResponse> list = new ArrayList<AdsResponse>();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				// ORDER BY id returns the ads in the order saveAds inserted them.
				Cursor cursor = db.rawQuery(
						"SELECT * FROM offlineAds WHERE vid=? ORDER BY id;",
						new String[] { vid });
				while (cursor.moveToNext()) {
					AdsResponse ads = new AdsResponse();
					ads.setMediaFile(cursor.getString(cursor.getColumnIndex("MediaFile")));
					String impressions = cursor.getString(cursor.getColumnIndex("Impression"));
					// A null or empty Impression gives an empty list rather than one empty URL.
					if (impressions != null && impressions.length() > 0) {
						for (String i : impressions.split("@")) {
							ads.getImpressions().add(i);
						}
					}
					ads.setComplete(cursor.getString(cursor.getColumnIndex("Complete")));
					ads.setClickThrough(cursor.getString(cursor.getColumnIndex("ClickThrough")));
					// Only these fields are restored; the vid and time columns are not copied onto
					// the AdsResponse.
					ads.setDuration(cursor.getInt(cursor.getColumnIndex("Duration")));
					list.add(ads);
				}
				cursor.close();
			} catch (Exception e) {
				Logger.error(e.toString());
			}
			db.close();
			return list;
		}
	}

	public synchronized void removeAds(String vid) {
		synchronized (OfflineAdsStore.class) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// Removes all of the vid's rows in one statement, without a transaction.
				db.execSQL("DELETE FROM offlineAds WHERE vid=?;", new String[] { vid });
			} catch (Exception e) {
				Logger.error(e.toString());
			}
			db.close();
		}
	}

	/**
	 * The distinct vids whose ads were saved longer than EXPIRE_TIME ago.
	 */
	public synchronized ArrayList<String> getExpiredVids() {
		synchronized (OfflineAdsStore.class) {
			ArrayList<String> expiredVids = new ArrayList<String>();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				// The cut-off is in ms and the comparison is strict: a row saved one ms before the
				// cut-off counts, and one saved exactly at it does not. DISTINCT lists a vid once
				// even if several of its rows are old.
				long time = System.currentTimeMillis() - EXPIRE_TIME;
				Cursor cursor = db.rawQuery(
						"SELECT DISTINCT vid FROM offlineAds WHERE time<?;",
						new String[] { String.valueOf(time) });
				while (cursor.moveToNext()) {
					expiredVids.add(cursor.getString(0));
				}
				cursor.close();
			} catch (Exception e) {
				Logger.error(e.toString());
			}
			db.close();
			return expiredVids;
		}
	}
}
