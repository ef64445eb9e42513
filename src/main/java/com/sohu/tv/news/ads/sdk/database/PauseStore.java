/*
 * Persists one offline pause ad per video id in the offlinePause SQLite table and reads it back as
 * an AdCommon. Impression URLs are flattened into one "@"-joined column, and tracking items are
 * stored as text that loadPause parses as a JSON array. Every method takes both the instance lock
 * and the PauseStore.class lock, opens the database, works inside a transaction and closes it
 * again. Callers must construct an instance before calling any method, since the helper is held in
 * a static field.
 */
package com.sohu.tv.news.ads.sdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.AdCommon;
import com.sohu.tv.news.ads.sdk.model.AdTrackItem;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;

public class PauseStore {
	/**
	 * Static, so each new instance replaces the helper used by every existing instance.
	 */
	private static AdDatabaseHelper dbHelper = null;
	/**
	 * Milliseconds, subtracted from the current time in getExpiredVids: a row saved at time T
	 * counts as expired once the clock passes T + 60480000.
	 */
	private static final long EXPIRE_TIME = 60480000L;

	public PauseStore(Context context) {
		dbHelper = new AdDatabaseHelper(context);
	}

	public synchronized void savePause(String vid, AdCommon pause) {
		// The class lock serializes access across all instances, which the instance-level
		// synchronized alone would not do.
		synchronized (PauseStore.class) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				// Delete and insert share one transaction, so if the insert throws, the
				// transaction is not marked successful and the old row is restored. A null pause
				// therefore just removes the video's entry.
				db.execSQL("DELETE FROM offlinePause WHERE vid=?;",
						new String[] { vid });

				if (pause != null) {
					// Impression URLs are stored joined by "@"
					String impressionStr = null;
					ArrayList<String> impression = pause.getImpressions();
					if (impression != null && impression.size() > 0) {
						StringBuilder sb = new StringBuilder();
						for (String i : impression) {
							String iurl = i + "@";
							sb.append(iurl);
						}
						impressionStr = sb.toString();
						// Drops the trailing separator, e.g. ["a","b"] gives "a@b@" and then
						// "a@b". With no impressions, the column is stored as null.
						impressionStr = impressionStr.substring(0,
								impressionStr.length() - 1);
					}

					db.execSQL(
							"insert into offlinePause(" + " vid, "
									+ "Impression, " + "StaticResource, "
									+ "NonLinearClickThrough," + "sdkTracking, "
									+ "time) values(?,?,?,?,?,?)",
							new Object[] { vid, impressionStr,
									pause.getStaticResource(),
									pause.getNonLinearClickThrough(),
									pause.getSdkTracking().toString(),
									System.currentTimeMillis() });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error(e.toString());
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}

	public synchronized void updateStaticResource(String srcUrl, String locUrl) {
		synchronized (PauseStore.class) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				// Rewrites every row that points at srcUrl, not just one video's row.
				db.execSQL(
						"UPDATE offlinePause SET StaticResource=? WHERE StaticResource=?;",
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

	public synchronized int countOtherPauses(String staticResource, String vid) {
		synchronized (PauseStore.class) {
			int count = 0;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			try {
				// Counts rows that share this static resource under a different vid. The result
				// stays 0 if no row matches or the query throws.
				String sql = "SELECT count(vid) FROM offlinePause where StaticResource=? and vid != ?;";
				Cursor cursor = db.rawQuery(sql, new String[] { staticResource,
						vid });
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error(e.toString());
			} finally {
				db.endTransaction();
			}
			db.close();
			return count;
		}
	}

	public synchronized AdCommon loadPause(String vid) {
		synchronized (PauseStore.class) {
			AdCommon pause = null;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			try {
				String sql = "SELECT * FROM offlinePause WHERE vid=?;";
				Cursor cursor = db.rawQuery(sql, new String[] { vid });
				// If several rows match, each pass builds a fresh AdCommon, so only the last row
				// is returned. The result is null when no row matches.
				while (cursor.moveToNext()) {
					pause = new AdCommon();
					try {
						String impressionStr = cursor.getString(cursor
								.getColumnIndex("Impression"));
						// A null Impression column throws here. The inner catch swallows it, so
						// the remaining fields are still loaded with an empty impression list.
						String[] impressions = impressionStr.split("@");
						for (int i = 0; impressions != null
								&& i < impressions.length; i++) {
							pause.getImpressions().add(impressions[i]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					pause.setStaticResource(cursor.getString(cursor
							.getColumnIndex("StaticResource")));
					pause.setNonLinearClickThrough(cursor.getString(cursor
							.getColumnIndex("NonLinearClickThrough")));
					String sdkTracking = cursor.getString(cursor
							.getColumnIndex("sdkTracking"));
					// Each element is expected to be a JSON object. The id and trackingUrl fields
					// are copied only when present and non-empty.
					if (SdkUtils.isNotEmpty(sdkTracking)) {
						try {
							JSONArray array = new JSONArray(sdkTracking);
							for (int i = 0; i < array.length(); i++) {
								AdTrackItem item = new AdTrackItem();
								JSONObject object = (JSONObject) array.get(i);
								if (object.has("id")) {
									String id = (String) object.get("id");
									if (SdkUtils.isNotEmpty(id)) {
										item.setId(id);
									}
								}
								if (object.has("trackingUrl")) {
									String trackingUrl = (String) object
											.get("trackingUrl");
									if (SdkUtils.isNotEmpty(trackingUrl)) {
										item.setTrackingUrl(trackingUrl);
									}
								}
								pause.getSdkTracking().add(item);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				cursor.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error(e.toString());
			} finally {
				db.endTransaction();
			}
			db.close();
			return pause;
		}
	}

	public synchronized void removePause(String vid) {
		synchronized (PauseStore.class) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL("DELETE FROM offlinePause WHERE vid=?;",
						new String[] { vid });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error(e.toString());
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}

	public synchronized ArrayList<String> getExpiredVids() {
		synchronized (PauseStore.class) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			ArrayList<String> expiredVids = new ArrayList<String>();
			db.beginTransaction();
			try {
				// Rows whose saved time is older than now minus EXPIRE_TIME are selected. The list
				// is empty if none match or the query fails.
				long time = System.currentTimeMillis() - EXPIRE_TIME;
				Cursor cursor = db.rawQuery(
						"SELECT * FROM offlinePause WHERE time<?;",
						new String[] { String.valueOf(time) });
				while (cursor.moveToNext()) {
					expiredVids.add(cursor.getString(cursor
							.getColumnIndex("vid")));
				}
				cursor.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error(e.toString());
			} finally {
				db.endTransaction();
			}
			db.close();
			return expiredVids;
		}
	}
}
