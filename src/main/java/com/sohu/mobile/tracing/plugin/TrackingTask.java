/*
 * Handles one tracking request as a Runnable, and the entity's vast tag picks the route. MIAOZHEN
 * and ADMASTER URLs go to external monitoring SDKs. Any other tag is checked by TrackingFilter: a
 * passing entity has its upload record handed to UploadManager, and a failing one is stored
 * through the manager's TrackingDao for a later attempt. The manager supplies the shared Context
 * and DAO.
 */
package com.sohu.mobile.tracing.plugin;

import com.miaozhen.sohutv.mzmonitor.MZMonitor;
import com.sohu.mobile.tracing.plugin.filter.TrackingFilter;
import com.sohu.mobile.tracing.plugin.entity.TrackingEntity;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAction;
import com.sohu.mobile.tracing.plugin.expose.Plugin_VastTag;
import com.sohu.mobile.tracing.plugin.util.TrackingLogger;
import com.sohu.mobile.tracing.plugin.util.TrackingUtils;
import com.sohu.upload.UploadManager;
import com.sohu.upload.model.UploadRecord;

class TrackingTask implements Runnable{

	final TrackingManager manager;
	private TrackingEntity entity;

	TrackingTask(TrackingManager manager, TrackingEntity entity) {
		this.manager = manager;
		this.entity = entity;
	}
	
	@Override
	public void run() {
		try {
			String url = entity.getUrl();
			Plugin_VastTag vastTag = entity.getVastTag();
			Plugin_ExposeAction exposeAction = entity.getExposeAction();
			// A null vast tag makes this switch throw NullPointerException, which the outer catch
			// logs, so the entity is neither sent nor stored.
			switch (vastTag) {
			case MIAOZHEN:
				TrackingLogger.logInfo(""+ vastTag + "" + url);
				try {
					MZMonitor.adTrack(manager.mContext, url.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ADMASTER:
				TrackingLogger.logInfo("" + vastTag + "" + url);
				// Only EXPOSE_SHOW and EXPOSE_CLICK reach the SDK here; any other action is logged
				// and dropped.
				if ((exposeAction == Plugin_ExposeAction.EXPOSE_SHOW)) {
					try {
						cn.a.a.a.a.a.b.a().b(url.trim());
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
                if ((exposeAction == Plugin_ExposeAction.EXPOSE_CLICK)) {
                	try {
                		cn.a.a.a.a.a.b.a().a(url.trim());
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
				break;
			default:
				if (TrackingFilter.getInstance().shouldTrack(entity)) {
					TrackingLogger.logInfo("" + vastTag + "" + url);
                    try {
                    	UploadRecord record = entity.getUploadInfo();
                    	// With no upload record nothing is saved or uploaded, even though the
                    	// entity passed the filter; every part that is present is saved before the
                    	// single upload() call.
                    	if (record != null) {
    						if (record.hasPrimaryData()) {
    							UploadManager.saveData(manager.mContext, record.getPrimaryData());
    						}
    						if (record.hasSecondaryData()) {
    							UploadManager.saveData(manager.mContext, record.getSecondaryData());
    						}
    						if (record.hasExtraData()) {
    							UploadManager.saveExtraData(manager.mContext, record.getExtraData());
    						}
    						UploadManager.upload();
    					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					TrackingLogger.logError(""+ vastTag + "" + url);
					//DISPLAY 进行加tag及延迟上报处理
					if(vastTag == Plugin_VastTag.DISPLAY){
						String pvUrl = entity.getUrl();
						if(TrackingUtils.isFirstPartyUrl(pvUrl)){
							String withErrorCode = TrackingUtils.replaceOrAppendParam(pvUrl, ITracking.ERRORCODE, "1");
							pvUrl = TrackingUtils.replaceOrAppendParam(withErrorCode, ITracking.DELAYTRACK, "1");
						}
						entity.setUrl(pvUrl);
					}
					// The entity is stored with its own isUpload value, and
					// TrackingDao.queryPending only returns rows whose isUpload is 0.
					manager.mTrackingDao.insert(entity);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
