/*
 * Opens one SQLite file at version 1 holding three independent tables, each keyed by an
 * autoincrement id. onCreate builds all three, and onUpgrade simply runs it again.
 */
package com.sohu.tv.news.ads.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's ad database: imageText for AdImageStore, offlinePause for PauseStore, offlineAds for
 * OfflineAdsStore.
 */
public class AdDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "newsads.db";
	private static final int DATABASE_VERSION = 1;

	public AdDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns mirror the stored AdItem fields. offline, online and tag are integer columns
		// that hold AdItem's long values.
		db.execSQL("CREATE TABLE IF NOT EXISTS imageText ("
				+ "id integer primary key autoincrement,"
				+ "adid varchar(50),"
				+ "form varchar(50),"
				+ "impressionid varchar(100),"
				+ "viewmonitor varchar(500),"
				+ "clickmonitor varchar(500),"
				+ "monitorkey varchar(100),"
				+ "itemspaceid varchar(50),"
				+ "offline integer,"
				+ "onform integer,"
				+ "online integer,"
				+ "hasSpecial integer,"
				+ "resource text,"
				+ "pictureResource text,"
				+ "shareTxtResource text,"
				+ "adTxtResource text,"
				+ "weight integer,"
				+ "tag integer"
				+ ")");
		// The columns mirror AdCommon plus the owning vid. sdkTracking holds text, and time is the
		// save time.
		db.execSQL("CREATE TABLE IF NOT EXISTS offlinePause ("
				+ "id integer primary key autoincrement,"
				+ "vid varchar(50),"
				+ "Impression text,"
				+ "StaticResource varchar(500),"
				+ "NonLinearClickThrough varchar(500),"
				+ "sdkTracking text,"
				+ "time integer"
				+ ")");
		// The columns mirror the AdsResponse fields that OfflineAdsStore saves. Impression holds
		// the URLs joined by "@", and time is the save time in ms.
		db.execSQL("CREATE TABLE IF NOT EXISTS offlineAds ("
				+ "id integer primary key autoincrement,"
				+ "vid varchar(50),"
				+ "MediaFile varchar(500),"
				+ "Impression text,"
				+ "Complete varchar(500),"
				+ "ClickThrough varchar(500),"
				+ "Duration integer,"
				+ "time integer"
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every statement is CREATE TABLE IF NOT EXISTS, so existing tables keep their rows and
		// columns and only missing tables are created.
		onCreate(db);
	}
}
