/*
 * Creates and upgrades the trackingplugin.db schema for TrackingDao: one tracking table whose rows
 * hold a URL, three enum texts, an upload flag and a retry count.
 */
package com.sohu.mobile.tracing.plugin.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sohu.mobile.tracing.plugin.util.TrackingLogger;

public class TrackingDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "trackingplugin.db";
	private static final int DATABASE_VERSION = 2;

	public TrackingDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade call this again without failing when the table is already
		// there.
		final String CREATE_TABLE_TRACKING = "CREATE TABLE IF NOT EXISTS tracking ("
				+ "id integer primary key autoincrement,"
				+ "url varchar(500),"
				+ "body varchar(20),"
				+ "vastTag varchar(20),"
				+ "exposeAction varchar(20),"
				+ "isUpload integer(10),"
				+ "uptimes integer(10)"
				+ ")";
		db.execSQL(CREATE_TABLE_TRACKING);
	}
	
	private boolean columnExists(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean value = false;
		Cursor cursor = null;
		try {
			// Matches the column name as a LIKE substring of the table's CREATE statement in
			// sqlite_master, so any text containing it counts. A query error returns false.
			cursor = db.rawQuery(
					"select * from sqlite_master where name = ? and sql like ?",
					new String[] { tableName, "%" + columnName + "%" });
			if (cursor != null && cursor.moveToFirst()) {
				value = true;
			}
		} catch (Exception e) {
			TrackingLogger.logError("checkColumnExists2..."
					+ e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return value;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Ignores the version numbers: it adds uptimes only when the column is absent, then
		// onCreate creates the table only if it was missing.
		if (!columnExists(db, "tracking", "uptimes")) {
			db.execSQL("ALTER TABLE tracking ADD COLUMN uptimes integer;");
			TrackingLogger.logInfo("ALTER TABLE tracking ADD COLUMN uptimes integer;");
		}
		onCreate(db);
	}

}
