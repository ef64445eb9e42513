/*
 * Downloads offline pre-roll and pause ad material for one video into local stores, and removes
 * material that has expired or belongs to a cleared video. A caller sets the video id and the two
 * request URLs through the setters, then runs the task on a thread. run first purges expired
 * entries from both stores, then fetches the pre-roll list and the pause ad and saves each ad
 * whose file downloaded. Files can be shared between video ids, so deletion first checks for other
 * ids that use the same file.
 */
package com.sohu.tv.news.ads.sdk.task;

import android.content.Context;

import com.sohu.tv.news.ads.sdk.database.OfflineAdsStore;
import com.sohu.tv.news.ads.sdk.database.PauseStore;
import com.sohu.tv.news.ads.sdk.fetch.FileDownloader;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.AdCommon;
import com.sohu.tv.news.ads.sdk.model.AdsResponse;
import com.sohu.tv.news.ads.sdk.parser.AdRequestManager;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdsOfflineDownloadTask implements Runnable {
	private final String TAG = "DownloadRunnable";
	
	// 前贴片本地存储目录
	private File frontCacheDir = null;
	// 暂停广告本地存储目录
	private File pauseCacheDir = null;
	
	// 前贴片数据存储管理
	private OfflineAdsStore frontAdsStore = null;
	// 暂停广告存储管理
	private PauseStore pauseMaterialStore = null;

	/**
	 * 离线视频数据id
	 */
	private String videoId;
	/**
	 * 前帖片离线广告地址
	 */
	private String offlineUrl;
	/**
	 * 暂停广告离线广告地址
	 */
	private String pauseUrl;
	
	/**
	 * 构造函数
	 */
	public AdsOfflineDownloadTask(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable; the cache methods
		// then return without requesting anything.
		frontCacheDir = context.getExternalFilesDir("LOCALCACHE");
		pauseCacheDir = context.getExternalFilesDir("PAUSECACHE");
		frontAdsStore = new OfflineAdsStore(context);
		pauseMaterialStore = new PauseStore(context);	
	}
	
	/**
	 *  删除前贴片文件的物料文件
	 */
	private void deleteLocalAds(OfflineAdsStore ads, String id) {
		ArrayList<AdsResponse> adsVideos = ads.loadAds(id);
		for (AdsResponse ad : adsVideos) {
			String materialFile = ad.getMediaFile(); 
			// A file still used by another video id is kept; only the records for this id are
			// dropped below.
			if (ads.countOtherVids(materialFile, id) > 0) {
				Logger.debug(TAG, "还有其他Vid关联此物料，暂不删除:" + materialFile);
			} else {
				Logger.debug(TAG, "删除文件:" + materialFile);
				new File(materialFile).delete();				
			}						
		}
		
		// Runs after the loop because the file paths come from the records loaded above; removing
		// first would leave the files orphaned.
		ads.removeAds(id);	
	}
	
	/**
	 * 删除暂停广告文件的物料文件
	 */
	private void deleteLocalMaterial(PauseStore pause, String id) {
		AdCommon adVideo = pause.loadPause(id);
		if (adVideo != null && SdkUtils.isNotEmpty(adVideo.getUrl())) {
			if (pause.countOtherPauses(adVideo.getUrl(), id) > 0) {
				Logger.debug(TAG, "还有其他Vid关联此物料，暂不删除:" + adVideo.getUrl());
			} else {
				Logger.debug(TAG, "删除文件:" + adVideo.getUrl());
				new File(adVideo.getUrl()).delete();				
			}
		}
		// The pause record is removed even when no record or no URL was found.
		pause.removePause(id);
	}
	
	/**
	 * 请求服务器获取暂停广告离线数据
	 * @param vid
	 */
	private void cachePauseAds(String vid, String url) {		
		// 获得存储路径
		File storePath = pauseCacheDir;
		if (storePath == null) {
			return;
		}
		
		// 暂停广告离线数据请求
		AdCommon pauseVideo = AdRequestManager.getInstance().requestPauseAd(url, null);
		Logger.info(TAG, "离线(暂停广告)数据请求完成");
			
		// 缓存视频资源
		if (pauseVideo != null) {
			String resUrl = pauseVideo.getUrl();
			if (SdkUtils.isNotEmpty(resUrl)) {
				// 创建文件名
				String fileName = SdkUtils.getFileNameFromUrl(resUrl);
				// 下载文件
				boolean bDownLoadOK = FileDownloader.getInstance().downloadFile(resUrl, storePath, fileName);
				if (bDownLoadOK) {
					// Worked example: a fileName of a.mp4 in the PAUSECACHE directory gives a path
					// ending in PAUSECACHE/a.mp4.
					String localPath = storePath.getPath() + "/" + fileName;
					Logger.info(TAG, "保存...(暂停广告)离线数据");
					pauseMaterialStore.savePause(vid, pauseVideo);
					// Saved only after a successful download, so a stored pause ad refers to a
					// file that was written; its remote URL is then mapped to the local path.
					pauseMaterialStore.updateStaticResource(resUrl, localPath);
				}
			}
		} else {
			Logger.info(TAG, "获取(暂停广告)离线数据失败...");
		}
	}
	
	/**
	 * 请求服务器获取前贴片离线数据
	 * @param vid
	 */
	private void cacheFrontAds(String vid, String url) {
		File storePath = frontCacheDir;
		if (storePath == null) {
			return;
		}
		
		// 前贴片离线数据请求	
		ArrayList<AdsResponse> listAds = AdRequestManager.getInstance().requestFrontAds(url, null);
		Logger.info(TAG, "离线(前贴片)数据请求完成");
			
		// 缓存视频资源
		if (listAds != null && listAds.size() > 0) {		
			for (AdsResponse ads : listAds) {
				String resUrl = ads.getMediaFile();
				if (SdkUtils.isNotEmpty(resUrl)) {
					// 创建视频文件名
					String fileName = SdkUtils.getFileName(resUrl);			
					// 下载视频文件
					boolean bDownLoadOK = FileDownloader.getInstance().downloadFile(resUrl, storePath, fileName);
					// A failed download skips only this ad; the remaining ads in the list are
					// still tried.
					if (bDownLoadOK) {
						String localPath = storePath.getPath() + "/" + fileName;
						Logger.info(TAG, "保存...(前贴片)离线数据");
						frontAdsStore.saveAds(vid, ads);
						// Records the local path against the ad's remote media URL after saving
						// the ad.
						frontAdsStore.updateMediaPath(localPath, ads.getMediaFile());
					}				
				}
			}		
		} else {
			Logger.info(TAG, "获取(前贴片)离线数据失败...");
		}
	}
	
	/**
	 * 清理以前的离线数据
	 */
	public void cleanOfflineData() {
		Logger.info(TAG, "等待删除离线数据...");
		// Relies on setVideoId having been called; with an empty id nothing is deleted.
		if (SdkUtils.isNotEmpty(videoId)) {
			deleteLocalAds(frontAdsStore, videoId);
			deleteLocalMaterial(pauseMaterialStore, videoId);
		}
	}
	
	/**
	 * 前帖片离线广告地址
	 */
	public void setOfflineUrl(String offlineUrl) {
		this.offlineUrl = offlineUrl;
	}
	
	/**
	 * 暂停广告离线广告地址
	 */
	public void setPauseUrl(String pauseUrl) {
		this.pauseUrl = pauseUrl;
	}
	
	/** 
	 * 离线视频数据id
	 */
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	
	/**
	 * 下载离线视频资源
	 */
	@Override
	public void run() {
		try {
			// Locks on the class, not the instance, so cleanup and downloads from separate tasks
			// never interleave over the shared directories and stores.
			synchronized(AdsOfflineDownloadTask.class) {	
				// The inner catch lets a failed expiry cleanup still proceed to the downloads; the
				// outer catch covers exceptions from the downloads.
				try {
					// 查询所有过期的离线数据，并删除之
					Logger.info(TAG, "查询过期数据,并删除");
					List<String> adsVids = frontAdsStore.getExpiredVids();
					for (String vid : adsVids) {
						deleteLocalAds(frontAdsStore, vid);
					}
					List<String> pauseVids = pauseMaterialStore.getExpiredVids();
					for (String vid : pauseVids) {
						deleteLocalMaterial(pauseMaterialStore, vid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				Logger.info(TAG, "执行线程：" + Thread.currentThread().getName());
				Logger.info(TAG, "请求离线的广告数据url:" + offlineUrl);
				// Each download is skipped when its URL is empty, so a task can fetch pre-roll
				// ads, pause ads, both or neither.
				if (SdkUtils.isNotEmpty(offlineUrl)) {
					Logger.info(TAG, "开始请求视频(" + videoId + ")的广告");
						
					// 下载视频
					Logger.info(TAG, "开始请求前贴片离线数据...............");
					cacheFrontAds(videoId, offlineUrl);
					Logger.info(TAG, "前贴片请求完成 ");
				}
				
				if(SdkUtils.isNotEmpty(pauseUrl)) {
					Logger.info(TAG, "开始请求暂停广告离线数据...............");
					cachePauseAds(videoId, pauseUrl);
					Logger.info(TAG, "暂停广告请求完成 ");				
				}
						
				Logger.info(TAG, "结束线程:" + Thread.currentThread().getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
