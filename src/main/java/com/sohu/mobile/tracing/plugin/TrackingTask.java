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
			String mUrl = entity.getUrl();
			Plugin_VastTag mVastTag = entity.getVastTag();
			Plugin_ExposeAction mExposeAction = entity.getExposeAction();
			switch (mVastTag) {
			case MIAOZHEN:
				TrackingLogger.logInfo(""+ mVastTag + "" + mUrl);
				try {
					MZMonitor.adTrack(manager.mContext, mUrl.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ADMASTER:
				TrackingLogger.logInfo("" + mVastTag + "" + mUrl);
				if ((mExposeAction == Plugin_ExposeAction.EXPOSE_SHOW)) {
					try {
						cn.a.a.a.a.a.b.a().b(mUrl.trim());
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
                if ((mExposeAction == Plugin_ExposeAction.EXPOSE_CLICK)) {
                	try {
                		cn.a.a.a.a.a.b.a().a(mUrl.trim());
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
				break;
			default:
				if (TrackingFilter.getInstance().shouldTrack(entity)) {
					TrackingLogger.logInfo("" + mVastTag + "" + mUrl);
                    try {
                    	UploadRecord record = entity.getUploadInfo();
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
					TrackingLogger.logError(""+ mVastTag + "" + mUrl);
					//DISPLAY 进行加tag及延迟上报处理
					if(mVastTag == Plugin_VastTag.DISPLAY){
						String pvUrl = entity.getUrl();
						if(TrackingUtils.isFirstPartyUrl(pvUrl)){
							String replaceOrAppendParam = TrackingUtils.replaceOrAppendParam(pvUrl, "errorcode", "1");
							pvUrl = TrackingUtils.replaceOrAppendParam(replaceOrAppendParam, "delaytrack", "1");
						}
						entity.setUrl(pvUrl);
					}
					manager.mTrackingDao.insert(entity);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
