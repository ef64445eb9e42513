/*
 * Persists download tasks in a single SQLite table through one process-wide helper. sharedInstance
 * creates that helper on the application context. Each public method is synchronized, opens the
 * database, does its work and closes it again, so no connection is held between calls.
 * DownloadTaskInfo carries one row: getContentValues maps its fields to columns for insert and
 * replace, and the query path maps cursor columns back by position. rowid links an object to its
 * row; it is filled from the result of insert or replace and used as the key for deletes.
 */
package com.sohu.android.plugin.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class DownloadDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this runs onUpgrade. Only databases older than version 2 lose their data there, so
     * moving from 2 to 3 keeps all rows and the schema unchanged.
     */
    private static final int CUR_DB_VER = 3;
    private static final String DOWNLOAD_DB_NAME = "com.sohu.plugin.download.db";
    private static DownloadDBHelper downloadDBHelper;

    /**
     * Synchronized, so concurrent first calls build only one helper. Using the application context
     * keeps an activity from being held by the static field.
     */
    public static synchronized DownloadDBHelper sharedInstance(Context context){
        if (downloadDBHelper == null){
            downloadDBHelper = new DownloadDBHelper(context.getApplicationContext());
        }
        return downloadDBHelper;
    }


    public DownloadDBHelper(Context context) {
        super(context, DOWNLOAD_DB_NAME, null, CUR_DB_VER);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();

        sb.append("CREATE TABLE IF NOT EXISTS ").append(DownloadTaskInfo.TB_NAME).append("(");
        // INTEGER PRIMARY KEY makes ID the SQLite rowid, so inserting without an ID gets the next
        // free one.
        sb.append(DownloadTaskInfo.COL_ID).append(" INTEGER PRIMARY KEY,");
        sb.append(DownloadTaskInfo.COL_FILEID).append(" LONG,");
        // URL is unique, so a second task for the same URL fails on insert and, through replace,
        // removes the older row.
        sb.append(DownloadTaskInfo.COL_URL).append(" TEXT UNIQUE NOT NULL,");
        sb.append(DownloadTaskInfo.COL_MD5).append(" TEXT,");
        sb.append(DownloadTaskInfo.COL_LOCAL_PATH).append(" TEXT,");
        sb.append(DownloadTaskInfo.COL_ALLOWED_NET).append(" INT,");
        sb.append(DownloadTaskInfo.COL_SHOW_PROCESS).append(" INT,");
        sb.append(DownloadTaskInfo.COL_EXP_TIME).append(" LONG,");
        sb.append(DownloadTaskInfo.COL_CREATE_TIME).append(" LONG,");
        sb.append(DownloadTaskInfo.COL_TAG).append(" TEXT");
        sb.append(")");

        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // upgrade to version 2
        // delete all old tasks
        if (oldVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS " + DownloadTaskInfo.TB_NAME);
            onCreate(db);
        }
    }

    /**
     * Shared query behind both public readers; the caller's selection, grouping and ordering go
     * straight to SQLite.
     */
    private synchronized List<DownloadTaskInfo> getAllDownloadTaskInfo(String selection, String[] args, String groupBy, String having, String orderBy){
        SQLiteDatabase db = getWritableDatabase();
        db.close();

        db = getReadableDatabase();

        // The cursor reads below rely on this projection order, from FILEID at index 0 to TAG at
        // index 9, so columns must be changed here and below together.
        Cursor cursor = db.query(DownloadTaskInfo.TB_NAME,
                new String[]{DownloadTaskInfo.COL_FILEID, DownloadTaskInfo.COL_URL, DownloadTaskInfo.COL_MD5, DownloadTaskInfo.COL_LOCAL_PATH, DownloadTaskInfo.COL_ALLOWED_NET, DownloadTaskInfo.COL_SHOW_PROCESS, DownloadTaskInfo.COL_EXP_TIME, DownloadTaskInfo.COL_CREATE_TIME, DownloadTaskInfo.COL_ID, DownloadTaskInfo.COL_TAG},
                selection, args, groupBy, having, orderBy);
        List<DownloadTaskInfo> allDownloadTasks = new ArrayList<DownloadTaskInfo>(cursor.getCount());

        while (cursor.moveToNext()) {
            DownloadTaskInfo taskInfo = new DownloadTaskInfo();
            taskInfo.fileId = cursor.getLong(0);
            taskInfo.url = cursor.getString(1);
            taskInfo.md5 = cursor.getString(2);
            taskInfo.filePath = cursor.getString(3);
            taskInfo.allowedNetType = cursor.getInt(4);
            taskInfo.showProcess = cursor.getInt(5);
            taskInfo.expTime = cursor.getLong(6);
            taskInfo.createTime = cursor.getLong(7);
            taskInfo.rowid = cursor.getInt(8);
            taskInfo.tag = cursor.getString(9);
            allDownloadTasks.add(taskInfo);
        }

        cursor.close();
        db.close();

        return allDownloadTasks;
    }

    public DownloadTaskInfo getDownloadTaskInfo(long rowId){
        // Looks up a row by its ID and gives null when none matches.
        List<DownloadTaskInfo> infos = getAllDownloadTaskInfo("ID=?", new String[]{String.valueOf(rowId)}, null, null, null);

        return infos.size() > 0 ? infos.get(0) : null;
    }

    public List<DownloadTaskInfo> getAllDownloadTaskInfo() {
        // Lists every task in ascending ID order.
        return getAllDownloadTaskInfo(null, null, null, null, "ID");
    }

    public synchronized void insertDownloadTaskInfo(DownloadTaskInfo taskInfo){
        SQLiteDatabase db = getWritableDatabase();
        insertDownloadTaskInfoInternal(db, taskInfo);
        db.close();
    }

    /**
     * Builds the row for both insert and replace. A createTime of 0 is stored as the current time.
     * ID is set only when rowid is non-zero, so a new object lets SQLite pick the key while a
     * loaded one targets its existing row.
     */
    private ContentValues getContentValues(DownloadTaskInfo taskInfo){
        ContentValues contentValues = new ContentValues();
        contentValues.put(DownloadTaskInfo.COL_FILEID, taskInfo.fileId);
        contentValues.put(DownloadTaskInfo.COL_URL, taskInfo.url);
        contentValues.put(DownloadTaskInfo.COL_MD5, taskInfo.md5);
        contentValues.put(DownloadTaskInfo.COL_LOCAL_PATH, taskInfo.filePath);
        contentValues.put(DownloadTaskInfo.COL_ALLOWED_NET, taskInfo.allowedNetType);
        contentValues.put(DownloadTaskInfo.COL_SHOW_PROCESS, taskInfo.showProcess);
        contentValues.put(DownloadTaskInfo.COL_CREATE_TIME, (taskInfo.createTime == 0) ? System.currentTimeMillis() : taskInfo.createTime);
        contentValues.put(DownloadTaskInfo.COL_EXP_TIME, taskInfo.expTime);
        contentValues.put(DownloadTaskInfo.COL_TAG, taskInfo.tag);
        if (taskInfo.rowid != 0) {
            contentValues.put(DownloadTaskInfo.COL_ID, taskInfo.rowid);
        }
        return contentValues;
    }

    private void insertDownloadTaskInfoInternal(SQLiteDatabase db, DownloadTaskInfo taskInfo){
        ContentValues contentValues = getContentValues(taskInfo);
        // SQLiteDatabase.insert returns -1 on failure, such as a duplicate URL, and that value is
        // stored in rowid.
        taskInfo.rowid = db.insert(DownloadTaskInfo.TB_NAME, null, contentValues);
    }

    /**
     * All inserts run in one transaction, and an exception rolls the whole batch back. A row
     * rejected by insert only gets rowid -1 and does not stop the rest. An empty list commits
     * nothing.
     */
    public synchronized void insertAllDownloadTaskInfo(List<DownloadTaskInfo> list){
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            for (DownloadTaskInfo downloadTaskInfo : list) {
                insertDownloadTaskInfoInternal(db, downloadTaskInfo);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public synchronized void updateDownloadTaskInfo(DownloadTaskInfo taskInfo){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = getContentValues(taskInfo);
        // replace deletes any row clashing on ID or URL before inserting. So an object with rowid
        // 0 and an existing URL replaces that row under a new ID, which is written back into
        // rowid.
        taskInfo.rowid = db.replace(DownloadTaskInfo.TB_NAME, null, contentValues);
        db.close();
    }

    public synchronized void deleteDownloadTaskInfo(DownloadTaskInfo taskInfo){
        SQLiteDatabase db = getWritableDatabase();
        deleteDownloadTaskInfoInternal(db, taskInfo);
        db.close();
    }

    private void deleteDownloadTaskInfoInternal(SQLiteDatabase db, DownloadTaskInfo taskInfo) {
        // Matches on rowid only; the other fields of the object are ignored.
        db.delete(DownloadTaskInfo.TB_NAME, DownloadTaskInfo.COL_ID+"=?", new String[]{String.valueOf(taskInfo.rowid)});
    }

    /**
     * Deletes in one transaction that is committed only after every delete has run; an exception
     * rolls back the whole batch.
     */
    public synchronized void deleteAllDownloadTaskInfo(List<DownloadTaskInfo> list){
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            for (DownloadTaskInfo downloadTaskInfo : list) {
                deleteDownloadTaskInfoInternal(db, downloadTaskInfo);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * The column names also serve as Bundle keys in the Bundle constructor.
     */
    public static class DownloadTaskInfo {
        private static final String TB_NAME = "TB_DOWNLOAD_TASK";
        private static final String COL_ID = "ID";
        private static final String COL_CREATE_TIME = "CREATE_TIME";
        private static final String COL_FILEID = "FILEID";
        private static final String COL_URL = "URL";
        private static final String COL_MD5 = "MD5";
        private static final String COL_LOCAL_PATH = "LOCAL_PATH";
        private static final String COL_ALLOWED_NET = "ALLOWED_NET";
        private static final String COL_SHOW_PROCESS = "SHOW_PROCESS";
        private static final String COL_EXP_TIME = "EXP_TIME";
        private static final String COL_TAG = "TAG";

        public long fileId;
        public String url;
        public String md5;
        public String filePath;
        public int allowedNetType;
        public int showProcess;
        public long expTime;
        public long createTime;
        public String tag;

        public DownloadTaskInfo() {

        }

        /**
         * Reads only file id, URL, allowed network, the show-process flag and expiry from the
         * bundle, and missing keys read as 0, false or null. md5, filePath and tag stay null and
         * rowid stays 0, so storing the object creates a new row.
         */
        public DownloadTaskInfo(Bundle bundle) {
            fileId = bundle.getLong(COL_FILEID);
            url = bundle.getString(COL_URL);
            allowedNetType = bundle.getInt(COL_ALLOWED_NET);
            showProcess = bundle.getBoolean(COL_SHOW_PROCESS) ? 1 : 0;
            expTime = bundle.getLong(COL_EXP_TIME);
            createTime = System.currentTimeMillis();
            if (expTime == 0) {
                // A missing or zero expiry becomes 30 days in milliseconds: 30 × 24 × 60 × 60 ×
                // 1000 = 2,592,000,000. The long literal keeps this product from overflowing int.
                expTime = 30L * 24 * 60 * 60 * 1000;
            }
        }

         /**
          * Package-private row key. It is 0 until set by a query, insert or replace, and -1 after
          * a failed insert or replace.
          */
         long rowid;
    }
}
