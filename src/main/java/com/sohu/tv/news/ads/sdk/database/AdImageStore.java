/*
 * Keeps ad records in the SQLite table imageText, reached through AdDatabaseHelper, and picks
 * which ad to show for an item space. Each database method takes the one static lock, opens the
 * database, runs its work in a transaction and closes the database before returning, so calls from
 * any instance run one at a time. saveAd replaces by adid: it looks up existing rows, removes them
 * through deleteByAdid, which also deletes their cached image files, and then inserts the new row.
 * queryMaxPriority returns an ad whose time window covers now and whose weight is highest,
 * choosing at random among ties.
 */
package com.sohu.tv.news.ads.sdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.AdImageInfo;
import com.sohu.tv.news.ads.sdk.model.AdItem;
import com.sohu.tv.news.ads.sdk.parser.AdResponseParser;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class AdImageStore {
	
	private AdDatabaseHelper dbHelper;
	/**
	 * Static, so it is shared by every instance; Java monitors are reentrant, which lets saveAd
	 * call queryByAdid, deleteByAdid and insertAd while already holding it.
	 */
	private final static Object lock=new Object();
	/**
	 * Needed by deleteByAdid to find the directory that holds cached ad images.
	 */
	private Context context;
	public AdImageStore(Context context){
		this.context=context;
		dbHelper=new AdDatabaseHelper(this.context);
	}
	
	/**
	 * Writes one row for the item; the caller is expected to have removed older rows with the same
	 * adid first, as saveAd does.
	 */
	private void insertAd(AdItem adItem) {
		synchronized (lock) {
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			db.beginTransaction();
			String shareTxtResourceStr = adItem.getShareTxtResource();
			String adTxtResourceStr = adItem.getAdTxtResource();
			String picResourceStr = adItem.getPictureResource();
			// Null or empty resource strings are stored as empty strings, so the toString calls
			// below never see null.
			if(!SdkUtils.isNotEmpty(shareTxtResourceStr)){
				shareTxtResourceStr="";
			}
			if(!SdkUtils.isNotEmpty(adTxtResourceStr)){
				adTxtResourceStr="";
			}
			if(!SdkUtils.isNotEmpty(picResourceStr)){
				picResourceStr="";
			}
			try {
				// A hasSpecial of 0 stores flag 0 with an empty resource; any other value stores
				// flag 1 together with the item's own resource.
				if(adItem.getHasSpecial()==0){
					db.execSQL("insert into imageText" +
							"(adid,form,impressionid,viewmonitor,clickmonitor,monitorkey,itemspaceid,offline,onform,online,hasSpecial,resource,pictureResource,shareTxtResource,adTxtResource,weight,tag) " +
							"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
							adItem.getAdid(),
							adItem.getForm(),
							adItem.getImpressionId(),
							adItem.getViewMonitor(),
							adItem.getClickMonitor(),
							adItem.getMonitorKey(),
							adItem.getItemSpaceId(),
							adItem.getOffline(),
							adItem.getOnForm(),
							adItem.getOnline(),
							0,//特殊字段
							"",
							picResourceStr.toString(),
							shareTxtResourceStr.toString(),
							adTxtResourceStr.toString(),
							adItem.getWeight(),
							adItem.getTag()
					});
				}else{
					db.execSQL("insert into imageText" +
							"(adid,form,impressionid,viewmonitor,clickmonitor,monitorkey,itemspaceid,offline,onform,online,hasSpecial,resource,pictureResource,shareTxtResource,adTxtResource,weight,tag) " +
							"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
							adItem.getAdid(),
							adItem.getForm(),
							adItem.getImpressionId(),
							adItem.getViewMonitor(),
							adItem.getClickMonitor(),
							adItem.getMonitorKey(),
							adItem.getItemSpaceId(),
							adItem.getOffline(),
							adItem.getOnForm(),
							adItem.getOnline(),
							1,//特殊字段
							adItem.getResource(),
							picResourceStr.toString(),
							shareTxtResourceStr.toString(),
							adTxtResourceStr.toString(),
							adItem.getWeight(),
							adItem.getTag()
					});
				}
					// Reached only if execSQL did not throw; otherwise endTransaction rolls the
					// insert back.
					db.setTransactionSuccessful();
					Logger.log("保存成功======="+adItem);
			} catch (Exception e) {
				// Failures are printed and swallowed, so the caller cannot tell whether the row
				// was written.
				e.printStackTrace();
			}finally{
				db.endTransaction();
			}
			db.close();
		}
	}
	
	/**
	 * Returns every row with this adid mapped to an AdItem, or an empty list when none match.
	 */
	private ArrayList<AdItem> queryByAdid(String adid){
		synchronized (lock) {
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			ArrayList<AdItem> adList= new ArrayList<AdItem>();
			db.beginTransaction();
			try {
				Cursor cursor=db.rawQuery("SELECT * from imageText where adid=?", new String[]{adid});
				while(cursor.moveToNext()){
					AdItem item=new AdItem();
					item.setAdid(cursor.getString(cursor.getColumnIndex("adid")));
					item.setForm(cursor.getString(cursor.getColumnIndex("form")));
					item.setImpressionId(cursor.getString(cursor.getColumnIndex("impressionid")));
					item.setViewMonitor(cursor.getString(cursor.getColumnIndex("viewmonitor")));
					item.setClickMonitor(cursor.getString(cursor.getColumnIndex("clickmonitor")));
					item.setMonitorKey(cursor.getString(cursor.getColumnIndex("monitorkey")));
					item.setItemSpaceId(cursor.getString(cursor.getColumnIndex("itemspaceid")));
					item.setOffline(cursor.getLong(cursor.getColumnIndex("offline")));
					item.setOnForm(cursor.getInt(cursor.getColumnIndex("onform")));
					item.setOnline(cursor.getLong(cursor.getColumnIndex("online")));
					item.setHasSpecial(cursor.getInt(cursor.getColumnIndex("hasSpecial")));
					String resource = cursor.getString(cursor.getColumnIndex("resource"));
					// Empty columns are left unset on the item, so the empty strings written by
					// insertAd are not copied back.
					if(SdkUtils.isNotEmpty(resource)){
						item.setResource(resource);
					}
					String pictureResource = cursor.getString(cursor.getColumnIndex("pictureResource"));
					if(SdkUtils.isNotEmpty(pictureResource)){
						item.setPictureResource(pictureResource);
					}
					String shareTxtResource = cursor.getString(cursor.getColumnIndex("shareTxtResource"));
					if(SdkUtils.isNotEmpty(shareTxtResource)){
						item.setShareTxtResource(shareTxtResource);
					}
					String adTxtResource = cursor.getString(cursor.getColumnIndex("adTxtResource"));
					if(SdkUtils.isNotEmpty(adTxtResource)){
						item.setAdTxtResource(adTxtResource);
					}
					item.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
					item.setTag(cursor.getLong(cursor.getColumnIndex("tag")));
					adList.add(item);
				}
				cursor.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				// On an error the rows read before it are still returned.
				Logger.logError(e.toString());
			}finally{
				db.endTransaction();
			}
			db.close();
			return adList;
		}
	}
	
   /**
    * Replaces any stored ad that has the same adid with this one, all under the lock so no other
    * call runs between the delete and the insert.
    */
   public void saveAd(AdItem adItem){
	   Logger.log("准备保存的数据为："+adItem);
		synchronized (lock) {
				// A null item or one with an empty adid is ignored without any message beyond the
				// log above.
				if(adItem!=null && SdkUtils.isNotEmpty(adItem.getAdid())){
					ArrayList<AdItem> ads=queryByAdid(adItem.getAdid());
					if(ads!=null && ads.size()>0){
						for(int i=0;i<ads.size();i++){
							// Each call removes all rows for that adid along with their cached
							// image files.
							deleteByAdid(ads.get(i).getAdid());
						}
					}
					insertAd(adItem);
				}
		}
	}
 
    
	/**
	 * 根据itemspaceid删除数据库数据
	 */
	public void deleteByItemSpaceId(String itemspaceid){
			// Removes every row for the item space; only rows are touched here, no image files.
			synchronized (lock) {
				SQLiteDatabase db=dbHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					db.execSQL("DELETE FROM imageText WHERE itemspaceid=?;",new String[]{itemspaceid});
					db.setTransactionSuccessful();
				} catch (Exception e) {
					Logger.logError(e.toString());
				}finally{
					db.endTransaction();
				}
				db.close();
			}
	}    
	   
	/**
	 * 根据adid删除数据库
	 */
	public void deleteByAdid(String adid){
		    // Logged before the lock is taken, so this line can appear while another call still
		    // holds it.
		    Logger.logError("deleteDataByAdid()::开始删除adid="+adid+"对应的数据");
			synchronized (lock) {
				SQLiteDatabase db=dbHelper.getWritableDatabase();
				db.beginTransaction();
				ArrayList<AdItem> adList = new ArrayList<AdItem>();
				try {
					// Rows are read first so their picture resources are known before the rows are
					// gone.
					Cursor cursor=db.rawQuery("SELECT * from imageText where adid=?", new String[]{adid});
					while(cursor.moveToNext()){
						AdItem item=new AdItem();
						item.setAdid(cursor.getString(cursor.getColumnIndex("adid")));
						item.setForm(cursor.getString(cursor.getColumnIndex("form")));
						item.setImpressionId(cursor.getString(cursor.getColumnIndex("impressionid")));
						item.setViewMonitor(cursor.getString(cursor.getColumnIndex("viewmonitor")));
						item.setClickMonitor(cursor.getString(cursor.getColumnIndex("clickmonitor")));
						item.setMonitorKey(cursor.getString(cursor.getColumnIndex("monitorkey")));
						item.setItemSpaceId(cursor.getString(cursor.getColumnIndex("itemspaceid")));
						item.setOffline(cursor.getLong(cursor.getColumnIndex("offline")));
						item.setOnForm(cursor.getInt(cursor.getColumnIndex("onform")));
						item.setOnline(cursor.getLong(cursor.getColumnIndex("online")));
						item.setHasSpecial(cursor.getInt(cursor.getColumnIndex("hasSpecial")));
						String resource = cursor.getString(cursor.getColumnIndex("resource"));
						if(SdkUtils.isNotEmpty(resource)){
							item.setResource(resource);
						}
						String pictureResource = cursor.getString(cursor.getColumnIndex("pictureResource"));
						if(SdkUtils.isNotEmpty(pictureResource)){
							item.setPictureResource(pictureResource);
						}
						String shareTxtResource = cursor.getString(cursor.getColumnIndex("shareTxtResource"));
						if(SdkUtils.isNotEmpty(shareTxtResource)){
							item.setShareTxtResource(shareTxtResource);
						}
						String adTxtResource = cursor.getString(cursor.getColumnIndex("adTxtResource"));
						if(SdkUtils.isNotEmpty(adTxtResource)){
							item.setAdTxtResource(adTxtResource);
						}
						item.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
						item.setTag(cursor.getLong(cursor.getColumnIndex("tag")));
						adList.add(item);
					}
					cursor.close();
				} catch (Exception e) {
					Logger.logError(e.toString());
				}				
				try {
					    if(adList!=null){
					    	Logger.logError("deleteDataByAdid()::需要删除的adid对应的大小=="+adList.size());
							File cacheDir=null;
							// Images are looked for under the external files directory "news" when
							// external storage is writable, otherwise in the app cache directory.
							if(SdkUtils.isExternalStorageWritable()){
								cacheDir=this.context.getExternalFilesDir("news");
							}else{
								cacheDir=this.context.getCacheDir();
							}
							for (AdItem adItem : adList) {
								// The stored picture resource is parsed to get the image URL, and
								// SdkUtils.getFileName turns that URL into the cached file's name.
								AdImageInfo adImageInfo = AdResponseParser.getInstance().parseSourceTag(adItem.getPictureResource());
								if(adImageInfo!=null){
									String url =adImageInfo.getImageUrl();
									if(SdkUtils.isNotEmpty(url)){
										Logger.logError("deleteDataByAdid()::删除图片广告=="+url);
									    if(SdkUtils.isNotEmpty(url)){
										    File realImageFile=new File(cacheDir,SdkUtils.getFileName(url));
										    // A missing file makes delete return false without an
										    // exception, so the loop goes on.
										    realImageFile.delete();
									    }
									}
								}
							}
						}else{
							Logger.logError("deleteDataByAdid()::需要删除的adid对应的广告大小==0");
						}					 
					  // If an exception is thrown earlier in this try, this delete is skipped and
					  // the transaction ends without success.
					  db.execSQL("DELETE FROM imageText WHERE adid=?;",new String[]{adid});
					  db.setTransactionSuccessful();
				} catch (Exception e) {
					Logger.logError(e.toString());
				}finally{
					db.endTransaction();
				}
				db.close();
			}
		}
	

	/**
	 * 查询出优先级权重值最大的Ad
	 */
	public AdItem queryMaxPriority(String itemspaceId){
		// Returns null when no row for the item space is inside its time window.
		synchronized (lock) {
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			db.beginTransaction();
			ArrayList<AdItem> adList=new ArrayList<AdItem>();
			AdItem item =null;
			try {
				  // Whole seconds, so online and offline are compared as seconds; e.g.
				  // 1700000000123 ms becomes "1700000000".
				  String curTime=String.valueOf(System.currentTimeMillis()/1000);//得到取广告时候的时间，单位秒
				  Logger.log("当前系统时间为=="+curTime+"=========itemspace===="+itemspaceId);
				  // A row counts only if online < now < offline, both bounds exclusive; with now
				  // 1000, a row with online 900 and offline 1100 qualifies, one with offline 1000
				  // does not.
				  Cursor weightCursor=db.rawQuery("select max(weight) from imageText where itemspaceid=? AND offline>? AND online<?;", new String[]{itemspaceId,curTime,curTime});
			        int maxWeight=0;
				    if(weightCursor.moveToNext()){
					  // An aggregate without GROUP BY gives one row even with no matches, whose
					  // NULL getInt reads as 0.
					  maxWeight=weightCursor.getInt(0);
					  Logger.log("可以查询出来最大值:"+maxWeight+"=========itemspace===="+itemspaceId);
				    }else{
				    	Logger.log("没有查询出来最大值:"+maxWeight+"=========itemspace===="+itemspaceId);
				    }
				    weightCursor.close();
					// Fetches all in-window rows sharing the top weight; with weights 5, 5 and 3
					// in window, the two weight-5 rows come back.
					Cursor cursor=db.rawQuery("select * from imageText where itemspaceid=? AND offline>? AND online<? AND weight=?", new String[]{itemspaceId,curTime,curTime,String.valueOf(maxWeight)});
					while(cursor.moveToNext()){
						// Reassigned for each row, so with exactly one match item is that row and
						// needs no random pick.
						item=new AdItem();
						item.setAdid(cursor.getString(cursor.getColumnIndex("adid")));
						item.setForm(cursor.getString(cursor.getColumnIndex("form")));
						item.setImpressionId(cursor.getString(cursor.getColumnIndex("impressionid")));
						item.setViewMonitor(cursor.getString(cursor.getColumnIndex("viewmonitor")));
						item.setClickMonitor(cursor.getString(cursor.getColumnIndex("clickmonitor")));
						item.setMonitorKey(cursor.getString(cursor.getColumnIndex("monitorkey")));
						item.setItemSpaceId(cursor.getString(cursor.getColumnIndex("itemspaceid")));
						item.setOffline(cursor.getLong(cursor.getColumnIndex("offline")));
						item.setOnForm(cursor.getInt(cursor.getColumnIndex("onform")));
						item.setOnline(cursor.getLong(cursor.getColumnIndex("online")));
						item.setHasSpecial(cursor.getInt(cursor.getColumnIndex("hasSpecial")));
						String resource = cursor.getString(cursor.getColumnIndex("resource"));
						if(SdkUtils.isNotEmpty(resource)){
							item.setResource(resource);
						}
						String pictureResource = cursor.getString(cursor.getColumnIndex("pictureResource"));
						if(SdkUtils.isNotEmpty(pictureResource)){
							item.setPictureResource(pictureResource);
						}
						String shareTxtResource = cursor.getString(cursor.getColumnIndex("shareTxtResource"));
						if(SdkUtils.isNotEmpty(shareTxtResource)){
							item.setShareTxtResource(shareTxtResource);
						}
						String adTxtResource = cursor.getString(cursor.getColumnIndex("adTxtResource"));
						if(SdkUtils.isNotEmpty(adTxtResource)){
							item.setAdTxtResource(adTxtResource);
						}
						item.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
						item.setTag(cursor.getLong(cursor.getColumnIndex("tag")));
						adList.add(item);
					}
					cursor.close();
					db.setTransactionSuccessful();
			} catch (Throwable e) {
				// Throwable is caught, so even errors are only logged and whatever was read so far
				// is used.
				Logger.log(e.toString());
			}finally{
				db.endTransaction();
			}
			db.close();
			int size=adList.size();
			Logger.log("调用数据库qureryMaxPriority()方法......size="+size);
			// Ties are broken uniformly at random; with two rows nextInt(2) yields 0 or 1, and
			// with no rows item stays null.
			if(size>1){
				Random rand =new Random();
				int index=rand.nextInt(size);
				Logger.log("调用数据库qureryMaxPriority()方法......index="+index);
				item=adList.get(index);
			}
			return item;
		}
	}
}
